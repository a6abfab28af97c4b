// Stand-in for the native core of the ActiveCloak DRM SDK (the JNI library "CWS" that the SDK's Java
// part binds): no DRM, no licences. It keeps the options, properties, headers and sessions in
// memory, reports a version matching the SDK jar, and hands session events to the session's
// listener on the main thread.
package com.obteria.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveCloakCore {

    /** The SDK version this core belongs to (the jar's {@code version.jarVersion}). */
    public static final String CORE_VERSION = "5.4.0";

    /** Receives the core's events (implemented by the SDK's event adapters). */
    public interface EventSink {
        void onEvent(int eventType, long arg1, long arg2, long arg3, String message);
    }

    /** Receives the core's url requests (implemented by the SDK's send-url adapters). */
    public interface UrlRequestSink {
        boolean sendUrlRequest(int reason, String url, String headers, byte[] body);
    }

    /** Receives device id changes (implemented by the SDK's device id adapter). */
    public interface DeviceIdSink {
        void deviceIdChanged(String oldId, String newId);
    }

    private static Context context;
    private static boolean initialized;
    private static EventSink agentSink;
    private static final Map<Integer, Integer> options = new HashMap<>();
    private static final Map<Integer, Integer> intProperties = new HashMap<>();
    private static final Map<Integer, Long> longProperties = new HashMap<>();
    private static final Map<Long, Session> sessions = new HashMap<>();
    private static final StringBuilder httpHeaders = new StringBuilder();
    private static String sessionInfo = "";
    private static byte[] provisioningData;
    private static long nextHandle = 1;
    private static final int[] outputRestrictions = {0, 0, 0, 0, 0, 1};

    private static class Session {
        final String url;
        final EventSink sink;
        String audio;
        String subtitles;

        Session(String url, EventSink sink) {
            this.url = url;
            this.sink = sink;
        }
    }

    public static Context getContext() {
        return context;
    }

    public void initialize(Context ctx) throws IOException {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        initialized = true;
    }

    public void initializeWithEventListener(Context ctx, EventSink sink) throws IOException {
        initialize(ctx);
        agentSink = sink;
    }

    public void initializeWithTelemetry(Context ctx, UrlRequestSink sink, String sessionToken) throws IOException {
        initialize(ctx);
    }

    public String getNativeVersionString() throws ActiveCloakException {
        return "CWS:" + CORE_VERSION + " (stand-in core)";
    }

    public void perfReport(boolean dump) throws ActiveCloakException {
    }

    public void setAssetContext(Context ctx) {
    }

    public void setOption(int option, int value) throws ActiveCloakException {
        options.put(option, value);
    }

    public int getOption(int option) throws ActiveCloakException {
        Integer value = options.get(option);
        return value == null ? 0 : value;
    }

    public boolean isOptionEnabled(int option) throws ActiveCloakException {
        return getOption(option) == 1;
    }

    public void setDeviceProperties(String ip, String mac, String model, boolean isPhone) {
    }

    public void addHttpHeaders(String headers) throws ActiveCloakException {
        httpHeaders.append(headers);
    }

    public void clearHttpHeaders() throws ActiveCloakException {
        httpHeaders.setLength(0);
    }

    public String getHttpHeaders() throws ActiveCloakException {
        return httpHeaders.toString();
    }

    public void sendUrlRequest(int reason, String url, String headers, byte[] body) throws ActiveCloakException {
    }

    public void processUrlResponse(int reason, byte[] body) throws ActiveCloakException {
    }

    public void deleteAllEntitlements() throws ActiveCloakException {
    }

    public void deleteLicenseStore() throws ActiveCloakException {
    }

    /** A stable id of this device, derived from the Android id. */
    public String getDeviceId(DeviceIdSink sink, Object reserved) throws ActiveCloakException {
        String androidId = context == null ? null
                : android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return "AC-" + (androidId == null ? "0000000000000000" : androidId);
    }

    /** The stand-in never finds the device rooted. */
    public void verifyNotRooted() throws ActiveCloakException {
    }

    public String getProvisioningData() throws ActiveCloakException {
        return provisioningData == null ? null : android.util.Base64.encodeToString(provisioningData, android.util.Base64.NO_WRAP);
    }

    public String getSessionInfo() throws ActiveCloakException {
        return sessionInfo;
    }

    public void setSessionInfo(String info) throws ActiveCloakException {
        sessionInfo = info;
    }

    public boolean isProvisioned() throws ActiveCloakException {
        return provisioningData != null;
    }

    public void provision(byte[] data) throws ActiveCloakException {
        provisioningData = data;
    }

    public int getIntProperty(int property) throws ActiveCloakException {
        Integer value = intProperties.get(property);
        return value == null ? 0 : value;
    }

    public void setIntProperty(int property, int value) throws ActiveCloakException {
        intProperties.put(property, value);
    }

    public void setLongProperty(int property, long value) throws ActiveCloakException {
        longProperties.put(property, value);
    }

    public SessionHandle openSession(String url, UrlRequestSink urlSink, EventSink eventSink,
                                     String secondaryUrl, String customData) throws ActiveCloakException {
        if (!initialized) {
            throw new ActiveCloakException(4124);
        }
        if (url == null || url.isEmpty()) {
            throw new ActiveCloakException(ExceptionErrorResult.INVALID_URL.getResultCode(), ExceptionErrorResult.INVALID_URL.getMessage());
        }
        long handle = nextHandle++;
        sessions.put(handle, new Session(url, eventSink));
        return new SessionHandle(handle, url);
    }

    public void closeSession(long handle) throws ActiveCloakException {
        sessions.remove(handle);
    }

    private Session session(long handle) throws ActiveCloakException {
        Session session = sessions.get(handle);
        if (session == null) {
            throw new ActiveCloakException(4124);
        }
        return session;
    }

    public List<ActiveCloakLocaleOption> getAudioOptions(long handle) throws ActiveCloakException {
        session(handle);
        return new ArrayList<>();
    }

    public List<ActiveCloakLocaleOption> getSubtitleOptions(long handle) throws ActiveCloakException {
        session(handle);
        return new ArrayList<>();
    }

    public String getSelectedAudioLocale(long handle) throws ActiveCloakException {
        return session(handle).audio;
    }

    public void setSelectedAudioLocale(long handle, String languageId) throws ActiveCloakException {
        session(handle).audio = languageId;
    }

    public String getSelectedSubtitlesLocale(long handle) throws ActiveCloakException {
        return session(handle).subtitles;
    }

    public void setSelectedSubtitlesLocale(long handle, String languageId) throws ActiveCloakException {
        session(handle).subtitles = languageId;
    }

    /** Licence info of the session: none, the stand-in plays clear content. */
    public String[] getLicenseInfo(long handle) throws ActiveCloakException {
        session(handle);
        return new String[]{"", ""};
    }

    /**
     * The output protection levels the core holds (a licence's, in the SDK): analog video,
     * uncompressed and compressed digital video, uncompressed and compressed digital audio, and
     * whether Miracast is allowed (non-zero), in that order of setOutputRestriction's index.
     */
    public ActiveCloakOutputRestrictions getOutputRestrictions(long handle) throws ActiveCloakException {
        session(handle);
        return new ActiveCloakOutputRestrictions(outputRestrictions[0], outputRestrictions[1], outputRestrictions[2],
                outputRestrictions[3], outputRestrictions[4], outputRestrictions[5] != 0);
    }

    public void setOutputRestriction(int restriction, long value) throws ActiveCloakException {
        if (restriction < 0 || restriction >= outputRestrictions.length) {
            throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
        }
        outputRestrictions[restriction] = (int) value;
    }

    public void setHeartbeatUrl(String url, int interval) throws ActiveCloakException {
    }

    /** Hands an event of a session to its listener on the main thread. */
    public static void postSessionEvent(long handle, final int eventType, final long arg1, final long arg2, final long arg3, final String message) {
        final Session session = sessions.get(handle);
        final EventSink sink = session != null && session.sink != null ? session.sink : agentSink;
        if (sink != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sink.onEvent(eventType, arg1, arg2, arg3, message);
                }
            });
        }
    }
}
