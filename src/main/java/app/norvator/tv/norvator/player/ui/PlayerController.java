/*
 * Plays one stream at a time through a player that ExoPlayer2Factory builds and releases. play()
 * frees the previous player, builds a new one (with stats metadata when the media URL has a stats
 * session), gives it a media source with the right content type and DRM data, seeks, prepares it
 * and attaches it to the view. One player listener forwards state changes and errors to the event
 * listener and track changes to the tracks listener. Both listeners are read when each callback
 * fires, so they can be set before or after play(). The track methods work on whatever getPlayer()
 * returns, and do nothing or return empty or null when no player exists.
 */
package app.norvator.tv.norvator.player.ui;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import app.norvator.tv.norvator.model.player.MediaDRMInfo;
import app.norvator.tv.norvator.model.player.response.MediaUrl;
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack;
import app.norvator.tv.norvator.playback.exo2.ExoPlayer2Factory;
import app.norvator.tv.norvator.player.core.PlayerEvent;
import androidx.core.util.Consumer;
import tracks.MediaTrack;
import tv.norvator.htmlapp.SmartLibManager;

/**
 * Plays the player screen's media URLs: one ExoPlayer 2 player at a time, built by ExoPlayer2Factory (with the
 * streaming SDK's session when the media URL carries stats data).
 */
public class PlayerController {
    /** ExoPlayer2Factory's content types. */
    static final int CONTENT_HLS = 1;
    static final int CONTENT_DASH = 16;
    static final int CONTENT_OTHER = 0;

    /**
     * Builds each player and media source and releases them; the controller never holds more than
     * one build result at a time.
     */
    private final ExoPlayer2Factory factory;
    /**
     * Null before the first play() and after release(); getPlayer() and every track method depend
     * on it.
     */
    @Nullable private ExoPlayer2Factory.BuildResult buildResult;
    /**
     * -1 means no end time; reset() puts it back to -1, but play() leaves it unchanged.
     */
    private long endTime = -1L;
    /**
     * Read at callback time, so setting or replacing it later still affects the player that is
     * already playing.
     */
    @Nullable private Consumer<PlayerEvent> eventListener;
    @Nullable private Consumer<List<MediaTrack>> tracksListener;

    public PlayerController(ExoPlayer2Factory factory) {
        this.factory = factory;
    }

    /** Plays the media URL in the view, from its initial position, replacing what played before. */
    public void play(Activity activity, PlayerView playerView, AssetMediaUrl assetMediaUrl, boolean playWhenReady) {
        // The previous build result goes back to the factory before another is built, so two
        // players never coexist.
        release();
        MediaUrl mediaUrl = assetMediaUrl.getMediaUrl();
        // The metadata is null when the media URL has no stats session id, and the factory then
        // builds without it.
        ExoPlayer2Factory.BuildResult result = factory.build(smartLibMetadata(mediaUrl));
        // Stored before setup goes on, so getPlayer() returns the new player from this point on.
        buildResult = result;
        MediaDRMInfo drm = mediaUrl.getDrm();
        // DRM fields are copied one by one into the factory's type; a media URL without DRM passes
        // null.
        ExoPlayer2Factory.DrmInfo drmInfo = drm == null ? null
                : new ExoPlayer2Factory.DrmInfo(drm.getSystem(), drm.getLicenseUrl(), drm.getCustom());
        // The media type maps case-insensitively, so "HLS" and "hls" both give CONTENT_HLS.
        result.player.setMediaSource(factory.buildMediaSource(result, mediaUrl.getUrl(), contentType(mediaUrl.getMediaType()), drmInfo));
        Long initialPosition = assetMediaUrl.getInitialPosition();
        // Seeking before prepare() makes playback start at that position (milliseconds); with no
        // position the player uses its default start.
        if (initialPosition != null) result.player.seekTo(initialPosition);
        // A paused asset never autostarts: with playWhenReady true and isPaused() true, the result
        // is false.
        result.player.setPlayWhenReady(playWhenReady && !assetMediaUrl.isPaused());
        result.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // STATE_IDLE is never reported; only buffering, ready and ended reach the event
                // listener.
                if (state == Player.STATE_BUFFERING) report(PlayerEvent.Buffering.INSTANCE);
                else if (state == Player.STATE_READY) report(PlayerEvent.Ready.INSTANCE);
                else if (state == Player.STATE_ENDED) report(PlayerEvent.Ended.INSTANCE);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                report(new PlayerEvent.Error(error.getErrorCodeName()));
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                // The whole track list is rebuilt on every change rather than sent as a
                // difference.
                if (tracksListener != null) tracksListener.accept(getMediaTracks());
            }
        });
        // Runs only after the source, seek position and listener are in place, so the first state
        // changes are reported.
        result.player.prepare();
        playerView.setPlayer(result.player);
    }

    /** Who hears what the player reports (state changes and errors). */
    public void setEventListener(@Nullable Consumer<PlayerEvent> listener) {
        eventListener = listener;
    }

    /** Who hears the audio and subtitle tracks of each stream. */
    public void setTracksListener(@Nullable Consumer<List<MediaTrack>> listener) {
        tracksListener = listener;
    }

    /**
     * Events are dropped when no listener is set.
     */
    private void report(PlayerEvent event) {
        if (eventListener != null) eventListener.accept(event);
    }

    /** The audio and subtitle tracks of the stream playing. */
    public List<MediaTrack> getMediaTracks() {
        // Returns an empty list when no player exists. Only audio and text groups are read. An id
        // falls back to the track's index within its group, so the second track of a group with no
        // id becomes "1", and ids can repeat across groups.
        List<MediaTrack> list = new ArrayList<>();
        SimpleExoPlayer player = getPlayer();
        if (player == null) return list;
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            MediaTrack.TrackType type = group.getType() == C.TRACK_TYPE_AUDIO ? MediaTrack.TrackType.AUDIO
                    : group.getType() == C.TRACK_TYPE_TEXT ? MediaTrack.TrackType.TEXT : null;
            if (type == null) continue;
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                list.add(new MediaTrack(format.id == null ? String.valueOf(i) : format.id, format.label, format.language, type));
            }
        }
        return list;
    }

    /** Plays the track's language (audio, or subtitles on); no track turns subtitles off. */
    public void selectTrack(@Nullable MediaTrack track) {
        // Does nothing when no player exists.
        SimpleExoPlayer player = getPlayer();
        if (player == null) return;
        TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
        // Selection works by language preference, not by a specific track: null turns text off, an
        // audio track only sets the preferred audio language, and a text track turns text on and
        // sets its language. Two tracks with the same language therefore can't be told apart.
        if (track == null) builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
        else if (track.getType() == MediaTrack.TrackType.AUDIO) builder.setPreferredAudioLanguage(track.getLanguage());
        else builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setPreferredTextLanguage(track.getLanguage());
        // The player picks its tracks again from the new parameters.
        player.setTrackSelectionParameters(builder.build());
    }

    /**
     * Any other value, null included, gives CONTENT_OTHER, because equalsIgnoreCase(null) is
     * false.
     */
    static int contentType(String mediaType) {
        if ("hls".equalsIgnoreCase(mediaType)) return CONTENT_HLS;
        if ("dash".equalsIgnoreCase(mediaType)) return CONTENT_DASH;
        return CONTENT_OTHER;
    }

    /** The SDK session's parameters: the media URL's stats fields, when it has a stats session. */
    @Nullable
    private static SmartLibManager.SmartLibMetadata smartLibMetadata(MediaUrl mediaUrl) {
        // The session id is required; the other stats fields are added only when non-null, always
        // in this order.
        if (mediaUrl.getStatsSessionId() == null) return null;
        List<SmartLibManager.SmartLibParam> params = new ArrayList<>();
        params.add(new SmartLibManager.SmartLibParam("sessionId", mediaUrl.getStatsSessionId()));
        if (mediaUrl.getStatsAssetType() != null) params.add(new SmartLibManager.SmartLibParam("assetType", mediaUrl.getStatsAssetType()));
        if (mediaUrl.getStatsAssetTitle() != null) params.add(new SmartLibManager.SmartLibParam("assetTitle", mediaUrl.getStatsAssetTitle()));
        if (mediaUrl.getStatsChannelName() != null) params.add(new SmartLibManager.SmartLibParam("channelName", mediaUrl.getStatsChannelName()));
        return new SmartLibManager.SmartLibMetadata(params);
    }

    /** The subtitle track on, null when subtitles are off. */
    @Nullable
    public ShortMediaTrack getActiveSubtitleShortMediaTrack() {
        return activeTrack(C.TRACK_TYPE_TEXT, ShortMediaTrack.MediaTrackType.TEXT);
    }

    @Nullable
    public ShortMediaTrack getActiveAudioShortMediaTrack() {
        return activeTrack(C.TRACK_TYPE_AUDIO, ShortMediaTrack.MediaTrackType.AUDIO);
    }

    @Nullable
    private ShortMediaTrack activeTrack(int trackType, ShortMediaTrack.MediaTrackType type) {
        SimpleExoPlayer player = getPlayer();
        if (player == null) return null;
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != trackType) continue;
            for (int i = 0; i < group.length; i++) {
                if (group.isTrackSelected(i)) {
                    Format format = group.getTrackFormat(i);
                    return new ShortMediaTrack(format.id == null ? String.valueOf(i) : format.id, format.language, type, null);
                }
            }
        }
        return null;
    }

    @Nullable
    public SimpleExoPlayer getPlayer() {
        // Null before the first play() and after release().
        return buildResult == null ? null : buildResult.player;
    }

    /** The end of the programme playing (ms since epoch), -1 when the asset has none. */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        // -1 when no end time is set or after reset().
        return endTime;
    }

    public void stop() {
        SimpleExoPlayer player = getPlayer();
        // Stops playback but keeps the media items, the player and endTime.
        if (player != null) player.stop();
    }

    /** Stops and forgets what played, keeping the player for the next media URL. */
    public void reset() {
        SimpleExoPlayer player = getPlayer();
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
        // The end time belongs to the media that just played, so it is cleared together with it.
        endTime = -1L;
    }

    public void release() {
        // Safe to call repeatedly; after it, getPlayer() is null until the next play().
        if (buildResult != null) {
            factory.release(buildResult);
            buildResult = null;
        }
    }
}
