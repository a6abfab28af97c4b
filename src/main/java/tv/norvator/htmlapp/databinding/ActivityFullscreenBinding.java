/*
 * Binds the fullscreen activity layout to typed fields: the root frame, a web view, a player view
 * and a TV input view. inflate() creates the layout and hands the root to bind(), which looks up
 * each required child and throws, naming the resource, when one is absent.
 */
package tv.norvator.htmlapp.databinding;

import android.media.tv.TvView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import tv.norvator.htmlapp.R;

public final class ActivityFullscreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView fullscreenContent;

  @NonNull
  public final FrameLayout outerContainer;

  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final TvView tvView;

  private ActivityFullscreenBinding(@NonNull FrameLayout rootView,
      @NonNull WebView fullscreenContent, @NonNull FrameLayout outerContainer,
      @NonNull StyledPlayerView playerView, @NonNull TvView tvView) {
    this.rootView = rootView;
    this.fullscreenContent = fullscreenContent;
    this.outerContainer = outerContainer;
    this.playerView = playerView;
    this.tvView = tvView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that the returned root is the inflated view; it
    // is added to the parent afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the missing view's
    // id, skipping the construction below.
    missingId: {
      id = R.id.fullscreen_content;
      WebView fullscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContent == null) {
        break missingId;
      }

      // outerContainer is not looked up: it is the root view itself cast to FrameLayout, so it and
      // getRoot() return the same view.
      FrameLayout outerContainer = (FrameLayout) rootView;

      id = R.id.player_view;
      StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.tv_view;
      TvView tvView = ViewBindings.findChildViewById(rootView, id);
      if (tvView == null) {
        break missingId;
      }

      return new ActivityFullscreenBinding((FrameLayout) rootView, fullscreenContent,
          outerContainer, playerView, tvView);
    }
    // Turns the id of the first missing view into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
