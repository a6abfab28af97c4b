// Stand-in for the K+ mobile app's backend (its REST API under /api/1.4/, the sign-in service, the
// concurrency heartbeat, the fingerprint service, the VOD service and the broadcast search): a small HTTP server on
// 127.0.0.1 that computes each answer from the request and the plain data files in a folder
// (config.json, channels.json, users.json, fingerprint.json, vod.json, streams.json; "{{base}}" in them becomes
// the server's base url). Every answer carries a Date header.
package com.obteria.kplus.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendStandIn {

    /** The path of the REST API on the server. */
    public static final String API_PATH = "/api/1.4/";
    /** The path of the broadcast search service (the app's kplus.search.baseUrl points at the server). */
    public static final String SEARCH_PATH = "/SearchAppliance/ContentSearch2/";
    private static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;
    private static final long REVALIDATE_SECONDS = 24L * 3600;
    private static final int HEARTBEAT_INTERVAL_SECONDS = 60;
    private static final int MAX_MISSED_HEARTBEATS = 3;
    private static final int MAX_STREAMS_PER_USER = 2;

    private final File dataDir;
    private String configFileName = "config.json";
    private HttpServer server;
    private int port;
    private final SecureRandom random = new SecureRandom();

    /** accessKeyId -> secret (base64) */
    private final Map<String, String> accessKeys = new ConcurrentHashMap<>();
    /** auth token -> user entry of users.json */
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    /** session id -> subscriber id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** subscriber id -> passcode */
    private final Map<String, String> passcodes = new ConcurrentHashMap<>();
    private final java.util.Set<String> lockedPasscodes = ConcurrentHashMap.newKeySet();
    /** heartbeat session token -> streams opened with it (heartbeats that came without the stream cookie) */
    private final Map<String, Integer> streams = new ConcurrentHashMap<>();
    /** heartbeat session token -> subscriber id */
    private final Map<String, String> streamTokens = new ConcurrentHashMap<>();
    /** auth token -> the heartbeat session token of its session (one while the token is known) */
    private final Map<String, String> sessionStreamTokens = new ConcurrentHashMap<>();
    /** subscriber id -> (device id -> time of its last playing heartbeat) */
    private final Map<String, Map<String, Long>> deviceStreams = new ConcurrentHashMap<>();
    /** device id -> fingerprint key (base64) and its generation date (epoch s) */
    private final Map<String, String[]> fingerprintKeys = new ConcurrentHashMap<>();

    public BackendStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Serves another config file of the data folder (e.g. one asking for a newer app version). */
    public void setConfigFile(String fileName) {
        configFileName = fileName;
    }

    /** Starts on 127.0.0.1 at the port (0: any free port). */
    public synchronized void start(int requestedPort) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** The base url of the broadcast search, as the app's kplus.search.baseUrl setting takes it. */
    public String getSearchBaseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The base url of the REST API, as the app's kplus.api.baseUrl setting takes it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + API_PATH;
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(SEARCH_PATH)) {
                send(exchange, 200, broadcastSearch(path.substring(SEARCH_PATH.length())));
                return;
            }
            if (!path.startsWith(API_PATH.substring(0, API_PATH.length() - 1))) {
                send(exchange, 404, "{\"errorCode\":404,\"errorDescription\":\"Not found\"}");
                return;
            }
            String route = path.length() <= API_PATH.length() ? "" : path.substring(API_PATH.length());
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String answer = route(exchange, route, query, body);
            if (answer == null) {
                send(exchange, 404, "{\"errorCode\":404,\"errorDescription\":\"Unknown path " + route + "\"}");
            } else {
                send(exchange, 200, answer);
            }
        } catch (NotFound e) {
            send(exchange, 404, "{\"errorCode\":404,\"errorDescription\":\"" + e.getMessage() + "\"}");
        } catch (Exception e) {
            send(exchange, 500, "{\"errorCode\":500,\"errorDescription\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private String route(HttpExchange exchange, String route, Map<String, String> query, byte[] body) throws Exception {
        String lower = route.toLowerCase(Locale.ENGLISH);
        if (route.isEmpty()) {
            return "OK";
        }
        switch (lower) {
            case "service/getappconfigdirect":
                if (!"config".equals(query.get("file")) || !"android".equals(query.get("attach"))) {
                    return error(400, "Unknown config file");
                }
                return readData(configFileName);
            case "service/getaccesskey":
                return accessKey();
            case "auth/signin":
                return signIn(exchange, body);
            case "user/validatetoken":
                return validateToken(parseForm(new String(body, StandardCharsets.UTF_8)));
            case "channel/getchannels":
                return channels(query.get("SessionId"));
            case "channel/getprogramguide":
                return programGuide(query);
            case "content/getcontent":
                return content(parseForm(new String(body, StandardCharsets.UTF_8)));
            case "user/getpasscode":
            case "user/registerpasscode":
            case "user/updatepasscode":
            case "user/lockpasscode":
                return passcode(lower.substring(5), parseForm(new String(body, StandardCharsets.UTF_8)));
            case "fp/isalive":
                return fingerprint(exchange.getRequestHeaders().getFirst("DeviceId"));
            default:
                break;
        }
        if (lower.startsWith("csm/heartbeat/") && tooManyStreams(exchange, body)) {
            return new JSONObject().put("heartbeat", new JSONObject().put("status", "ERROR")
                    .put("error", new JSONObject().put("code", 1006).put("message", "Too many streams"))).toString();
        }
        if (lower.startsWith("csm/heartbeat/")) {
            exchange.getResponseHeaders().add("Set-Cookie", "CSM=" + route.substring("csm/heartbeat/".length()) + "; Path=/");
            return heartbeat(route.substring("csm/heartbeat/".length()), new String(body, StandardCharsets.UTF_8));
        }
        if (lower.startsWith("searchappliance/contentsearch2/")) {
            return broadcastSearch(route.substring("searchappliance/contentsearch2/".length()));
        }
        String manifest = streamManifest(route);
        if (manifest != null) {
            return manifest;
        }
        if (lower.startsWith("vod/")) {
            return vod(route.substring(4), query, body);
        }
        return null;
    }

    /**
     * The HLS master playlist of a stream named in streams.json (by its path under the API): one
     * audio rendition per entry of its "audio" list (language, name, default), one variant.
     */
    private String streamManifest(String route) throws IOException, JSONException {
        JSONObject stream = new File(dataDir, "streams.json").isFile() ? new JSONObject(readData("streams.json")).optJSONObject(route) : null;
        if (stream == null) {
            return null;
        }
        StringBuilder playlist = new StringBuilder("#EXTM3U\n");
        JSONArray audio = stream.getJSONArray("audio");
        for (int i = 0; i < audio.length(); i++) {
            JSONObject track = audio.getJSONObject(i);
            playlist.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",LANGUAGE=\"").append(track.getString("language"))
                    .append("\",NAME=\"").append(track.getString("name")).append("\",DEFAULT=")
                    .append(track.optBoolean("default") ? "YES" : "NO").append(",URI=\"audio_").append(track.getString("language")).append(".m3u8\"\n");
        }
        return playlist.append("#EXT-X-STREAM-INF:BANDWIDTH=2000000,AUDIO=\"aac\"\nvideo.m3u8\n").toString();
    }

    // ---- sign-in and tokens ----

    private String accessKey() throws JSONException {
        String keyId = "AK" + hex(bytes(8));
        String secret = Base64.getEncoder().encodeToString(bytes(16));
        accessKeys.put(keyId, secret);
        return new JSONObject().put("AccessKeyId", keyId).put("AccessSecretKey", secret).put("ClientIp", "127.0.0.1").toString();
    }

    /**
     * Checks the request's signature (kplus keyId:HMAC:nonce:timestamp over keyId, method, url,
     * timestamp, nonce and the body's hash), decrypts the credentials and, for a known user, answers
     * a new token encrypted with the access key's secret.
     */
    private String signIn(HttpExchange exchange, byte[] body) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("kplus ")) {
            return error(401, "Missing signature");
        }
        String[] parts = authorization.substring(6).split(":");
        String secret = parts.length == 4 ? accessKeys.get(parts[0]) : null;
        if (secret == null) {
            return error(401, "Unknown access key");
        }
        String encryptedBody = new String(body, StandardCharsets.UTF_8);
        String url = "http://127.0.0.1:" + port + exchange.getRequestURI().getPath();
        String signed = parts[0] + "POST" + URLEncoder.encode(url.toLowerCase(Locale.ENGLISH), "UTF-8") + parts[3] + parts[2] + sha256(encryptedBody);
        if (!hmac(secret, signed).equals(parts[1])) {
            return error(401, "Bad signature");
        }
        JSONObject credentials = new JSONObject(aes(secret, encryptedBody, false));
        JSONObject user = findUser(credentials.optString("Email"), credentials.optString("Password"));
        if (user == null) {
            return new JSONObject().put("errorCode", 0).put("serviceErrorCode", "AU401").put("errorDescription", "Wrong email or password")
                    .put("ErrorMessage", new JSONArray()
                            .put(new JSONObject().put("Lang", "en").put("Text", "Wrong email or password"))
                            .put(new JSONObject().put("Lang", "vi").put("Text", "Sai email hoặc mật khẩu"))).toString();
        }
        String token = "AT" + hex(bytes(16));
        tokens.put(token, user);
        long now = System.currentTimeMillis() / 1000;
        JSONObject answer = new JSONObject().put("AuthToken", token).put("CreationDate", now)
                .put("MustRevalidate", now + user.optLong("RevalidateSeconds", REVALIDATE_SECONDS))
                .put("ExpirationDate", now + user.optLong("TokenLifetimeSeconds", TOKEN_LIFETIME_SECONDS))
                .put("RevalidateSpan", REVALIDATE_SECONDS / 3600).put("UserData", user.getJSONObject("UserData"));
        return aes(secret, answer.toString(), true);
    }

    /** A known token gets its session (a new session id and ticket); an unknown one the logout error. */
    private String validateToken(Map<String, String> form) throws Exception {
        JSONObject user = form.get("AuthToken") == null ? null : tokens.get(form.get("AuthToken"));
        if (user == null) {
            return new JSONObject().put("errorCode", 0).put("serviceErrorCode", "AS10200")
                    .put("errorDescription", "Invalid or expired token").toString();
        }
        String subscriberId = user.getJSONObject("UserData").getString("SubscriberId");
        String sessionId = "S" + hex(bytes(12));
        sessions.put(sessionId, subscriberId);
        long now = System.currentTimeMillis() / 1000;
        String[] fpKey = fingerprintKeys.computeIfAbsent(String.valueOf(form.get("DeviceId")),
                k -> new String[]{Base64.getEncoder().encodeToString(bytes(16)), String.valueOf(now)});
        JSONObject bbsData = new JSONObject().put("AuthToken", form.get("AuthToken")).put("CreationDate", String.valueOf(now))
                .put("ExpirationDate", String.valueOf(now + user.optLong("TokenLifetimeSeconds", TOKEN_LIFETIME_SECONDS)))
                .put("MustRevalidate", String.valueOf(now + user.optLong("RevalidateSeconds", REVALIDATE_SECONDS)))
                .put("UserData", user.getJSONObject("UserData"))
                .put("FPData", new JSONObject().put("FPTimeInterval", 60).put("FPKey", fpKey[0]).put("FPKeyGenDate", Long.parseLong(fpKey[1])));
        String streamToken = sessionStreamTokens.computeIfAbsent(form.get("AuthToken"), k -> "CT" + hex(bytes(8)));
        streamTokens.put(streamToken, subscriberId);
        JSONObject csm = new JSONObject().put("Nonce", hex(bytes(8))).put("SessionToken", streamToken)
                .put("Url", getBaseUrl() + "csm/heartbeat/").put("MaxMissedHeartbeats", "3")
                .put("MaxStreamsPerUser", "2").put("HeartbeatInterval", "60");
        JSONObject session = new JSONObject().put("SessionId", sessionId).put("Ticket", "T" + hex(bytes(12)))
                .put("ConcurrentStreamInfo", csm);
        return new JSONObject().put("BBSData", bbsData).put("ObteriaSession", session).toString();
    }

    private JSONObject findUser(String email, String password) throws IOException, JSONException {
        JSONArray users = new JSONArray(readData("users.json"));
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("Email").equalsIgnoreCase(email) && user.getString("Password").equals(password)) {
                return user;
            }
        }
        return null;
    }

    // ---- channels and guide ----

    /** The channels; authorized only for a valid session. */
    private String channels(String sessionId) throws IOException, JSONException {
        boolean authorized = sessionId != null && sessions.containsKey(sessionId);
        JSONArray channels = new JSONArray(readData("channels.json"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = new JSONObject(channels.getJSONObject(i).toString());
            channel.remove("Programs");
            channel.remove("SlotMinutes");
            channel.remove("ParentalRating");
            channel.put("IsAuthorized", authorized);
            answer.put(channel);
        }
        return new JSONObject().put("Channels", answer).toString();
    }

    /**
     * The programs of the asked channels from startDateTime over startWithinMinutes: each channel
     * plays its list of titles in slots of SlotMinutes, counted from midnight UTC; a program's id
     * is channelId_startEpochSeconds.
     */
    private String programGuide(Map<String, String> query) throws Exception {
        long start = parseUtc(query.get("startDateTime"));
        long minutes = Long.parseLong(query.getOrDefault("startWithinMinutes", "60"));
        String ids = query.getOrDefault("channelIds", "");
        JSONArray channels = new JSONArray(readData("channels.json"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (!Arrays.asList(ids.split(",")).contains(channel.getString("ChannelId"))) {
                continue;
            }
            long slot = channel.getLong("SlotMinutes") * 60000L;
            JSONArray programs = new JSONArray();
            for (long t = start - Math.floorMod(start, slot); t < start + minutes * 60000L; t += slot) {
                programs.put(program(channel, t));
            }
            answer.put(new JSONObject().put("ChannelId", channel.getString("ChannelId")).put("Title", channel.getString("Title"))
                    .put("Type", "Linear").put("Description", channel.getString("Description")).put("Programs", programs));
        }
        return new JSONObject().put("channels", answer).toString();
    }

    private JSONObject program(JSONObject channel, long startMillis) throws JSONException {
        long slot = channel.getLong("SlotMinutes") * 60000L;
        JSONArray titles = channel.getJSONArray("Programs");
        String title = titles.getString((int) Math.floorMod(startMillis / slot, (long) titles.length()));
        String channelId = channel.getString("ChannelId");
        long seconds = slot / 1000;
        return new JSONObject().put("ContentId", channelId + "_" + startMillis / 1000).put("Channel", channelId)
                .put("LinearStartDateTime", formatUtc(startMillis)).put("Title", title)
                .put("Description", title + " on " + channel.getString("Title")).put("Genres", new JSONArray().put("General"))
                .put("Year", "2024").put("DurationSeconds", String.valueOf(seconds))
                .put("AdditionalInfo", new JSONObject().put("OTTEnabled", "true").put("ParentalRating", channel.getString("ParentalRating"))
                        .put("SubTitle", "").put("DurationSeconds", String.valueOf(seconds)))
                .put("Persons", new JSONObject().put("Actor", new JSONArray()).put("Director", new JSONArray()))
                .put("Images", new JSONObject().put("Type", "program").put("Url", channel.getJSONArray("Images").getJSONObject(0).getString("Url")));
    }

    /** The programs with the given ids (channelId_startEpochSeconds, comma separated). */
    private String content(Map<String, String> form) throws Exception {
        JSONArray channels = new JSONArray(readData("channels.json"));
        JSONArray contents = new JSONArray();
        for (String id : form.getOrDefault("contentIds", "").split(",")) {
            String[] parts = id.trim().split("_");
            if (parts.length != 2) {
                continue;
            }
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                long startMillis = Long.parseLong(parts[1]) * 1000;
                if (channel.getString("ChannelId").equals(parts[0]) && startMillis % (channel.getLong("SlotMinutes") * 60000L) == 0) {
                    contents.put(program(channel, startMillis));
                }
            }
        }
        return new JSONObject().put("Contents", contents).toString();
    }

    /**
     * The broadcast search (served under the API path for the kplus.search.baseUrl setting): the
     * programs of 24 hours from each channel's current slot whose title contains the
     * text, by start time; the start is "/Date(millis)/", TrackGroupId the channel and the content
     * id that of the guide.
     */
    private String broadcastSearch(String text) throws Exception {
        String lower = text.trim().toLowerCase(Locale.ENGLISH);
        JSONArray channels = new JSONArray(readData("channels.json"));
        long now = System.currentTimeMillis();
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        for (int i = 0; i < channels.length() && !lower.isEmpty(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            long slot = channel.getLong("SlotMinutes") * 60000L;
            for (long t = now - Math.floorMod(now, slot); t < now - Math.floorMod(now, slot) + 24L * 3600000L; t += slot) {
                JSONObject program = program(channel, t);
                if (program.getString("Title").toLowerCase(Locale.ENGLISH).contains(lower)) {
                    found.add(new JSONObject().put("ContentId", program.getString("ContentId")).put("Title", program.getString("Title"))
                            .put("DurationSeconds", slot / 1000).put("LinearStartDateTime", "/Date(" + t + ")/")
                            .put("TrackGroupId", channel.getString("ChannelId")).put("Images", new JSONArray().put(program.getJSONObject("Images")))
                            .put("CategoryImages", new JSONArray()));
                }
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(a.optString("ContentId").replaceAll(".*_", "")),
                Long.parseLong(b.optString("ContentId").replaceAll(".*_", ""))));
        return new JSONObject().put("ContentList", new JSONArray(found)).toString();
    }

    // ---- passcode, heartbeat, fingerprint ----

    private String passcode(String action, Map<String, String> form) throws Exception {
        String subscriberId = form.get("SubscriberId");
        if (subscriberId == null || !sessions.containsValue(subscriberId)) {
            return error(401, "Not logged in");
        }
        String current = passcodes.getOrDefault(subscriberId, "");
        if (!"registerpasscode".equals(action) && !"lockpasscode".equals(action) && lockedPasscodes.contains(subscriberId)) {
            return passcodeError(1607);
        }
        switch (action) {
            case "getpasscode":
                return new JSONObject().put("passCode", current).put("maxAttempt", "3").toString();
            case "registerpasscode": {
                JSONObject user = userOf(subscriberId);
                if (user == null || !user.getString("Password").equals(form.get("password"))) {
                    return passcodeError(1605);
                }
                passcodes.put(subscriberId, form.getOrDefault("newPasscode", ""));
                lockedPasscodes.remove(subscriberId);
                return new JSONObject().put("passCode", passcodes.get(subscriberId)).put("maxAttempt", "3")
                        .put("registrationMessage", new JSONObject()).toString();
            }
            case "updatepasscode":
                if (!current.equals(form.get("oldPasscode"))) {
                    return passcodeError(1606);
                }
                passcodes.put(subscriberId, form.getOrDefault("newPasscode", ""));
                return new JSONObject().put("passCode", passcodes.get(subscriberId)).put("maxAttempt", "3")
                        .put("registrationMessage", new JSONObject()).toString();
            default:
                lockedPasscodes.add(subscriberId);
                return new JSONObject().put("lockMessage", new JSONObject()).toString();
        }
    }

    /** A passcode error as the app reads it: the code and a {"error":"PC-code"} description. */
    private static String passcodeError(int code) throws JSONException {
        return new JSONObject().put("errorCode", code).put("errorDescription", new JSONObject().put("error", "PC-" + code).toString()).toString();
    }

    private JSONObject userOf(String subscriberId) throws IOException, JSONException {
        for (JSONObject user : tokens.values()) {
            if (user.getJSONObject("UserData").getString("SubscriberId").equals(subscriberId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The heartbeat of a device's stream: OK with the policy while the session token is known and
     * the user plays on no more devices than MAX_STREAMS_PER_USER (a device counts while its last
     * PLAY heartbeat is younger than the missed-heartbeat window; PAUSED or STOP frees it), else
     * error 610.
     */
    private String heartbeat(String deviceId, String body) throws JSONException {
        JSONObject heartbeat = new JSONObject(body.isEmpty() ? "{}" : body).optJSONObject("heartbeat");
        JSONObject answer = new JSONObject().put("policy", new JSONObject().put("maxMissedHeartbeats", MAX_MISSED_HEARTBEATS)
                .put("heartbeatInterval", HEARTBEAT_INTERVAL_SECONDS));
        String subscriberId = heartbeat == null ? null : streamTokens.get(heartbeat.optString("sessionToken"));
        if (subscriberId == null) {
            return new JSONObject().put("heartbeat", answer.put("status", "ERROR")
                    .put("error", new JSONObject().put("code", 601).put("message", "Unknown session"))).toString();
        }
        Map<String, Long> devices = deviceStreams.computeIfAbsent(subscriberId, k -> new ConcurrentHashMap<>());
        long now = System.currentTimeMillis();
        devices.values().removeIf(last -> now - last > MAX_MISSED_HEARTBEATS * HEARTBEAT_INTERVAL_SECONDS * 1000L);
        if (!"PLAY".equals(heartbeat.optString("status"))) {
            devices.remove(deviceId);
        } else if (!devices.containsKey(deviceId) && devices.size() >= MAX_STREAMS_PER_USER) {
            return new JSONObject().put("heartbeat", answer.put("status", "ERROR")
                    .put("error", new JSONObject().put("code", 610).put("message", "Too many streams"))).toString();
        } else {
            devices.put(deviceId, now);
        }
        return new JSONObject().put("heartbeat", answer.put("status", "OK")).toString();
    }

    /**
     * A heartbeat that carries the stream cookie continues its stream (a PAUSED or STOP one frees
     * it, as the app sends PAUSED when a player closes); one without it opens a new stream of its
     * session, and a session may have at most MaxStreamsPerUser (2) of them open.
     */
    private boolean tooManyStreams(HttpExchange exchange, byte[] body) throws JSONException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        JSONObject heartbeat = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8)).optJSONObject("heartbeat");
        String token = heartbeat == null ? "" : heartbeat.optString("sessionToken");
        boolean stop = heartbeat != null && ("STOP".equals(heartbeat.optString("status")) || "PAUSED".equals(heartbeat.optString("status")));
        if (cookie != null && cookie.contains("CSM=")) {
            if (stop) {
                streams.computeIfPresent(token, (k, open) -> open > 1 ? open - 1 : null);
            }
            return false;
        }
        if (stop || !streamTokens.containsKey(token)) { // an unknown session is refused by heartbeat()
            return false;
        }
        if (streams.merge(token, 1, Integer::sum) > 2) {
            streams.merge(token, -1, Integer::sum); // a refused stream is not open
            return true;
        }
        return false;
    }

    /**
     * The fingerprint settings of fingerprint.json (the overlays to show and the blocked subscriber
     * ids), encrypted with the key issued to the asking device, with that key's generation date.
     */
    private String fingerprint(String deviceId) throws Exception {
        String[] key = deviceId == null ? null : fingerprintKeys.get(deviceId);
        if (key == null) {
            return error(401, "No fingerprint key for this device");
        }
        JSONObject data = new JSONObject(readData("fingerprint.json"));
        return new JSONObject().put("isAlive", aes(key[0], data.getJSONArray("alive").toString(), true))
                .put("subList", aes(key[0], data.getJSONArray("blocked").toString(), true))
                .put("keyDate", Long.parseLong(key[1])).toString();
    }

    /** Issues every device a new fingerprint key, generated a second after the last one. */
    public void renewFingerprintKeys() {
        for (Map.Entry<String, String[]> entry : fingerprintKeys.entrySet()) {
            long date = Math.max(System.currentTimeMillis() / 1000, Long.parseLong(entry.getValue()[1]) + 1);
            entry.setValue(new String[]{Base64.getEncoder().encodeToString(bytes(16)), String.valueOf(date)});
        }
    }

    /** The overlays to show (fingerprint.json: position 1-9, channelId, colors, seconds), none without the file. */
    private String fingerprintOverlays() throws IOException {
        return new File(dataDir, "fingerprint.json").isFile() ? readData("fingerprint.json") : "[]";
    }

    // ---- VOD ----

    /**
     * The VOD service, from vod.json: menus with their groups, banners, contents (paged per group
     * by the request's current and size), content search, and content authorization. A text given
     * per language ({"en-GB": .., "vi-VN": ..}) is answered in the request's language.
     */
    private String vod(String route, Map<String, String> query, byte[] body) throws Exception {
        JSONObject vod = (JSONObject) localize(new JSONObject(readData("vod.json")), query.getOrDefault("language", "vi-VN"));
        String[] parts = route.split("/");
        switch (parts[0]) {
            case "menu":
                if (parts.length == 1) {
                    return new JSONObject().put("data", vod.getJSONArray("menus")).toString();
                }
                JSONObject menu = byId(vod.getJSONArray("menus"), Long.parseLong(parts[1]));
                return menu == null ? notFound("No such menu") : new JSONObject().put("data", menu).toString();
            case "banner": {
                JSONArray banners = vod.getJSONArray("banners");
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject banner = banners.getJSONObject(i);
                    if (banner.has("content")) {
                        banner.put("content", publicContent(vod, byId(vod.getJSONArray("contents"), banner.getLong("content"))));
                    }
                }
                return new JSONObject().put("data", banners).toString();
            }
            case "group":
                return group(vod, Long.parseLong(parts[1]), query);
            case "content":
                if (parts.length == 3 && "isAuthorized".equals(parts[1])) {
                    return authorize(byId(vod.getJSONArray("contents"), Long.parseLong(parts[2])), new String(body, StandardCharsets.UTF_8));
                }
                JSONObject content = byId(vod.getJSONArray("contents"), Long.parseLong(parts[1]));
                return content == null ? notFound("No such content") : new JSONObject().put("data", publicContent(vod, content)).toString();
            case "search": // the search index holds the default (English) titles, matched from their start
                return search((JSONObject) localize(new JSONObject(readData("vod.json")), "en-GB"), query);
            default:
                return null;
        }
    }

    /**
     * Whether the content may be played: 202 free, 401 when no technical offer is sent (logged
     * out), 200 when an offer sent is the content's package and belongs to a user of users.json
     * whose subscription has not ended, else 403.
     */
    private String authorize(JSONObject content, String body) throws Exception {
        int status;
        if (content == null) {
            return notFound("No such content");
        } else if (content.optBoolean("free")) {
            status = 202;
        } else if (body.trim().isEmpty()) {
            status = 401;
        } else {
            status = 403;
            JSONArray offers = new JSONArray(body);
            for (int i = 0; i < offers.length(); i++) {
                String offer = offers.getJSONObject(i).optString("DRMPackageId");
                if (offer.equals(content.optString("package")) && subscribedTo(offer)) {
                    status = 200;
                }
            }
        }
        return new JSONObject().put("statusCode", status).toString();
    }

    private boolean subscribedTo(String packageId) throws Exception {
        JSONArray users = new JSONArray(readData("users.json"));
        for (int i = 0; i < users.length(); i++) {
            JSONObject userData = users.getJSONObject(i).getJSONObject("UserData");
            JSONArray offers = userData.optJSONArray("TechnicalOffer");
            for (int j = 0; offers != null && j < offers.length(); j++) {
                if (packageId.equals(offers.getJSONObject(j).optString("DRMPackageId"))
                        && Long.parseLong(userData.getString("EndOfSubs")) * 1000 > System.currentTimeMillis()) {
                    return true;
                }
            }
        }
        return false;
    }

    private String group(JSONObject vod, long groupId, Map<String, String> query) throws JSONException, NotFound {
        JSONObject group = null;
        JSONArray menus = vod.getJSONArray("menus");
        for (int i = 0; i < menus.length() && group == null; i++) {
            group = byId(menus.getJSONObject(i).getJSONArray("groups"), groupId);
        }
        if (group == null) {
            return notFound("No such group");
        }
        int current = Integer.parseInt(query.getOrDefault("current", "1"));
        int size = Integer.parseInt(query.getOrDefault("size", "12"));
        JSONArray all = new JSONArray();
        JSONArray contents = vod.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            JSONArray groups = contents.getJSONObject(i).optJSONArray("groups");
            for (int j = 0; groups != null && j < groups.length(); j++) {
                if (groups.getLong(j) == groupId) {
                    all.put(publicContent(vod, contents.getJSONObject(i)));
                }
            }
        }
        JSONArray page = new JSONArray();
        for (int i = (current - 1) * size; i < Math.min(all.length(), current * size); i++) {
            page.put(all.get(i));
        }
        int last = Math.max(1, (all.length() + size - 1) / size);
        group.put("contents", new JSONObject().put("data", page).put("page", new JSONObject().put("size", size)
                .put("totalRecords", all.length()).put("current", current).put("nextAvailable", current < last)
                .put("last", last).put("next", Math.min(current + 1, last))));
        return new JSONObject().put("data", group).toString();
    }

    private String search(JSONObject vod, Map<String, String> query) throws JSONException {
        String text = query.getOrDefault("searchText", "").toLowerCase(Locale.ENGLISH);
        JSONArray hits = new JSONArray();
        JSONArray contents = vod.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject content = contents.getJSONObject(i);
            if (!text.isEmpty() && content.getString("title").toLowerCase(Locale.ENGLISH).startsWith(text)) {
                hits.put(new JSONObject().put("_source", publicContent(vod, content)));
            }
        }
        return new JSONObject().put("hits", hits).put("total", hits.length()).toString();
    }

    /** The content as the service shows it: without its groups, price and package, its collection's items in full. */
    private static JSONObject publicContent(JSONObject vod, JSONObject content) throws JSONException {
        if (content == null) {
            return null;
        }
        JSONObject copy = new JSONObject(content.toString());
        copy.remove("groups");
        copy.remove("free");
        copy.remove("package");
        JSONArray items = copy.optJSONArray("collection");
        for (int i = 0; items != null && i < items.length(); i++) {
            items.put(i, publicContent(vod, byId(vod.getJSONArray("contents"), items.getLong(i))));
        }
        return copy;
    }

    /** The data with each text given per language ({"en-GB": .., "vi-VN": ..}) replaced by the one of the language. */
    private static Object localize(Object value, String language) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 2 && object.has("en-GB") && object.has("vi-VN")) {
                return object.get(language.startsWith("en") ? "en-GB" : "vi-VN");
            }
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, localize(object.get(key), language));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, localize(array.get(i), language));
            }
        }
        return value;
    }

    /** A VOD answer for a missing item: HTTP 404. */
    private static final class NotFound extends Exception {
        NotFound(String message) {
            super(message);
        }
    }

    private static String notFound(String message) throws NotFound {
        throw new NotFound(message);
    }

    private static JSONObject byId(JSONArray items, long id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- helpers ----

    private String readData(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{{base}}", getBaseUrl());
    }

    private static String error(int code, String description) throws JSONException {
        return new JSONObject().put("errorCode", code).put("errorDescription", description).toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Date", httpDate.format(new Date()));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
        }
        return values;
    }

    private static long parseUtc(String text) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return text == null ? System.currentTimeMillis() : format.parse(text).getTime();
    }

    private static String formatUtc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private byte[] bytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String sha256(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** AES/CBC with the base64 key and the key's first 16 bytes as IV; base64 text. */
    private static String aes(String base64Key, String text, boolean encrypt) throws Exception {
        byte[] key = Base64.getDecoder().decode(base64Key);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(key, 0, 16)));
        if (encrypt) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Runs the stand-in alone: java ... BackendStandIn DATA_DIR [PORT]. */
    public static void main(String[] args) throws IOException {
        BackendStandIn standIn = new BackendStandIn(new File(args.length > 0 ? args[0] : "stubs/backend"));
        standIn.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("K+ backend stand-in at " + standIn.getBaseUrl());
    }
}
