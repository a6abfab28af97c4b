// Stand-in for the native media player of the ActiveCloak DRM SDK (the JNI methods that
// com.obteria.media.ObteriaAndroidPlayerAPI binds), as a Robolectric shadow (registered in
// src/test/resources/robolectric.properties). It plays no media: it opens a url (a "/live/" url is
// a live stream, anything else a one-hour content), prepares, plays and pauses on the clock,
// seeks, reports its position, and posts its events (prepared, video size, started, seek done,
// completion) to the player's event handler as the native player does.
package com.obteria.media;

import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@DoNotInstrument
@Implements(className = "com.obteria.media.ObteriaAndroidPlayerAPI", isInAndroidSdk = false)
public class ShadowObteriaAndroidPlayerAPI {

    /** Event codes of the native player (ObteriaAndroidPlayerAPI's MEDIA_* values). */
    static final int MEDIA_PREPARED = 1;
    static final int MEDIA_PLAYBACK_COMPLETE = 2;
    static final int MEDIA_SEEK_COMPLETE = 4;
    static final int MEDIA_SET_VIDEO_SIZE = 5;
    static final int MEDIA_PLAYBACK_STARTED = 201;
    static final int VOD_DURATION_MS = 60 * 60 * 1000;
    static final String VERSION = "CWS:" + ActiveCloakCore.CORE_VERSION + " player stand-in";

    @RealObject
    private Object player;
    private Object weakThis;
    private String url;
    private boolean prepared;
    private boolean playing;
    private long positionMs;
    private long playingSince;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected static int _getVersionDescription(byte[] buffer, int size) {
        byte[] version = VERSION.getBytes(StandardCharsets.US_ASCII);
        int length = Math.min(size, version.length);
        System.arraycopy(version, 0, buffer, 0, length);
        return length;
    }

    @Implementation
    protected static void setAppDataPath(String path) {
    }

    @Implementation
    protected void native_setup(Object weakObj, Object context) {
        weakThis = weakObj;
        setNativeContext(1);
    }

    @Implementation
    protected void setDataSource(String cpd, Map<String, String> header, String mediaType, int drmScheme, String assetId, String initData) {
        url = cpd;
        prepared = false;
        playing = false;
        positionMs = 0;
    }

    @Implementation
    protected void prepare() {
        prepared = url != null;
    }

    @Implementation
    protected void prepareAsync() {
        if (url == null) {
            throw new IllegalStateException("No data source");
        }
        prepared = true;
        post(MEDIA_SET_VIDEO_SIZE, 1280, 720);
        post(MEDIA_PREPARED, 0, 0);
    }

    @Implementation
    protected void _start() {
        if (!prepared) {
            throw new IllegalStateException("Not prepared");
        }
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            post(MEDIA_PLAYBACK_STARTED, 0, 0);
        }
    }

    @Implementation
    protected void _pause() {
        positionMs = position();
        playing = false;
    }

    @Implementation
    protected void _stop() {
        playing = false;
        positionMs = 0;
    }

    @Implementation
    protected void _reset() {
        _stop();
        prepared = false;
        url = null;
    }

    @Implementation
    protected void _release() {
        _reset();
        setNativeContext(0);
    }

    @Implementation
    protected void _setVideoSurface(Surface surface) {
    }

    @Implementation
    protected void seekTo(int msec) {
        positionMs = Math.max(0, isLiveStream() ? msec : Math.min(msec, VOD_DURATION_MS));
        playingSince = SystemClock.uptimeMillis();
        post(MEDIA_SEEK_COMPLETE, 0, 0);
    }

    @Implementation
    protected boolean isPlaying() {
        if (playing && !isLiveStream() && position() >= VOD_DURATION_MS) {
            positionMs = VOD_DURATION_MS;
            playing = false;
            post(MEDIA_PLAYBACK_COMPLETE, 0, 0);
        }
        return playing;
    }

    @Implementation
    protected int getCurrentPosition() {
        return (int) position();
    }

    @Implementation
    protected int getDuration() {
        return prepared && !isLiveStream() ? VOD_DURATION_MS : 0;
    }

    @Implementation
    protected int isLive() {
        return isLiveStream() ? 1 : 0;
    }

    @Implementation
    protected int getVideoWidth() {
        return prepared ? 1280 : 0;
    }

    @Implementation
    protected int getVideoHeight() {
        return prepared ? 720 : 0;
    }

    private boolean isLiveStream() {
        return url != null && url.contains("/live/");
    }

    private long position() {
        long position = positionMs + (playing ? SystemClock.uptimeMillis() - playingSince : 0);
        return isLiveStream() ? position : Math.min(position, VOD_DURATION_MS);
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

    /** Posts an event the way the native player does (postEventFromNative). */
    private void post(int what, int arg1, int arg2) {
        try {
            Method method = player.getClass().getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
            method.setAccessible(true);
            method.invoke(null, weakThis, what, arg1, arg2, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
