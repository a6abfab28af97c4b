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
import app.player.ui.model.ChannelCategory;
import app.player.ui.widget.ChannelAdapter;
import app.player.ui.widget.RetryDialogOption;
import b.f.a.a.e0;
import b.f.a.a.g1.j_2;
import b.f.a.a.g1.x;
import b.f.a.a.g1.y;
import b.f.a.a.i1.c_2;
import b.f.a.a.i1.e_2;
import b.f.a.a.k1.r;
import b.f.a.a.k1.t;
import b.f.a.a.s;
import b.f.a.a.v0;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obteria.kplus.R;

import d.b.c.g_2;
import d.b.c.h_2;

import h.c0;
import h.d_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Full-screen landscape player for live channels. It resolves a channel from the intent, lists
 * channels by category, and builds either an HLS source or a DRM-protected DASH source.
 */
public class LivePlayerActivity extends h_2 {
	public static final int DEFAULT_TRACK_INDEX = 0;
	public v0 player;
	public c_2 trackSelector;
	public PlaybackInfo playbackInfo;
	public Channel currentChannel;
	public ArrayList<TrackOption> trackOptions;

	public LinearLayout progressLayout;
	public PlayerView playerView;
	public OverlayPresenter overlayPresenter;
	public View liveDot;
	public g_2 dialog;
	public TextView groupNameView;
	public TextView channelNameView;
	public int categoryIndex;
	public ChannelAdapter channelAdapter;
	public RecyclerView channelList;
	public int retryCount = 0;
	public int trackIndex = 0;
	/**
	 * Cycles through ChannelCategory.CHANNEL_CATEGORY with wrap-around in both directions, then
	 * reloads the channel list for the new category.
	 */
	public final View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ChannelCategory selectedGroup;

			switch (view.getId()) {
				case R.id.btnNextChannelGroup:
					// Wraps to 0 past the last category. For example, with 5 categories, index 4
					// goes to 0.
					categoryIndex++;
					if (categoryIndex >= ChannelCategory.CHANNEL_CATEGORY.length)
						categoryIndex = 0;
					break;

				case R.id.btnPrevChannelGroup:
					// Wraps to the last index below 0. For example, with 5 categories, index 0
					// goes to 4.
					categoryIndex--;
					if (categoryIndex < 0)
						categoryIndex = ChannelCategory.CHANNEL_CATEGORY.length - 1;
					break;
			}
			selectedGroup = ChannelCategory.CHANNEL_CATEGORY[categoryIndex];
			groupNameView.setText(selectedGroup.getName());
			ArrayList<Channel> channels_2 = b.f.a.c.a.P(getDialogContext(), selectedGroup.getId());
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

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_live_player);
		Window window = getWindow();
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
		// Drops any validate token left in PornApplication, so the first DRM start fetches a fresh
		// session instead of reusing a stale one.
		clearCachedSession();

		intent = getIntent();
		channels = b.f.a.c.a.O(this);
		assetId = intent.getStringExtra("asset_id");
		// An "asset_id" extra takes priority. A VIEW intent path is only checked when no channel
		// matched it.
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
						// Matches on the path suffix "/<assetId>". The first channel whose asset
						// id ends the path wins.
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
		// A group_id of 0 or less means "use the first category". That group's id is then used for
		// the initial channel list.
		if (groupId > 0) {
			for (int i = 0; i < ChannelCategory.CHANNEL_CATEGORY.length; i++) {
				ChannelCategory category = ChannelCategory.CHANNEL_CATEGORY[i];
				// If no category has this id, categoryIndex stays 0 while the list is still loaded
				// for the requested groupId.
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
		ArrayList<Channel> channels_2 = b.f.a.c.a.P(this, groupId);

		channelList = (RecyclerView) findViewById(R.id.recycleViewChannel);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				this, RecyclerView.HORIZONTAL, false);
		channelList.setLayoutManager(linearLayoutManager);
		showChannels(channels_2);

		progressLayout = (LinearLayout) this
				.findViewById(R.id.layoutExoProgress);

		// Falls back to the first known channel. The not-found dialog only appears when the
		// channel list is empty.
		foundChannel = currentChannel;
		if (foundChannel == null && channels.size() > 0) {
			foundChannel = channels.get(0);
			currentChannel = channels.get(0);
		}
		if (foundChannel != null) {
			playChannel(foundChannel);
		} else {
			b.f.a.c.a.A(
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
		trackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final g_2.a dialogBuilder = new g_2.a(getDialogContext(),
						R.style.dark_selection_dialog_alert);
				dialogBuilder.a.d = "Chất lượng";

				final ArrayList<String> trackDescriptions = new ArrayList<String>();
				final ArrayList<TrackOption> availableTracks = new ArrayList<TrackOption>();

				// Entry 0 is always "auto", with track index -1. The dialog positions are
				// therefore offset by one from trackOptions.
				availableTracks.add(new TrackOption(0, -1, "Tự động"));
				trackDescriptions.add("Tự động");

				if (trackOptions != null) {
					for (int i = 0; i < trackOptions.size(); i++) {
						TrackOption track = trackOptions.get(i);
						// matches "width × height" and captures the height and the rest
						String pattern = "\\d+\\s*×\\s*(\\d+)(.*)";
						Matcher matcher = Pattern.compile(pattern, Pattern.MULTILINE)
								.matcher(track.name);
						if (matcher.find()) {
							String quality = matcher.group(1);
							// groupCount() is always 2 for this pattern, so the trailing group is
							// always appended, even when it is empty.
							String fps = matcher.groupCount() > 1 ? " " + matcher.group(2) : "";
							trackDescriptions.add(quality + "p" + fps);
							String trackName = matcher.group(1) + "p" + (matcher.groupCount() > 1 ? " " + matcher.group(2) : "");
							availableTracks.add(new TrackOption(
									track.groupIndex,
									track.trackIndex,
									trackName));
						} else {
							// Names that do not match the pattern are shown unchanged, keeping the
							// two lists aligned by index.
							trackDescriptions.add(track.name);
							availableTracks.add(new TrackOption(
									track.groupIndex,
									track.trackIndex,
									track.name));
						}
					}
				}

				Context context = getDialogContext();
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, trackDescriptions) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView textView = (TextView) super.getView(position, convertView, parent);
						textView.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
						textView.setBackground(d.h.c.a.b(getContext(), R.drawable.schedule_item_selected));
						return textView;
					}
				};

				TrackSelectorAdapter onclick = new TrackSelectorAdapter(this, availableTracks);
				dialogBuilder.a.g = listAdapter;
				dialogBuilder.a.h = onclick;
				dialogBuilder.a.k = -1;
				dialogBuilder.a.j = true;
				dialogBuilder.c();
			}
		});
		if (!b.f.a.c.a.p(this)) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}


		serverButton = (Button) findViewById(R.id.btnServerChange);
		serverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final g_2.a dialogBuilder = new g_2.a(getDialogContext(),
						R.style.dark_selection_dialog_alert);
				dialogBuilder.a.d = "Server";
				ArrayList<String> serverDescriptions = new ArrayList<String>();

				// Position 0 is "default". Server entries follow in the iteration order of the
				// cdnServer key set.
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
						textView.setBackground(d.h.c.a.b(getContext(), R.drawable.schedule_item_selected));
						return textView;
					}
				};

				ServerSelectorListener onclick = new ServerSelectorListener(this);
				dialogBuilder.a.g = listAdapter;
				dialogBuilder.a.h = onclick;
				dialogBuilder.a.k = -1;
				dialogBuilder.a.j = true;
				dialogBuilder.c();
			}
		});
		findViewById(R.id.btnSchedule).setOnClickListener(new ScheduleClickListener(this));
	}

	public Button serverButton;

	/**
	 * Returns null once the activity is no longer alive. Callers pass this straight to dialog and
	 * adapter constructors.
	 */
	public final Context getDialogContext() {
		return !AppUtils.isActivityAlive(this) ? null : this;
	}

	/**
	 * Creates the adapter on first use. Later calls replace the adapter's list and notify it to
	 * redraw.
	 */
	public final void showChannels(ArrayList<Channel> channels) {
		if (channelAdapter == null) {
			channelAdapter = new ChannelAdapter(this, channels, new ChannelClickListener(this));
			channelList.setAdapter(channelAdapter);
		} else {
			channelAdapter.channels.clear();
			channelAdapter.channels = new ArrayList<>();
			channelAdapter.channels.addAll(channels);
			channelAdapter.a_4.b();
		}
	}

	public final boolean playChannel(Channel channel) {
		b.f.a.c.a.m0(new h.e_2() {
			@Override
			public void a(d_2 call, c0 response) {
			}

			@Override
			public void b(d_2 call, IOException e) {
			}
		});

		// A new channel always starts on automatic quality, so the button label is reset to match.
		if (trackButton != null) {
			trackButton.setText(getString(R.string.auto_track_name));
		}

		channelNameView.setText(channel.getChannelName());
		playbackInfo = new PlaybackInfo();
		playbackInfo.type = channel.getDrmType();
		playbackInfo.streamUrl = channel.getUrl();
		playbackInfo.assetId = channel.getAssetId();
		playbackInfo.live = true;
		// DRM type 0 plays without a session. Every other type requires a valid sign-in token
		// first.
		if (channel.getDrmType() == 0) {
			startPlayback(null);
			return true;
		}
		// Without a valid token, the app opens MainActivity for login in a cleared task and closes
		// this player.
		if (!AppUtils.isSignInTokenValid(LivePlayerActivity.this)) {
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

	/**
	 * When this is the task root, MainActivity is started so that leaving the player does not
	 * close the app. On API 21 and higher, the player's task is also removed.
	 */
	public final void exitPlayer() {
		releasePlayer();
		clearCachedSession();
		if (isTaskRoot()) {
			startActivity(new Intent(this, MainActivity.class));
			if (Build.VERSION.SDK_INT >= 21) {
				finishAndRemoveTask();
				return;
			}
		} else {
			PlayerExitHandler.onExit();
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
		clearCachedSession();
		// playbackInfo is null if no channel was ever played, so this read can throw here and in
		// onPause.
		String str = LivePlayerActivity.this.playbackInfo.assetId;
		onPlaybackIdle();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The player is released on every pause. Resuming does not restart it in this class.
		releasePlayer();
		clearCachedSession();
		String str = LivePlayerActivity.this.playbackInfo.assetId;
		onPlaybackIdle();
	}

	public final void onPlaybackIdle() {
	}

	public final void clearCachedSession() {
		PornApplication.validateToken = null;
		PornApplication.validateTokenTime = 0;
	}

	public static class PlaybackInfo {
		public int type;
		public String altUrl;
		public String assetId;
		public String streamUrl;
		public boolean live;
	}


	/**
	 * Clears quality options and dismisses any open dialog, then releases both the held player and
	 * any player still attached to the view.
	 */
	public final void releasePlayer() {
		trackOptions = null;
		if (dialog != null) {
			dialog.dismiss();
		}
		if (player != null) {
			player.a();
			player = null;
		}
		if (playerView != null &&
				playerView.getPlayer() != null) {
			playerView.getPlayer().a();
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only hides the visible player controls. Exiting happens on a later
		// press.
		if (playerView != null && playerView.e()) {
			playerView.d();
		} else {
			exitPlayer();
		}
	}


	public final void startPlayback(String[] strArr) {
		runOnUiThread(new ShowLoadingRunnable(this));
		// Live streams hide the progress bar and show the live dot. Other playback does the
		// reverse.
		if (this.playbackInfo.live) {
			this.progressLayout.setVisibility(View.GONE);
			this.liveDot.setVisibility(View.VISIBLE);
		} else {
			this.progressLayout.setVisibility(View.VISIBLE);
			this.liveDot.setVisibility(View.GONE);
		}
		// Any previous player is released before a new one is built, so only one player exists at
		// a time.
		releasePlayer();
		if (playerView == null) {
			playerView = (PlayerView) findViewById(R.id.exoplayer);
			playerView.setUseArtwork(true);
			playerView.setShowBuffering(true);
		}

		String userAgent = b.f.a.c.a.b0(this);
		// Uses an HTTP data source with 8000 ms connect and read timeouts. The true flag allows
		// cross-protocol redirects.
		t tVar = new t(userAgent, null, 8000, 8000, true);
		j_2 mediaSource = null;
		r dataSourceFactory = new r(this, null, tVar);
		b.f.a.a.x eventListener = new b.f.a.a.x();
		trackSelector = new c_2(this, new b.f.a.a.i1.a.d_2());
		// Prefers Vietnamese for both audio and text tracks.
		c_2.e_2 params = this.trackSelector.d(); params.b_4 = "vi"; params.a = "vi"; trackSelector.m(params);

		// A non-empty altUrl overrides streamUrl, but only for the HLS path. The DASH path always
		// uses streamUrl.
		String url = playbackInfo.altUrl;
		if (url != null && !url.isEmpty()) {
			url = playbackInfo.altUrl;
		} else {
			url = playbackInfo.streamUrl;
		}

		v0.b_2 builder = null;
		if (playbackInfo.type == 1) { // type 1 is DRM
			// Session id and ticket come first from the argument, then from the cached validate
			// token. Only when both are missing is a network request made.
			if (strArr == null) {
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
			// With no session yet, no player is built now. SessionReadyAction is given the fetched
			// id and ticket once the request succeeds.
			if (strArr == null) {
				runOnUiThread(new ShowLoadingRunnable(this));
				b.f.a.c.a.X0(new h.e_2() {
					@Override
					public void a(d_2 call, c0 response) {
						final Activity activity = LivePlayerActivity.this;
						if (AppUtils.isActivityAlive(activity)) {
							final String res;
							try {
								res = response.l.m();
								JSONObject jSONObject = new JSONObject(res);
								long currentTimeMillis = System.currentTimeMillis();
								// The response is cached in memory with its timestamp and
								// persisted encrypted, so later starts can skip this request.
								PornApplication.validateToken = jSONObject;
								PornApplication.validateTokenTime = currentTimeMillis;
								jSONObject = jSONObject.getJSONObject("ObteriaSession");
								final String[] strArr = {jSONObject.getString("SessionId"), jSONObject.getString("Ticket")};
								AppUtils.putEncryptedPref(PornApplication.get(), "KPLUS_VALIDATE_TOKEN", res);
								activity.runOnUiThread(new SessionReadyAction(this, strArr));
							} catch (Exception e) {
								LivePlayerActivity.this.runOnUiThread(new HideLoadingRunnable(LivePlayerActivity.this));
								activity.runOnUiThread(new SessionParseErrorAction(this, activity));
							}
						}
					}

					@Override
					public void b(d_2 call, IOException iOException) {
						LivePlayerActivity playerActivity = LivePlayerActivity.this;
						playerActivity.runOnUiThread(new HideLoadingRunnable(playerActivity));
						Activity activity = LivePlayerActivity.this;
						if (AppUtils.isActivityAlive(activity)) {
							activity.runOnUiThread(new SessionFailureAction(this, activity));
						}
					}
				});
			} else {
				// The license URL is a base URL with the asset id appended, followed by SessionId
				// and Ticket query parameters taken from strArr[0] and strArr[1].
				String licenseServerUrl = PornApplication.getResourceName(5) + this.playbackInfo.assetId;
				licenseServerUrl += "&SessionId=" + strArr[0] + "&Ticket=" + strArr[1];
				DrmLicenseCallback drmCallback = new DrmLicenseCallback(new t(userAgent), licenseServerUrl, this.playbackInfo.assetId);
				DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
				HashMap<String, String> keyRequestProperties = new HashMap<>();
				factory.b(new b.f.a.a.c1.k<>(b.f.a.a.u.d, DefaultDrmProvider.INSTANCE, drmCallback,
						keyRequestProperties, true, new int[0], false, new b.f.a.a.k1.u(), null));
				// trackIndex is passed with the stream URL when building the DASH manifest
				// address.
				mediaSource = factory.a(Uri.parse(
						b.f.a.c.a.m(this.playbackInfo.streamUrl,
								this.trackIndex
						)
				));
				builder = new v0.b_2(this);
			}
		} else {
			mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
					.a(Uri.parse(url));
			builder = new v0.b_2(this);
		}
		// builder stays null while a session is being fetched, so no player is created on that
		// pass.
		if (builder != null) {
			builder.b(trackSelector);
			b.f.a.a.l1.e_2.d(!builder.i);
			builder.e = eventListener;
			this.player = builder.a();
		}
		if (this.player != null && mediaSource != null) {
			playerView.setPlayer(player);
			PlayerEventListener listener = new PlayerEventListener(this);
			player.W();
			player.c.h.addIfAbsent(new s.a(listener));
			// Playback is set to start as soon as the source is prepared, and position and state
			// are reset for the new source.
			player.d(true);
			player.N(mediaSource, true, true);
		}
	}

	/**
	 * Fills trackOptions with playable video tracks from the current mapped track info. It does
	 * nothing until tracks have been mapped.
	 */
	public static void populateTrackOptions(LivePlayerActivity activity) {
		c_2 selector = activity.trackSelector;
		if (selector == null) {
			return;
		}
		e_2.a mappedTrackInfo = selector.c;
		if (mappedTrackInfo == null) {
			return;
		}
		c_2.d_2 parameters = selector.g();
		for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; ++rendererIndex) {
			// renderer type 2 is video
			if (mappedTrackInfo.b[rendererIndex] == 2) {
				// trackOptions is recreated for each video renderer, so only the last one is kept.
				activity.trackOptions = new ArrayList<>();
				y trackGroups = mappedTrackInfo.c[rendererIndex];
				// Clears any override on this renderer before listing its tracks.
				parameters.h(rendererIndex);
				parameters.k(rendererIndex, trackGroups);
				for (int groupIndex = 0; groupIndex < trackGroups.g; ++groupIndex) {
					x[] groups = trackGroups.h;
					for (int trackIndex = 0; trackIndex < groups[groupIndex].f; ++trackIndex) {
						e0 format = groups[groupIndex].g[trackIndex];
						final String formatString = new b.f.a.a.j1.e_2(activity.getResources()).d(format);
						// support level 4 means the format is fully handled
						if (mappedTrackInfo.a(rendererIndex, groupIndex, trackIndex) == 4) {
							activity.trackOptions.add(new TrackOption(groupIndex, trackIndex, formatString));
						}
					}
				}
			}
		}
	}
}
