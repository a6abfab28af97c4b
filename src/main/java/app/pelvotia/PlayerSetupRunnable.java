/*
 * Builds or restarts ExoPlayer playback of a media URL for the controller. Mode 0 tears down
 * earlier playback and builds a new player around a shared event hub and a bitrate-limiting track
 * selector. It then wires the controller in as listener, styles subtitles, hides the TvView and
 * requests the stream URL. Any other mode keeps the existing player, replaces only its session and
 * requests the URL again, marking the controller as having applied a fallback. Both paths end in
 * requestStreamUrl, after the holder and session fields are already set.
 */
package app.pelvotia;

import android.content.Context;
import android.graphics.Color;
import android.media.tv.TvView;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;

import app.playback.PlaybackHolder;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import app.playback.BitrateLimitController;
import app.playback.BitrateLimitTrackSelector;
import app.playback.ExoPlayerFactory;
import app.playback.SharedEventHub;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerSetupRunnable implements Runnable {
    public final MediaUrl mediaUrl;
    public final int mode;
    public final TvPlayerController owner;

    public PlayerSetupRunnable(TvPlayerController tvPlayerController, MediaUrl mediaUrl2, int mode) {
        this.mode = mode;
        this.owner = tvPlayerController;
        this.mediaUrl = mediaUrl2;
    }

    public final void run() {
        SharedEventHub sharedEventHub;
        switch (this.mode) {
            case 0:
                TvPlayerController tvPlayerController = this.owner;
                MediaUrl mediaUrl2 = this.mediaUrl;
                Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                Intrinsics.checkNotNullParameter(mediaUrl2, "$url");
                // Cleared before the started check, so even a rejected setup resets the fallback
                // flag.
                tvPlayerController.fallbackApplied = false;
                // When the controller is not initialized, an error with code not_started is
                // reported and no playback state is touched.
                if (!tvPlayerController.initialized) {
                    tvPlayerController.reportError("not_started", "Activity is not started", null);
                    return;
                }
                tvPlayerController.reset();
                TvView tvView = tvPlayerController.tvView;
                if (tvView != null) {
                    tvView.reset();
                }
                tvPlayerController.activity.getClass();
                // The player handles audio focus only when the device model is not in the cast
                // device list.
                boolean handleAudioFocus = !CastDeviceList.castDevices.contains(Build.MODEL);
                ExoPlayerFactory exoPlayerFactory = tvPlayerController.exoFactory;
                // exoFactory behaves as a late-initialized property: reading it before assignment
                // throws instead of yielding null.
                if (exoPlayerFactory == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoFactory");
                    throw null;
                }
                SmartLibMetadata smartLibMetadata = mediaUrl2.smartLibMetadata;
                Context applicationContext = exoPlayerFactory.context.getApplicationContext();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Shared instance is recreated once it is older than a minute
                synchronized (SharedEventHub.LOCK) {
                    // The age check and the replacement both run under the lock, so concurrent
                    // setups get the same instance. Example: a hub created at 10000 ms is replaced
                    // at 75000 ms because 65000 > 60000, but is kept at exactly 70000 ms.
                    if (SharedEventHub.instance == null || elapsedRealtime - SharedEventHub.instanceCreatedAt > 60000) {
                        SharedEventHub.instance = new SharedEventHub(applicationContext);
                        SharedEventHub.instanceCreatedAt = elapsedRealtime;
                    }
                    sharedEventHub = SharedEventHub.instance;
                }
                // The factory's listener is added to the hub on every setup, including when an
                // existing hub is reused.
                sharedEventHub.addEventListener(exoPlayerFactory.eventHandler, exoPlayerFactory.eventListener);
                Context context = exoPlayerFactory.context;
                BitrateLimitTrackSelector bitrateLimitTrackSelector = new BitrateLimitTrackSelector(context, new BitrateLimitController(0));
                // Allocation segments are 4 << 14 = 65536 bytes, and true makes the allocator trim
                // its memory on reset.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 4 << 14)).build();
                DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(exoPlayerFactory.context);
                // Mode 0 is Media3's extension-renderer-off setting, so only the built-in
                // renderers are used.
                defaultRenderersFactory.setExtensionRendererMode(0);
                // Usage 1 and content type 3 are Media3's media usage and movie content type.
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(1).setContentType(3).build();
                // The hub is passed in the builder's bandwidth-meter slot, so players built within
                // the same minute share one bandwidth meter. The second argument of
                // setAudioAttributes lets the player manage audio focus.
                ExoPlayer exoPlayer = new ExoPlayer.Builder(context, defaultRenderersFactory, new DefaultMediaSourceFactory(exoPlayerFactory.context), bitrateLimitTrackSelector, loadControl, sharedEventHub, new DefaultAnalyticsCollector(Clock.DEFAULT)).setAudioAttributes(audioAttributes, handleAudioFocus).build();
                SmartLibManager session = ExoPlayerFactory.createSession(exoPlayer, smartLibMetadata);
                PlaybackHolder holder = new PlaybackHolder(exoPlayerFactory, exoPlayer, sharedEventHub, bitrateLimitTrackSelector, session);
                tvPlayerController.playbackHolder = holder;
                Intrinsics.checkNotNullExpressionValue(exoPlayer, "r.player");
                tvPlayerController.player = exoPlayer;
                DefaultTrackSelector defaultTrackSelector = (DefaultTrackSelector) holder.selector;
                // trackSelector stays null unless the holder's selector is a
                // BitrateLimitTrackSelector, in which case PlayerActionRunnable drops selector
                // actions.
                tvPlayerController.trackSelector = defaultTrackSelector instanceof BitrateLimitTrackSelector ? (BitrateLimitTrackSelector) defaultTrackSelector : null;
                // The controller receives both player events and analytics events from the new
                // player.
                exoPlayer.addListener(tvPlayerController);
                exoPlayer.addAnalyticsListener(tvPlayerController);
                // A controller tagged playerPiP starts with reduced quality as soon as the player
                // exists.
                if (Intrinsics.areEqual(tvPlayerController.tag, "playerPiP")) {
                    tvPlayerController.setReducedQuality(true);
                }
                PlayerView playerView = tvPlayerController.playerView;
                playerView.setPlayer(exoPlayer);
                // Embedded caption styles and sizes are ignored in favour of a fixed 27 sp and a
                // 10% bottom padding. The style is white text on transparent with a black drop
                // shadow.
                SubtitleView subtitleView = playerView.getSubtitleView();
                if (subtitleView != null) {
                    subtitleView.setApplyEmbeddedStyles(false);
                    subtitleView.setApplyEmbeddedFontSizes(false);
                    subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 27.0f);
                    subtitleView.setBottomPaddingFraction(0.1f);
                    subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, Color.BLACK, null));
                }
                TvView tvView2 = tvPlayerController.tvView;
                if (tvView2 != null) {
                    // The TvView keeps its layout but is hidden while ExoPlayer plays; TuneRunnable
                    // makes it visible again.
                    tvView2.setVisibility(View.INVISIBLE);
                }
                // The session is stored before requestStreamUrl, so the controller already holds
                // it when the request starts.
                tvPlayerController.streamSession = (SmartLibManager) holder.session;
                tvPlayerController.requestStreamUrl(holder, mediaUrl2);
                return;
            default:
                TvPlayerController tvPlayerController2 = this.owner;
                Intrinsics.checkNotNullParameter(tvPlayerController2, "this$0");
                MediaUrl mediaUrl3 = this.mediaUrl;
                Intrinsics.checkNotNullParameter(mediaUrl3, "$mediaUrl");
                PlaybackHolder existingHolder = tvPlayerController2.playbackHolder;
                // Without an existing holder this mode does nothing and leaves fallbackApplied
                // unchanged.
                if (existingHolder != null) {
                    tvPlayerController2.fallbackApplied = true;
                    // The old session is stopped before a new one is created on the same player;
                    // the player itself is not rebuilt.
                    SmartLibManager smartLibManager = (SmartLibManager) existingHolder.session;
                    if (smartLibManager != null) {
                        smartLibManager.stopSession();
                    }
                    ExoPlayerFactory exoPlayerFactory2 = tvPlayerController2.exoFactory;
                    if (exoPlayerFactory2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoFactory");
                        throw null;
                    }
                    // Both the holder and the controller point to the new session before the URL
                    // is requested again.
                    SmartLibManager newSession = ExoPlayerFactory.createSession((ExoPlayer) existingHolder.player, mediaUrl3.smartLibMetadata);
                    existingHolder.session = newSession;
                    tvPlayerController2.streamSession = newSession;
                    tvPlayerController2.requestStreamUrl(existingHolder, mediaUrl3);
                    return;
                }
                return;
        }
    }
}
