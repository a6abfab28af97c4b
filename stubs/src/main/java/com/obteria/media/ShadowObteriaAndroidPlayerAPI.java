// Stand-in for the DRM SDK's native media player (the JNI half of ObteriaAndroidPlayerAPI and
// MediaXDataSource, absent here). Robolectric instruments those two classes (robolectric.properties:
// instrumentedPackages) and runs these members in place of their native methods. It decodes and
// renders nothing: it keeps the data source, headers, properties and options, runs a playback
// clock on the system uptime, and posts the prepared, started and seek-complete events back
// through the player's own postEventFromNative, as the native layer does. Of an http(s) source it
// reads the HLS master playlist for its audio renditions (EXT-X-MEDIA TYPE=AUDIO): they are the
// audio tracks, and more than one is told as MEDIA_INFO_MULTIPLE_AUDIO_DETECTED once prepared.
// Playing on to the end of the stream posts the playback-complete event.
package com.obteria.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(className = "com.obteria.media.ObteriaAndroidPlayerAPI", isInAndroidSdk = false)
public class ShadowObteriaAndroidPlayerAPI {

    static final String VERSION = "ObteriaAndroidPlayer " + ActiveCloakCore.CORE_VERSION + " (stand-in)";

    // The event codes of the player's EventHandler.
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_PLAYBACK_STARTED = 201;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_INFO_MULTIPLE_AUDIO_DETECTED = 804;
    private static final int MEDIA_TRACK_TYPE_AUDIO = 2;

    private static int nextContext = 1;

    @RealObject
    private Object player;

    private Object weakRef;
    private String dataSource;
    private Surface surface;
    private boolean headsetConnected;
    private boolean playing;
    private int position;
    private long playingSince;
    private final Map<String, Integer> properties = new HashMap<>();
    private final Map<Integer, Long> options = new HashMap<>();
    private final Map<String, String> httpHeaders = new HashMap<>();
    /** The audio renditions of the source's master playlist: {language, name}. */
    private final List<String[]> audioTracks = new ArrayList<>();
    private int selectedAudio = -1;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable end = () -> {
        position = getDuration();
        playing = false;
        post(MEDIA_PLAYBACK_COMPLETE, 0, 0);
    };

    /** Whether the last headset broadcast the player got said a headset is plugged in. */
    public boolean isHeadsetConnected() {
        return headsetConnected;
    }

    public String getDataSource() {
        return dataSource;
    }

    public Surface getSurface() {
        return surface;
    }

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakObj, Object context) {
        weakRef = weakObj;
        setNativeContext(nextContext++);
    }

    @Implementation
    protected static void setAppDataPath(String appDataPath) {
    }

    @Implementation
    protected static void deleteLicenseStore() {
    }

    @Implementation
    protected static int _getVersionDescription(byte[] buffer, int size) {
        byte[] version = VERSION.getBytes(StandardCharsets.US_ASCII);
        int length = Math.min(version.length, size);
        System.arraycopy(version, 0, buffer, 0, length);
        return length;
    }

    @Implementation
    protected void setDataSource(String cpd, Map<String, String> header, String mediaType, int drmScheme,
                                 String assetId, String initData) {
        if (cpd == null || cpd.isEmpty()) {
            throw new IllegalArgumentException("no data source");
        }
        dataSource = cpd;
        if (header != null) {
            httpHeaders.putAll(header);
        }
        readAudioRenditions();
    }

    /** Reads the master playlist of an http(s) source; one that cannot be read has no renditions. */
    private void readAudioRenditions() {
        audioTracks.clear();
        selectedAudio = -1;
        if (!dataSource.startsWith("http")) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(dataSource).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return;
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("#EXT-X-MEDIA:") && "AUDIO".equals(attribute(line, "TYPE"))) {
                        if ("YES".equals(attribute(line, "DEFAULT")) || selectedAudio == -1) {
                            selectedAudio = audioTracks.size();
                        }
                        audioTracks.add(new String[]{attribute(line, "LANGUAGE"), attribute(line, "NAME")});
                    }
                }
            }
        } catch (IOException e) {
            audioTracks.clear();
            selectedAudio = -1;
        }
    }

    /** An attribute of an HLS tag line (NAME=value or NAME="value"). */
    private static String attribute(String line, String name) {
        Matcher matcher = Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        return !matcher.find() ? null : matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
    }

    @Implementation
    protected void setMediaDrmCallback(Object mediaDrmCb, Object cbCtx) {
    }

    @Implementation
    protected void setAudioStreamType(int streamtype) {
    }

    @Implementation
    protected void setAudioCapabilities(int[] capabilities, int audioStreamTypeSize) {
    }

    @Implementation
    protected void setConfigFile(String externalHls, String configfile) {
    }

    @Implementation
    protected int getProperty(String key) {
        Integer value = properties.get(key);
        return value == null ? 0 : value;
    }

    @Implementation
    protected void setProperty(String key, int value) {
        properties.put(key, value);
    }

    @Implementation
    protected void addHTTPHeaders(Map<String, String> header) {
        httpHeaders.putAll(header);
    }

    @Implementation
    protected void clearHTTPHeaders() {
        httpHeaders.clear();
    }

    @Implementation
    protected void setOption(int key, long value) {
        options.put(key, value);
    }

    @Implementation
    protected long getOption(int key) {
        Long value = options.get(key);
        return value == null ? 0 : value;
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected void setScrubbingDisplay(Surface surface) {
    }

    @Implementation
    protected int isScrubbingSupported() {
        return 0;
    }

    @Implementation
    protected void seekScrubbingTo(int timeMs) {
    }

    /** The stand-in has no stream to look into: every source plays as on demand, of unknown length. */
    @Implementation
    protected int isLive() {
        return 0;
    }

    @Implementation
    protected int getVideoWidth() {
        return 0;
    }

    @Implementation
    protected int getVideoHeight() {
        return 0;
    }

    @Implementation
    protected int getDuration() {
        return dataSource == null ? 0 : 3600000; // every stream it is given plays as a one-hour stream
    }

    @Implementation
    protected int getCurrentPosition() {
        return playing ? position + (int) (SystemClock.uptimeMillis() - playingSince) : position;
    }

    @Implementation
    protected void prepare() {
        requireSource();
    }

    @Implementation
    protected void prepareAsync() {
        requireSource();
        post(MEDIA_PREPARED, 0, 0);
        if (audioTracks.size() > 1) {
            post(MEDIA_INFO, MEDIA_INFO_MULTIPLE_AUDIO_DETECTED, 0);
        }
    }

    @Implementation
    protected void seekTo(int msec) {
        position = msec;
        playingSince = SystemClock.uptimeMillis();
        post(MEDIA_SEEK_COMPLETE, 0, 0);
        runToEnd();
    }

    /** While playing, the end of the stream comes when the clock reaches it. */
    private void runToEnd() {
        clock.removeCallbacks(end);
        if (playing) {
            clock.postDelayed(end, Math.max(0, getDuration() - getCurrentPosition()));
        }
    }

    @Implementation
    protected boolean selectTrack(int mediaType, int index, boolean select) {
        if (mediaType != MEDIA_TRACK_TYPE_AUDIO || index >= audioTracks.size()) {
            return false;
        }
        selectedAudio = select ? index : -1;
        return true;
    }

    @Implementation
    protected int getTrackCount(int mediaType) {
        return mediaType == MEDIA_TRACK_TYPE_AUDIO ? audioTracks.size() : 0;
    }

    @Implementation
    protected int getSelectedTrack(int mediaType) {
        return mediaType == MEDIA_TRACK_TYPE_AUDIO ? selectedAudio : -1;
    }

    @Implementation
    protected ActiveCloakLocaleOption getTrackInfo(int mediaType, int index) {
        if (mediaType != MEDIA_TRACK_TYPE_AUDIO || index < 0 || index >= audioTracks.size()) {
            return null;
        }
        return new ActiveCloakLocaleOption(audioTracks.get(index)[1], audioTracks.get(index)[0]);
    }

    @Implementation
    protected void setClosedCaption(boolean enable) {
    }

    @Implementation
    protected void setBackgroundPlaybackMode(boolean enable) {
    }

    @Implementation
    protected void setRemoteDisplayState(int state, int widthPixels, boolean hdpiPadding, boolean bCustomHLSLayout) {
    }

    @Implementation
    protected void setLogLevel(int level) {
    }

    @Implementation
    protected void setHeadsetState(boolean connected) {
        headsetConnected = connected;
    }

    @Implementation
    protected void _start() {
        requireSource();
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            post(MEDIA_PLAYBACK_STARTED, 0, 0);
            runToEnd();
        }
    }

    @Implementation
    protected void _pause() {
        position = getCurrentPosition();
        playing = false;
        clock.removeCallbacks(end);
    }

    @Implementation
    protected void _stop() {
        _pause();
    }

    @Implementation
    protected void _reset() {
        _pause();
        position = 0;
        dataSource = null;
    }

    @Implementation
    protected void _release() {
        _reset();
        setNativeContext(0);
    }

    @Implementation
    protected void _setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    @Implementation
    protected void _dettachVideoSurface() {
        surface = null;
    }

    @Implementation
    protected Map _getInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("url", dataSource);
        info.put("position", getCurrentPosition());
        info.put("playing", playing);
        return info;
    }

    private void requireSource() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source set");
        }
    }

    private void setNativeContext(int value) {
        try {
            Field field = player.getClass().getDeclaredField("mNativeContext");
            field.setAccessible(true);
            field.setInt(player, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts an event as the native layer does, through the player's postEventFromNative. */
    private void post(int what, int arg1, int arg2) {
        try {
            Method method = player.getClass().getDeclaredMethod("postEventFromNative",
                    Object.class, int.class, int.class, int.class, Object.class);
            method.setAccessible(true);
            method.invoke(null, weakRef, what, arg1, arg2, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
