/*
 * Runs a full-screen landscape live-channel player: it picks a channel from the launch intent,
 * lists the channels of one category in a horizontal strip, and plays the chosen stream through
 * ExoPlayer. Streams whose type is not 1 go straight to an HLS source. Type 1 streams first need a
 * session id and ticket, taken from a cached token or fetched over HTTP, and then play as Widevine
 * DASH with a license URL built from that pair. playChannel fills playbackInfo and startPlayback
 * reads it, so playbackInfo must be set before any startPlayback call. Starting, pausing,
 * destroying and exiting all go through releasePlayer, and resume rebuilds playback from
 * playbackInfo. The quality dialog reads trackOptions, which populateTrackOptions fills once the
 * player knows its tracks; the server dialog reads the static server map.
 */
package com.mivelio.kpluslite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.ui.BackClickListener;
import app.player.ui.ChannelClickListener;
import app.player.ui.DefaultDrmProvider;
import app.player.ui.DrmLicenseCallback;
import app.player.ui.HideLoadingRunnable;
import app.player.ui.OverlayPresenter;
import app.player.ui.PlayerEventListener;
import app.player.ui.ScheduleClickListener;
import app.player.ui.ServerSelectorListener;
import app.player.ui.SessionFailureAction;
import app.player.ui.SessionParseErrorAction;
import app.player.ui.SessionReadyAction;
import app.player.ui.ShowLoadingRunnable;
import app.player.ui.TrackOption;
import app.player.ui.TrackSelectorAdapter;
import app.player.ui.widget.ChannelAdapter;
import internal.app.core.model.ChannelCategory;
import internal.app.core.ui.RetryDialogOption;
import internal.shared.base.util.CommonHelpers;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obteria.kplus.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LivePlayerActivity extends AppCompatActivity {
	public static final int DEFAULT_TRACK_INDEX = 0;
	public ExoPlayer player;
	public DefaultTrackSelector trackSelector;
	/**
	 * Describes the stream being played; set by playChannel, read by startPlayback and onResume,
	 * and null until a channel has been played.
	 */
	public PlaybackInfo playbackInfo;
	public Channel currentChannel;
	/**
	 * Video tracks the renderer can handle, with their group and track indices; filled by
	 * populateTrackOptions and set back to null by releasePlayer, so it only reflects the current
	 * player.
	 */
	public ArrayList<TrackOption> trackOptions;

	public LinearLayout progressLayout;
	public PlayerView playerView;
	public OverlayPresenter overlayPresenter;
	public View liveDot;
	public AlertDialog dialog;
	public TextView groupNameView;
	public TextView channelNameView;
	/**
	 * Position in ChannelCategory.CHANNEL_CATEGORY of the group shown in the strip; the arrow
	 * buttons wrap it around both ends.
	 */
	public int categoryIndex;
	public ChannelAdapter channelAdapter;
	public RecyclerView channelList;
	public int retryCount = 0;
	/**
	 * Passed to CommonHelpers.getManifestUrl when a DASH manifest URL is built.
	 */
	public int trackIndex = 0;
	/**
	 * Set by onPause after it releases the player, so onResume restarts playback only after a real
	 * pause and not on the first resume after onCreate.
	 */
	private boolean releasedOnPause;
	/**
	 * Handles both group arrows with wrap-around: with five categories, next from 4 goes to 5 and
	 * wraps to 0, and previous from 0 goes to -1 and wraps to 4. Any other view id leaves the
	 * index unchanged and reloads the same group.
	 */
	public final View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ChannelCategory selectedGroup;

			switch (view.getId()) {
				case R.id.btnNextChannelGroup:
					categoryIndex++;
					if (categoryIndex >= ChannelCategory.CHANNEL_CATEGORY.length)
						categoryIndex = 0;
					break;

				case R.id.btnPrevChannelGroup:
					categoryIndex--;
					if (categoryIndex < 0)
						categoryIndex = ChannelCategory.CHANNEL_CATEGORY.length - 1;
					break;
			}
			selectedGroup = ChannelCategory.CHANNEL_CATEGORY[categoryIndex];
			groupNameView.setText(selectedGroup.getName());
			// The new group's channels replace the strip contents; the channel now playing is left
			// as it is.
			ArrayList<Channel> channels_2 = CommonHelpers.getChannels(getDialogContext(), selectedGroup.getId());
			showChannels(channels_2);
		}
	};
	public Button trackButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent;
		ArrayList<Channel> channels;
		Channel foundChannel;
		String assetId;
		int groupId;
		Uri data;
		ChannelCategory defaultGroup;

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// requestWindowFeature has to run before setContentView, which is why it comes ahead of
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_live_player);
		Window window = getWindow();
		// Keeps the screen on and hides the status and navigation bars; the later flag lets the
		// layout extend past the window bounds.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
		);

		window.setFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Clears the session token and its timestamp held in static fields of PornApplication
		// before any playback begins.
		clearCachedSession();

		intent = getIntent();
		// Full channel list, used for the asset lookups below and as the fallback when nothing
		// matches.
		channels = CommonHelpers.getChannels(this);
		assetId = intent.getStringExtra("asset_id");
		// Channel choice goes in order: the asset_id extra, then a VIEW intent whose path ends in
		// a slash plus the asset id (path /live/abc matches asset id abc), then the first channel
		// of the full list.
		if (assetId != null && !assetId.isEmpty()) {
			for (Channel channel : channels) {
				if (channel.getAssetId().equals(assetId)) {
					currentChannel = channel;
					break;
				}
			}
		}
		groupId = intent.getIntExtra("group_id", 0);
		if (currentChannel == null
				&& Intent.ACTION_VIEW.equals(intent.getAction())) {
			data = intent.getData();
			if (data != null) {
				String path = data.getPath();
				if (path != null) {
					Log.e("VIEW_PATH", path);
					for (Channel channel : channels) {
						if (path.endsWith("/" + channel.getAssetId())) {
							currentChannel = channel;
							break;
						}
					}
				}
			}
		}

		liveDot = findViewById(R.id.liveDotted);
		groupNameView = (TextView) findViewById(R.id.tvChannelGroupName);
		channelNameView = (TextView) findViewById(R.id.tvCurrentChannelName);

		findViewById(R.id.btnPrevChannelGroup).setOnClickListener(
				categoryClickListener);
		findViewById(R.id.btnNextChannelGroup).setOnClickListener(
				categoryClickListener);

		defaultGroup = ChannelCategory.CHANNEL_CATEGORY[0];
		// A positive group_id that matches no category leaves the first category's name on screen,
		// while the channels are still fetched with the unmatched id.
		if (groupId > 0) {
			for (int i = 0; i < ChannelCategory.CHANNEL_CATEGORY.length; i++) {
				ChannelCategory category = ChannelCategory.CHANNEL_CATEGORY[i];
				if (category.getId() == groupId) {
					categoryIndex = i;
					defaultGroup = category;
					break;
				}
			}
		} else {
			groupId = defaultGroup.getId();
		}
		groupNameView.setText(defaultGroup.getName());
		ArrayList<Channel> channels_2 = CommonHelpers.getChannels(this, groupId);

		// The strip must have its layout manager and be assigned before showChannels attaches the
		// adapter.
		channelList = (RecyclerView) findViewById(R.id.recycleViewChannel);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				this, RecyclerView.HORIZONTAL, false);
		channelList.setLayoutManager(linearLayoutManager);
		showChannels(channels_2);

		progressLayout = (LinearLayout) this
				.findViewById(R.id.layoutExoProgress);

		// If no channel was found, the first one in the full list is played; an empty list leaves
		// currentChannel null and shows a dialog whose button uses BackClickListener.
		foundChannel = currentChannel;
		if (foundChannel == null && channels.size() > 0) {
			foundChannel = channels.get(0);
			currentChannel = channels.get(0);
		}
		if (foundChannel != null) {
			playChannel(foundChannel);
		} else {
			CommonHelpers.getDialog(
					this,
					0,
					"",
					"Không tìm thấy kênh!",
					new RetryDialogOption(
							2, "Quay lại", new BackClickListener(this)
					)
			).show();
		}

		trackButton = (Button) findViewById(R.id.btnTrackselector);
		// Builds the quality dialog anew on each click from trackOptions, so it shows what the
		// current player reported; position 0 is always the automatic entry with track index -1.
		trackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getDialogContext(),
						R.style.dark_selection_dialog_alert);
				dialogBuilder.setTitle("Chất lượng");

				final ArrayList<String> trackDescriptions = new ArrayList<String>();
				final ArrayList<TrackOption> availableTracks = new ArrayList<TrackOption>();

				availableTracks.add(new TrackOption(0, -1, "Tự động"));
				trackDescriptions.add("Tự động");

				// While trackOptions is still null, the dialog lists only the automatic entry.
				if (trackOptions != null) {
					for (int i = 0; i < trackOptions.size(); i++) {
						TrackOption track = trackOptions.get(i);
						// matches "width × height" and captures the height and the rest
						String pattern = "\\d+\\s*×\\s*(\\d+)(.*)";
						Matcher matcher = Pattern.compile(pattern, Pattern.MULTILINE)
								.matcher(track.name);
						// For a name like 1920 × 1080, the captured height 1080 gives 1080p; a
						// name the pattern does not match is listed unchanged.
						if (matcher.find()) {
							String quality = matcher.group(1);
							// The trailing group is appended after a space when it is not empty.
							String fps = !matcher.group(2).isEmpty() ? " " + matcher.group(2) : "";
							// Labels and availableTracks are appended in step, so a list position
							// picks the TrackOption at the same index.
							trackDescriptions.add(quality + "p" + fps);
							String trackName = matcher.group(1) + "p" + fps;
							availableTracks.add(new TrackOption(
									track.groupIndex,
									track.trackIndex,
									trackName));
						} else {
							trackDescriptions.add(track.name);
							availableTracks.add(new TrackOption(
									track.groupIndex,
									track.trackIndex,
									track.name));
						}
					}
				}

				Context context = getDialogContext();
				// Each row is restyled with light text and the selection drawable; the text still
				// comes from trackDescriptions.
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, trackDescriptions) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView textView = (TextView) super.getView(position, convertView, parent);
						textView.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
						textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.schedule_item_selected));
						return textView;
					}
				};

				// No row is preselected (-1), and TrackSelectorAdapter gets the option list that
				// lines up with the labels.
				TrackSelectorAdapter onclick = new TrackSelectorAdapter(LivePlayerActivity.this, availableTracks);
				dialogBuilder.setSingleChoiceItems(listAdapter, -1, onclick);
				dialogBuilder.show();
			}
		});
		// On devices other than TVs, the hardware volume keys control the music stream while this
		// screen is shown.
		if (!CommonHelpers.isTv(this)) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}


		serverButton = (Button) findViewById(R.id.btnServerChange);
		serverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getDialogContext(),
						R.style.dark_selection_dialog_alert);
				dialogBuilder.setTitle("Server");
				ArrayList<String> serverDescriptions = new ArrayList<String>();

				// Position 0 is the default server, and the remaining rows follow
				// Channel.cdnServer in the map's key iteration order.
				serverDescriptions.add("Mặc định");
				for (Integer server_id : Channel.cdnServer.keySet()) {
					serverDescriptions.add((String) Channel.cdnServer.get(server_id));
				}

				Context context = getDialogContext();
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, serverDescriptions) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView textView = (TextView) super.getView(position, convertView, parent);
						textView.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
						textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.schedule_item_selected));
						return textView;
					}
				};

				ServerSelectorListener onclick = new ServerSelectorListener(LivePlayerActivity.this);
				dialogBuilder.setSingleChoiceItems(listAdapter, -1, onclick);
				dialogBuilder.show();
			}
		});
		findViewById(R.id.btnSchedule).setOnClickListener(new ScheduleClickListener(this));
	}

	public Button serverButton;

	public final Context getDialogContext() {
		// Returns null once AppUtils reports the activity is no longer alive, and the activity
		// itself otherwise.
		return !AppUtils.isActivityAlive(this) ? null : this;
	}

	/**
	 * The first call creates the adapter with a ChannelClickListener and attaches it; later calls
	 * put a new list holding the given channels into the adapter and redraw it.
	 */
	public final void showChannels(ArrayList<Channel> channels) {
		if (channelAdapter == null) {
			channelAdapter = new ChannelAdapter(this, channels, new ChannelClickListener(this));
			channelList.setAdapter(channelAdapter);
		} else {
			channelAdapter.channels.clear();
			channelAdapter.channels = new ArrayList<>();
			channelAdapter.channels.addAll(channels);
			channelAdapter.notifyDataSetChanged();
		}
	}

	public final boolean playChannel(Channel channel) {
		// Sends a heartbeat whose response is closed at once and whose failure is ignored;
		// playback does not wait for it.
		CommonHelpers.sendHeartbeat(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				response.close();
			}

			@Override
			public void onFailure(Call call, IOException e) {
			}
		});

		// Puts the quality button label back to the automatic text for the new channel.
		if (trackButton != null) {
			trackButton.setText(getString(R.string.auto_track_name));
		}

		channelNameView.setText(channel.getChannelName());
		// A fresh PlaybackInfo each time, so altUrl is null and startPlayback uses the channel
		// URL.
		playbackInfo = new PlaybackInfo();
		playbackInfo.type = channel.getDrmType();
		playbackInfo.streamUrl = channel.getUrl();
		playbackInfo.assetId = channel.getAssetId();
		playbackInfo.live = true;
		// DRM type 0 plays without a sign-in check; any other type needs a valid sign-in token.
		if (channel.getDrmType() == 0) {
			startPlayback(null);
			return true;
		}
		if (!AppUtils.isSignInTokenValid(LivePlayerActivity.this)) {
			// Without a valid token, MainActivity is opened in a cleared task with act=login, this
			// activity finishes, and false tells the caller nothing is playing.
			Intent newIntent = new Intent(LivePlayerActivity.this, MainActivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			newIntent.putExtra("act", "login");
			LivePlayerActivity.this.startActivityForResult(newIntent, 10);
			finish();
			return false;
		}
		startPlayback(null);
		return true;
	}

	public final void exitPlayer() {
		releasePlayer();
		clearCachedSession();
		// When this is the task root, MainActivity is started first; on API 21 and later
		// finishAndRemoveTask ends the task and returns, and older versions fall through to
		// finish.
		if (isTaskRoot()) {
			startActivity(new Intent(this, MainActivity.class));
			if (Build.VERSION.SDK_INT >= 21) {
				finishAndRemoveTask();
				return;
			}
		} else {
			// Otherwise PlayerExitHandler.onExit runs before the activity finishes.
			PlayerExitHandler.onExit();
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tears down the same way as onPause, so a destroy without an earlier pause still releases
		// the player.
		releasePlayer();
		clearCachedSession();
		// playbackInfo is null if no channel was ever played.
		String str = playbackInfo == null ? null : playbackInfo.assetId;
		onPlaybackIdle();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The player is released on every pause. Resuming rebuilds it for the current channel.
		releasePlayer();
		clearCachedSession();
		releasedOnPause = true;
		String str = playbackInfo == null ? null : playbackInfo.assetId;
		onPlaybackIdle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a player released by a pause is rebuilt, from the saved playbackInfo and with no
		// session pair, so DRM streams go through the token lookup again.
		if (releasedOnPause) {
			releasedOnPause = false;
			if (playbackInfo != null) {
				startPlayback(null);
			}
		}
	}

	/**
	 * Empty hook, called after pause and after destroy.
	 */
	public final void onPlaybackIdle() {
	}

	public final void clearCachedSession() {
		PornApplication.validateToken = null;
		PornApplication.validateTokenTime = 0;
	}

	/**
	 * Stream description read by startPlayback: type 1 picks the DRM path, streamUrl is the main
	 * address, a non-empty altUrl takes its place for HLS, and live switches between the live dot
	 * and the progress bar.
	 */
	public static class PlaybackInfo {
		public int type;
		public String altUrl;
		public String assetId;
		public String streamUrl;
		public boolean live;
	}


	/**
	 * Clears trackOptions, dismisses the dialog field if it is set, releases and forgets the
	 * player, and then releases whatever player the view still holds, since playerView keeps its
	 * own reference after player is set to null.
	 */
	public final void releasePlayer() {
		trackOptions = null;
		if (dialog != null) {
			dialog.dismiss();
		}
		if (player != null) {
			player.release();
			player = null;
		}
		if (playerView != null &&
				playerView.getPlayer() != null) {
			playerView.getPlayer().release();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first hides visible player controls; only a press while the controls are hidden
		// leaves the player.
		if (playerView != null && playerView.isControllerVisible()) {
			playerView.hideController();
		} else {
			exitPlayer();
		}
	}


	/**
	 * strArr, when given, is the session id and ticket pair for the DRM license; null makes the
	 * DRM path look for a cached token and then request one.
	 */
	public final void startPlayback(String[] strArr) {
		runOnUiThread(new ShowLoadingRunnable(this));
		if (this.playbackInfo.live) {
			this.progressLayout.setVisibility(View.GONE);
			this.liveDot.setVisibility(View.VISIBLE);
		} else {
			this.progressLayout.setVisibility(View.VISIBLE);
			this.liveDot.setVisibility(View.GONE);
		}
		// Any previous player is released before a new one is built, so a channel switch does not
		// leave two players.
		releasePlayer();
		if (playerView == null) {
			playerView = (PlayerView) findViewById(R.id.exoplayer);
			playerView.setUseArtwork(true);
			playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
		}

		// Shared HTTP settings for stream requests: the app user agent, 8000 ms connect and read
		// timeouts, and redirects allowed between http and https.
		String userAgent = CommonHelpers.getUserAgent(this);
		DefaultHttpDataSource.Factory tVar = new DefaultHttpDataSource.Factory().setUserAgent(userAgent)
				.setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true);
		MediaSource mediaSource = null;
		DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, tVar);
		DefaultLoadControl eventListener = new DefaultLoadControl();
		// Each start gets a new adaptive track selector that prefers Vietnamese audio and text;
		// populateTrackOptions reads it later.
		trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
		DefaultTrackSelector.Parameters.Builder params = this.trackSelector.buildUponParameters(); params.setPreferredTextLanguage("vi"); params.setPreferredAudioLanguage("vi"); trackSelector.setParameters(params);

		// A non-empty altUrl wins; this url feeds only the HLS branch, because the DRM branch
		// builds its manifest from streamUrl.
		String url = playbackInfo.altUrl;
		if (url != null && !url.isEmpty()) {
			url = playbackInfo.altUrl;
		} else {
			url = playbackInfo.streamUrl;
		}

		ExoPlayer.Builder builder = null;
		if (playbackInfo.type == 1) { // type 1 is DRM
			if (strArr == null) {
				// A cached token's ObteriaSession gives the SessionId and Ticket; a parse failure
				// is printed and leaves strArr null.
				JSONObject token = PornApplication.getValidateToken();
				if (token != null) {
					try {
						JSONObject session = token.getJSONObject("ObteriaSession");
						strArr = new String[]{session.getString("SessionId"), session.getString("Ticket")};
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// With no session pair, builder stays null, so no player is built on this pass and the
			// request below is the only work done; its result reaches SessionReadyAction on the UI
			// thread.
			if (strArr == null) {
				runOnUiThread(new ShowLoadingRunnable(this));
				CommonHelpers.validateToken(new Callback() {
					@Override
					public void onResponse(Call call, Response response) {
						final Activity activity = LivePlayerActivity.this;
						if (AppUtils.isActivityAlive(activity)) {
							final String res;
							try {
								// On success the whole response becomes the cached token, stamped
								// with the current time, and is also stored as an encrypted
								// preference before the pair is posted; a failed parse hides the
								// loading view and posts SessionParseErrorAction.
								res = response.body().string();
								JSONObject jSONObject = new JSONObject(res);
								long currentTimeMillis = System.currentTimeMillis();
								PornApplication.validateToken = jSONObject;
								PornApplication.validateTokenTime = currentTimeMillis;
								jSONObject = jSONObject.getJSONObject("ObteriaSession");
								final String[] strArr = {jSONObject.getString("SessionId"), jSONObject.getString("Ticket")};
								AppUtils.putEncryptedPref(PornApplication.get(), "KPLUS_VALIDATE_TOKEN", res);
								activity.runOnUiThread(new SessionReadyAction(LivePlayerActivity.this, strArr));
							} catch (Exception e) {
								LivePlayerActivity.this.runOnUiThread(new HideLoadingRunnable(LivePlayerActivity.this));
								activity.runOnUiThread(new SessionParseErrorAction(LivePlayerActivity.this, activity));
							}
						}
					}

					@Override
					public void onFailure(Call call, IOException iOException) {
						LivePlayerActivity playerActivity = LivePlayerActivity.this;
						playerActivity.runOnUiThread(new HideLoadingRunnable(playerActivity));
						Activity activity = LivePlayerActivity.this;
						if (AppUtils.isActivityAlive(activity)) {
							activity.runOnUiThread(new SessionFailureAction(LivePlayerActivity.this, activity));
						}
					}
				});
			} else {
				// The license URL is resource string 5 followed by the asset id and the session
				// pair: asset abc with pair S and T gives that prefix plus
				// abc&SessionId=S&Ticket=T.
				String licenseServerUrl = PornApplication.getResourceName(5) + this.playbackInfo.assetId;
				licenseServerUrl += "&SessionId=" + strArr[0] + "&Ticket=" + strArr[1];
				DrmLicenseCallback drmCallback = new DrmLicenseCallback(new DefaultHttpDataSource.Factory().setUserAgent(userAgent), licenseServerUrl, this.playbackInfo.assetId);
				DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
				HashMap<String, String> keyRequestProperties = new HashMap<>();
				// Widevine session manager that allows multiple sessions, sends no extra key
				// request parameters and does not play clear samples before keys arrive; the same
				// manager is returned for every media item.
				DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
						.setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, DefaultDrmProvider.INSTANCE)
						.setKeyRequestParameters(keyRequestProperties).setMultiSession(true)
						.setPlayClearSamplesWithoutKeys(false).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy())
						.build(drmCallback);
				factory.setDrmSessionManagerProvider(item -> drmSessionManager);
				// The DASH manifest URL comes from streamUrl and trackIndex through
				// getManifestUrl.
				mediaSource = factory.createMediaSource(MediaItem.fromUri(Uri.parse(
						CommonHelpers.getManifestUrl(this.playbackInfo.streamUrl,
								this.trackIndex
						)
				)));
				builder = new ExoPlayer.Builder(this);
			}
		} else {
			// Any type other than 1 plays as HLS from url.
			mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
					.createMediaSource(MediaItem.fromUri(Uri.parse(url)));
			builder = new ExoPlayer.Builder(this);
		}
		// A player is built only when a branch above created a builder, using this start's track
		// selector and a default load control.
		if (builder != null) {
			builder.setTrackSelector(trackSelector);
			builder.setLoadControl(eventListener);
			this.player = builder.build();
		}
		if (this.player != null && mediaSource != null) {
			playerView.setPlayer(player);
			PlayerEventListener listener = new PlayerEventListener(this);
			player.addListener(listener);
			player.setPlayWhenReady(true);
			// The source replaces any earlier one with its position reset, and playback starts as
			// soon as prepare has made the player ready.
			player.setMediaSource(mediaSource, true);
			player.prepare();
		}
	}

	/**
	 * Does nothing until the selector exists and has mapped track info, which happens only after
	 * the player has read the stream's tracks.
	 */
	public static void populateTrackOptions(LivePlayerActivity activity) {
		DefaultTrackSelector selector = activity.trackSelector;
		if (selector == null) {
			return;
		}
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = selector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo == null) {
			return;
		}
		DefaultTrackSelector.Parameters parameters = selector.getParameters();
		for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); ++rendererIndex) {
			// renderer type 2 is video
			if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
				// A new list is made for each video renderer, so with more than one video renderer
				// only the last one's tracks remain.
				activity.trackOptions = new ArrayList<>();
				TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
				// Reads whether this renderer is disabled or overridden (the results are not used).
				parameters.getRendererDisabled(rendererIndex);
				parameters.hasSelectionOverride(rendererIndex, trackGroups);
				for (int groupIndex = 0; groupIndex < trackGroups.length; ++groupIndex) {
					for (int trackIndex = 0; trackIndex < trackGroups.get(groupIndex).length; ++trackIndex) {
						Format format = trackGroups.get(groupIndex).getFormat(trackIndex);
						final String formatString = new DefaultTrackNameProvider(activity.getResources()).getTrackName(format);
						// support level 4 means the format is fully handled
						if (mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex) == C.FORMAT_HANDLED) {
							// Only handled tracks are kept, each with its group and track index so
							// a later selection can point back at it; the names come from
							// DefaultTrackNameProvider.
							activity.trackOptions.add(new TrackOption(groupIndex, trackIndex, formatString));
						}
					}
				}
			}
		}
	}
}
