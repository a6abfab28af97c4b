/*
 * Tests TvPlayerController directly by calling its listener methods with hand-built Media3 events
 * and checking the scripts it sends to the page. It also covers the controller's own logic: it
 * maps errors to codes, counts bandwidth into the QoS statistics, excludes formats by DRM key
 * status, builds fast channel-change bundles, and extrapolates the position. Most tests give the
 * controller a real ExoPlayer first, because its handlers read from the player. Window flags, the
 * track selector and the channel list are checked as the state the controller shares with the
 * activity.
 */
package app.pelvotia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.channels.ChannelEntry;
import app.playback.BitrateLimitController;
import app.playback.BitrateLimitTrackSelector;

/** The rules of the player controller: the events it sends to the page and its track and channel logic. */
@RunWith(RobolectricTestRunner.class)
public class TvPlayerControllerTest {

    /**
     * The default host has no player, and these handlers read player state, so a real ExoPlayer is
     * built on the host activity and placed in the handler.
     */
    private static HostTestSupport hostWithPlayer() {
        HostTestSupport host = new HostTestSupport();
        host.activity.playerHandler.player = new ExoPlayer.Builder(host.activity).build();
        return host;
    }

    @Test
    public void playerStatesAreReportedToThePage() {
        HostTestSupport host = hostWithPlayer();
        TvPlayerController player = host.activity.playerHandler;
        player.onPlayerStateChanged(true, Player.STATE_BUFFERING);
        // Buffering and ready are reported as info callbacks with the numeric codes pinned here,
        // and a later state replaces the last script.
        assertEquals("onNative(\"player\",\"info\",\"701\")", host.lastScript());
        player.onPlayerStateChanged(true, Player.STATE_READY);
        assertEquals("onNative(\"player\",\"info\",\"702\")", host.lastScript());
        assertEquals(View.VISIBLE, player.playerView.getVisibility());
        // Playing while ready sets FLAG_KEEP_SCREEN_ON on the window, and the paused call below
        // must clear it.
        assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        player.onPlayerStateChanged(false, Player.STATE_READY);
        assertEquals("onNative(\"player\",\"paused\",null)", host.lastScript());
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // An ended state reports completed and an idle state reports stopped, whatever the
        // playWhenReady value.
        player.onPlayerStateChanged(false, Player.STATE_ENDED);
        assertEquals("onNative(\"player\",\"completed\",null)", host.lastScript());
        player.onPlayerStateChanged(false, Player.STATE_IDLE);
        assertEquals("onNative(\"player\",\"stopped\",null)", host.lastScript());
    }

    @Test
    public void playerErrorsAreMappedToErrorCodes() {
        HostTestSupport host = hostWithPlayer();
        host.activity.playerHandler.onPlayerError(
                new PlaybackException("bad status", null, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS));
        // The error is sent as JSON holding the message, the numeric code and category the
        // controller maps it to, and a text description, all inside one escaped string.
        assertEquals("onNative(\"player\",\"error\",\"{\\\"category\\\":\\\"error\\\",\\\"message\\\":"
                + "\\\"ERROR_CODE_IO_BAD_HTTP_STATUS\\\",\\\"playerError\\\":{\\\"messageCode\\\":"
                + "\\\"ERROR_CODE_IO_BAD_HTTP_STATUS\\\",\\\"code\\\":800,\\\"category\\\":\\\"network error\\\","
                + "\\\"errorMappingDescription\\\":\\\"bad HTTP status or missing file\\\"}}\")", host.lastScript());
    }

    /** A license server that answers "no vmp" is reported as a VMP rejection. */
    @Test
    public void rejectedLicenseIsReportedByItsAnswer() {
        HostTestSupport host = hostWithPlayer();
        DataSpec spec = new DataSpec(Uri.parse("https://license.example/"));
        // The body of the failed license response is the text the controller reads to decide the
        // rejection kind.
        HttpDataSource.InvalidResponseCodeException http = new HttpDataSource.InvalidResponseCodeException(
                403, "Forbidden", null, Collections.emptyMap(), spec, "no vmp".getBytes());
        // The HTTP failure is wrapped in the callback exception, then a DRM session exception,
        // then a playback error, so the controller must unwrap several causes to reach the body.
        MediaDrmCallbackException callback = new MediaDrmCallbackException(spec, spec.uri, Collections.emptyMap(), 0, http);
        PlaybackException error = new PlaybackException("drm",
                new DrmSession.DrmSessionException(callback, PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED),
                PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED);
        host.activity.playerHandler.onPlayerError(error);
        String script = host.lastScript();
        // Only the message and code are checked, because the rest of the error JSON is already
        // pinned by the previous test.
        assertTrue(script, script.contains("\\\"message\\\":\\\"VMP\\\""));
        assertTrue(script, script.contains("\\\"code\\\":831"));
    }

    @Test
    public void downstreamFormatIsReportedAndCountedInTheStatistics() throws Exception {
        HostTestSupport host = hostWithPlayer();
        Format video = new Format.Builder().setId("v1").setAverageBitrate(3_000_000).setPeakBitrate(3_000_000)
                .setWidth(1280).setHeight(720).build();
        // An empty EventTime is enough here, since only the MediaLoadData with its video format is
        // read.
        host.activity.playerHandler.onDownstreamFormatChanged(
                new androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime(0, androidx.media3.common.Timeline.EMPTY, 0, null, 0,
                        androidx.media3.common.Timeline.EMPTY, 0, null, 0, 0),
                new MediaLoadData(C.DATA_TYPE_MEDIA, C.TRACK_TYPE_VIDEO, video, 0, null, 0, 0));
        // The format's width, height, id and average bitrate go to the page; language is null
        // because none was set.
        assertEquals("onNative(\"player\",\"downstreamFormatChanged\",\"{\\\"track\\\":\\\"video\\\",\\\"id\\\":\\\"v1\\\","
                + "\\\"language\\\":null,\\\"bitrate\\\":3000000,\\\"width\\\":1280,\\\"height\\\":720}\")", host.lastScript());
        // The bandwidth sample's third argument is the value that shows up as aob, and br is the
        // bitrate of the last downstream video format, 3 000 000.
        host.activity.playerHandler.onBandwidthSample(100, 1000, 80_000);
        assertEquals("{\"aob\":80000,\"br\":3000000,\"df\":0}", host.bridge.getQoSStatistics());
    }

    /** Formats whose key is reported with status 2 (output not allowed) are excluded from selection. */
    @Test
    public void formatsWithKeysNotAllowedForOutputAreExcluded() {
        HostTestSupport host = hostWithPlayer();
        TvPlayerController player = host.activity.playerHandler;
        // A limit controller built with 0 is given so the excluded formats can be read from
        // trackSelector.controller.
        player.trackSelector = new BitrateLimitTrackSelector(host.activity, new BitrateLimitController(0));
        byte[] keyHd = {0x0a, 0x0b};
        byte[] keySd = {0x0c, 0x0d};
        // Each format's PSSH data contains its key id bytes: keyHd 0a 0b sits inside the hd data
        // and keySd 0c 0d inside the sd data, which ties a key status to a format.
        Format hd = format("hd", 5_000_000, new byte[] {1, 0x0a, 0x0b, 2});
        Format sd = format("sd", 1_000_000, new byte[] {1, 0x0c, 0x0d, 2});
        TrackGroup group = new TrackGroup(hd, sd);
        // The group must be in the controller's video groups, because key statuses are matched
        // only against formats listed there.
        player.getVideoGroups().add(new Tracks.Group(group, true, new int[] {C.FORMAT_HANDLED, C.FORMAT_HANDLED},
                new boolean[] {true, false}));
        // The hd key has status 2 and the sd key status 0, so only hd ends up excluded.
        player.handleKeyStatuses(Arrays.asList(new ExoMediaDrm.KeyStatus(2, keyHd), new ExoMediaDrm.KeyStatus(0, keySd)));
        assertEquals(Collections.singletonList(hd), player.trackSelector.controller.excludedFormats);
    }

    /** Fast channel change announces the two neighbours, wrapping around the list. */
    @Test
    public void channelSwitchAnnouncesTheNeighbours() {
        TvPlayerController player = new HostTestSupport().activity.playerHandler;
        // Channel ids 1 to 10 fill indices 0 to 9 in order.
        for (long id = 1; id <= 10; id++) player.channels.add(new ChannelEntry(id, "input"));
        // From index 9 (channel 10) with argument 1, the next two indices wrap to 0 and 1, so the
        // bundle names channels 1 and 2 and plays channel 10.
        Bundle up = player.buildChannelSwitchBundle(9, 1);
        assertArrayEquals(new String[] {"content://android.media.tv/channel/1", "content://android.media.tv/channel/2"},
                up.getStringArray("nextChannelUri"));
        assertEquals("content://android.media.tv/channel/10", up.getString("playChannelUri"));
        // From index 0 with argument 2, the neighbours run backwards and wrap to indices 9 and 8
        // (channels 10 and 9), while channels 1 and 2 are listed as dropped.
        Bundle down = player.buildChannelSwitchBundle(0, 2);
        assertArrayEquals(new String[] {"content://android.media.tv/channel/10", "content://android.media.tv/channel/9"},
                down.getStringArray("nextChannelUri"));
        assertArrayEquals(new String[] {"content://android.media.tv/channel/1", "content://android.media.tv/channel/2"},
                down.getStringArray("droppedChannelUri"));
    }

    /** The position runs on while playing and stops at a known duration. */
    @Test
    public void positionRunsOnWhilePlayingUpToTheDuration() {
        HostTestSupport host = new HostTestSupport();
        PlaybackStats stats = host.activity.playerHandler.playbackState;
        // Started 2.5 s ago at 10 000 ms while playing gives 12 500 ms, but the 12 000 ms duration
        // caps it.
        stats.setPlayback(System.nanoTime() - 2_500_000_000L, 10_000, true, 12_000, null, null);
        assertEquals(12_000, host.bridge.getPosition());
        // With a duration of 0 there is no cap, so the position runs past 12 500 ms, and a later
        // clock only makes it larger.
        stats.setPlayback(System.nanoTime() - 2_500_000_000L, 10_000, true, 0, null, null);
        assertTrue(host.bridge.getPosition() >= 12_500);
        // When not playing, the stored 10 000 ms is returned with no time added.
        stats.setPlayback(System.nanoTime(), 10_000, false, 0, null, null);
        assertEquals(10_000, host.bridge.getPosition());
        // toHex writes two lower-case digits per byte, padding 0x0a to 0a and treating 0xff as
        // unsigned.
        assertEquals("0aff", TvPlayerController.toHex(new byte[] {0x0a, (byte) 0xff}));
    }

    /**
     * Builds an H.264 format with equal average and peak bitrate and one common-PSSH scheme data
     * entry that carries the given bytes.
     */
    private static Format format(String id, int bitrate, byte[] pssh) {
        return new Format.Builder().setId(id).setSampleMimeType(MimeTypes.VIDEO_H264)
                .setAverageBitrate(bitrate).setPeakBitrate(bitrate)
                .setDrmInitData(new DrmInitData(new DrmInitData.SchemeData(C.COMMON_PSSH_UUID, MimeTypes.VIDEO_MP4, pssh)))
                .build();
    }
}
