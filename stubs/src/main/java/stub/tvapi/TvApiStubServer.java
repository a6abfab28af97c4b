// Stand-in for the TV app's backend, the "TV API" (not part of the repository): a small HTTP server on
// 127.0.0.1 that answers the calls the app makes (data.TvApiService) from the data files under stubs/tvapi/,
// computing each answer from the request (settings are those of the session's user). Calls other than well-known and system need a known session token
// ("Authorization: Bearer <token>", tokens in sessions.json), else they are answered 401.
// The parental PIN of each session (parental.json) is checked and changed here, locked for a while after too many wrong tries.
// A session of backoff.json is answered 503 with its backoff (the seconds to wait before calling again).
package stub.tvapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TvApiStubServer {
    private final HttpServer server;
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, JsonArray> accountDevices = new HashMap<>();
    private final Map<String, JsonObject> stopMarkers = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> parentalPins = new HashMap<>();
    private final Map<String, Integer> wrongPins = new HashMap<>();
    private final Map<String, Long> lockedUntil = new HashMap<>();

    private TvApiStubServer(HttpServer server) {
        this.server = server;
        for (JsonElement token : read("sessions.json").getAsJsonArray()) sessions.add(token.getAsString());
    }

    /** Starts on a free port of 127.0.0.1. */
    public static TvApiStubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        TvApiStubServer stub = new TvApiStubServer(http);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    /** The base URL the app's "tvapi.url" setting takes, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("login")) {
                login(exchange);
                return;
            }
            if (path.startsWith("sms/") || path.startsWith("sso/")) {
                phoneAndSsoLogin(exchange, path);
                return;
            }
            if (!path.equals("well-known") && !path.equals("system") && !authorized(exchange)) {
                send(exchange, 401, "{\"message\":\"session expired\"}");
                return;
            }
            JsonElement backoff = read("backoff.json").getAsJsonObject().get(token(exchange));
            if (backoff != null) { // a session that must wait before calling again: 503 with the seconds to wait
                send(exchange, 503, "{\"Message\":\"sg.ui.error.backoff\",\"backoff\":" + backoff.getAsLong() + "}");
                return;
            }
            if (path.equals("members") || path.startsWith("members/")) {
                members(exchange, path, token(exchange));
                return;
            }
            if (path.startsWith("parental-pin")) {
                parentalPin(exchange, path, token(exchange));
                return;
            }
            JsonElement answer = "POST".equals(exchange.getRequestMethod())
                    ? post(path, query, token(exchange), JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)))
                    : answer(path, query, token(exchange));
            if (answer == null) send(exchange, 404, "{\"message\":\"unknown call " + path + "\"}");
            else send(exchange, 200, answer.toString());
        } catch (ApiError e) {
            send(exchange, e.code, e.body.toString());
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    private JsonElement answer(String path, Map<String, String> query, String token) {
        switch (path) {
            case "well-known": return read("well-known.json");
            case "system": return read("system.json");
            case "channels": return channels(query.get("type"));
            case "epg": return epg(query);
            case "lineup": return read("lineup.json");
            case "consent": return read("consent.json");
            case "settings": return read("settings.json").getAsJsonObject().get(token);
            case "search": return search(required(query, "query"), query.get("category"));
            case "devices": return accountDevices(token);
            default:
                if (path.startsWith("programs/")) return program(path.substring("programs/".length()));
                if (path.startsWith("media-url/")) return mediaUrl(path.substring("media-url/".length()));
                if (path.startsWith("binge-watch/")) return bingeWatch(path.substring("binge-watch/".length()));
                if (path.startsWith("assets/") && path.endsWith("/next")) return nextAssets(path.substring(7, path.length() - 5), query.get("playlist"));
                if (path.startsWith("assets/")) return asset(path.substring("assets/".length()));
                return null;
        }
    }

    /** The VOD assets and programmes whose title holds the query (any case), of the asked type (category) or all. */
    private JsonElement search(String term, String category) {
        String needle = term.toLowerCase(java.util.Locale.ROOT);
        JsonArray candidates = new JsonArray();
        for (JsonElement vod : read("vod.json").getAsJsonArray()) {
            JsonObject asset = new JsonObject();
            asset.addProperty("type", "VOD");
            asset.add("id", vod.getAsJsonObject().get("id"));
            asset.add("title", vod.getAsJsonObject().get("title"));
            asset.add("images", new JsonArray());
            asset.add("overlays", new JsonArray());
            asset.add("params", new JsonObject());
            candidates.add(asset);
        }
        for (Map.Entry<String, JsonElement> channel : read("epg.json").getAsJsonObject().entrySet()) {
            candidates.addAll(channel.getValue().getAsJsonArray());
        }
        JsonArray assets = new JsonArray();
        for (JsonElement candidate : candidates) {
            JsonObject asset = candidate.getAsJsonObject();
            boolean typeMatches = category == null || category.isEmpty() || category.equalsIgnoreCase(asset.get("type").getAsString());
            if (typeMatches && asset.get("title").getAsString().toLowerCase(java.util.Locale.ROOT).contains(needle)) assets.add(asset);
        }
        JsonObject result = new JsonObject();
        result.add("assets", assets);
        return result;
    }

    /** The bouquet, or only the channels with a source of the given type; each with its programme on air now (epg.json). */
    private JsonElement channels(String sourceType) {
        JsonArray all = read("channels.json").getAsJsonArray();
        String now = Instant.now().toString();
        for (JsonElement channel : all) {
            JsonObject info = channel.getAsJsonObject().getAsJsonObject("assetInfo");
            String id = info.get("id").getAsString();
            JsonArray onAir = epg(Map.of("start", now, "end", now, "channels", id)).getAsJsonObject().getAsJsonObject("epg").getAsJsonArray(id);
            if (onAir.size() > 0) info.getAsJsonObject("params").add("now", onAir.get(0));
        }
        if (sourceType == null) return all;
        JsonArray result = new JsonArray();
        for (JsonElement channel : all) {
            for (JsonElement source : channel.getAsJsonObject().getAsJsonArray("sources")) {
                if (sourceType.equals(source.getAsJsonObject().get("type").getAsString())) {
                    result.add(channel);
                    break;
                }
            }
        }
        return result;
    }

    /** The programmes of the asked channels that overlap [start, end). */
    private JsonElement epg(Map<String, String> query) {
        long start = Instant.parse(required(query, "start")).toEpochMilli();
        long end = Instant.parse(required(query, "end")).toEpochMilli();
        List<String> channelIds = Arrays.asList(required(query, "channels").split(","));
        JsonObject all = read("epg.json").getAsJsonObject();
        JsonObject epg = new JsonObject();
        for (String channelId : channelIds) {
            JsonArray programmes = new JsonArray();
            if (all.has(channelId)) {
                for (JsonElement programme : all.getAsJsonArray(channelId)) {
                    JsonObject params = programme.getAsJsonObject().getAsJsonObject("params");
                    long from = Instant.parse(params.get("start").getAsString()).toEpochMilli();
                    long to = Instant.parse(params.get("end").getAsString()).toEpochMilli();
                    if (from < end && to > start) programmes.add(programme);
                }
            }
            epg.add(channelId, programmes);
        }
        JsonObject answer = new JsonObject();
        answer.add("epg", epg);
        return answer;
    }

    /** The programme with that locId; null (404) when there is none. */
    private JsonElement program(String locId) {
        for (JsonElement programme : read("programs.json").getAsJsonArray()) {
            if (locId.equals(programme.getAsJsonObject().get("locId").getAsString())) return programme;
        }
        return null;
    }

    /**
     * POST login with {"pairingCode"} or {"username", "password"}: the account's session token
     * ({"token"}) when they match one in accounts.json, else 403. A login that names its "deviceId"
     * takes one of the account's device places: when all "maxDevices" are taken it is answered 409
     * with the devices, and a login that names one of them as "replaceDevice" takes its place.
     */
    private void login(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement element : read("accounts.json").getAsJsonArray()) {
            JsonObject account = element.getAsJsonObject();
            boolean byCode = body.has("pairingCode") && account.get("pairingCode").equals(body.get("pairingCode"));
            boolean byPassword = body.has("username") && account.get("username").equals(body.get("username"))
                    && account.get("password").equals(body.get("password"));
            if (byCode || byPassword) {
                if (body.has("deviceId") && !admitDevice(account, body)) {
                    JsonObject full = new JsonObject();
                    full.add("devices", devices(account));
                    full.add("currentDeviceId", body.get("deviceId"));
                    send(exchange, 409, full.toString());
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.add("token", account.get("token"));
                send(exchange, 200, answer.toString());
                return;
            }
        }
        send(exchange, 403, "{\"message\":\"wrong credentials\"}");
    }

    private synchronized boolean admitDevice(JsonObject account, JsonObject body) {
        JsonArray devices = devices(account);
        String deviceId = body.get("deviceId").getAsString();
        for (JsonElement device : devices) {
            if (device.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) return true;
        }
        if (body.has("replaceDevice")) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getAsJsonObject().get("deviceId").equals(body.get("replaceDevice"))) {
                    devices.remove(i);
                    break;
                }
            }
        }
        if (devices.size() >= account.get("maxDevices").getAsInt()) return false;
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", deviceId);
        device.addProperty("address", "127.0.0.1");
        device.addProperty("type", "AndroidPhone");
        device.addProperty("desc", deviceId);
        devices.add(device);
        return true;
    }

    /** The account's devices as this server's logins have left them. */
    private JsonArray devices(JsonObject account) {
        return accountDevices.computeIfAbsent(account.get("token").getAsString(), t -> account.getAsJsonArray("devices").deepCopy());
    }

    /** Calls that change data: the stop marker the player saves (kept per session token). */
    private JsonElement post(String path, Map<String, String> query, String token, JsonElement body) {
        if (!path.equals("stop-markers")) return null;
        JsonObject create = body.getAsJsonObject().getAsJsonObject("create");
        JsonObject marker = create.getAsJsonObject("marker").deepCopy();
        for (String extra : new String[] {"playlist", "startingPoint", "autoPlay", "subtitle", "audio"}) {
            if (query.containsKey(extra)) marker.addProperty(extra, query.get(extra));
        }
        stopMarkers.computeIfAbsent(token, t -> new JsonObject()).add(create.get("id").getAsString(), marker);
        JsonObject answer = new JsonObject();
        answer.add("created", marker);
        return answer;
    }

    /** The stop marker saved for an asset in a session, null when none was. */
    public JsonObject stopMarker(String token, String assetId) {
        JsonObject markers = stopMarkers.get(token);
        return markers == null ? null : markers.getAsJsonObject(assetId);
    }

    /**
     * The player's media URL of a VOD asset (vod.json), served from this server.
     */
    private JsonElement vodMediaUrl(String assetId) {
        for (JsonElement vod : read("vod.json").getAsJsonArray()) {
            JsonObject object = vod.getAsJsonObject();
            if (!assetId.equals(object.get("id").getAsString())) continue;
            JsonObject answer = new JsonObject();
            answer.addProperty("url", url() + object.get("stream").getAsString());
            answer.addProperty("mediaType", object.get("mediaType").getAsString());
            return answer;
        }
        return assetMediaUrl(assetId);
    }

    /**
     * The player's media URL of an asset of assets.json, served from this server; an asset without a deal on now
     * is refused (403) with the TV API's error (label, user code, level, message).
     */
    private JsonElement assetMediaUrl(String assetId) {
        JsonObject record = assetRecord(assetId);
        if (record == null) return null;
        boolean dealOn = false;
        for (JsonElement deal : record.getAsJsonObject("asset").getAsJsonArray("deals")) {
            JsonObject d = deal.getAsJsonObject();
            Instant now = Instant.now();
            dealOn |= !now.isBefore(Instant.parse(d.get("start").getAsString())) && now.isBefore(Instant.parse(d.get("end").getAsString()));
        }
        if (!dealOn) {
            JsonObject error = new JsonObject();
            error.addProperty("label", "sg.ui.error.not_entitled");
            error.addProperty("userCode", "403-" + assetId);
            error.addProperty("errorLevel", "error");
            error.addProperty("Message", "no deal of " + assetId + " is on now");
            throw new ApiError(403, error);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url() + record.get("stream").getAsString());
        answer.addProperty("mediaType", record.get("mediaType").getAsString());
        return answer;
    }

    /** The record of assets.json (the asset, its stream, where a binge-watch starts it) with that id, null when none. */
    private static JsonObject assetRecord(String assetId) {
        for (JsonElement record : read("assets.json").getAsJsonArray()) {
            if (assetId.equals(record.getAsJsonObject().getAsJsonObject("asset").get("id").getAsString())) return record.getAsJsonObject();
        }
        return null;
    }

    /** One asset of assets.json; null (404) for another id. */
    private static JsonElement asset(String assetId) {
        JsonObject record = assetRecord(assetId);
        return record == null ? null : record.get("asset");
    }

    /**
     * The episode that follows an episode in its series (the next episode number of the same series) with the cue
     * point it starts from; null (404) for the last episode or an asset of no series.
     */
    private static JsonElement bingeWatch(String assetId) {
        JsonObject record = assetRecord(assetId);
        JsonObject params = record == null ? null : record.getAsJsonObject("asset").getAsJsonObject("params");
        if (params == null || !params.has("seriesId")) return null;
        for (JsonElement element : read("assets.json").getAsJsonArray()) {
            JsonObject next = element.getAsJsonObject();
            JsonObject nextParams = next.getAsJsonObject("asset").getAsJsonObject("params");
            if (nextParams.has("seriesId") && nextParams.get("seriesId").equals(params.get("seriesId"))
                    && nextParams.get("seriesEpisode").getAsInt() == params.get("seriesEpisode").getAsInt() + 1) {
                JsonObject answer = new JsonObject();
                answer.add("asset", next.get("asset"));
                answer.add("cuePoint", next.get("cuePoint"));
                return answer;
            }
        }
        return null;
    }

    /** The assets listed after an asset in assets.json, as the list of the playlist asked for; null (404) for an unknown asset. */
    private static JsonElement nextAssets(String assetId, String playlist) {
        if (assetRecord(assetId) == null) return null;
        JsonArray assets = new JsonArray();
        boolean after = false;
        for (JsonElement record : read("assets.json").getAsJsonArray()) {
            JsonElement asset = record.getAsJsonObject().get("asset");
            if (after) assets.add(asset);
            after |= assetId.equals(asset.getAsJsonObject().get("id").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("nextAsset", assets.size() == 0 ? null : assets.get(0).getAsJsonObject().get("id").getAsString());
        answer.add("assets", assets);
        answer.addProperty("seriesGrouped", false);
        answer.addProperty("playlist", playlist);
        return answer;
    }

    /** A call the TV API refuses with an error answer of its own. */
    private static class ApiError extends RuntimeException {
        final int code;
        final JsonObject body;

        ApiError(int code, JsonObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    /**
     * The player's media URL of a channel: its stream on this server, by the channel's "ott" source (hls or dash);
     * null (404) for a channel without an ott source; other ids are looked up among the VOD assets.
     */
    private JsonElement mediaUrl(String assetId) {
        for (JsonElement channel : read("channels.json").getAsJsonArray()) {
            JsonObject object = channel.getAsJsonObject();
            if (!assetId.equals(object.getAsJsonObject("assetInfo").get("id").getAsString())) continue;
            for (JsonElement source : object.getAsJsonArray("sources")) {
                JsonObject s = source.getAsJsonObject();
                if (!"ott".equals(s.get("type").getAsString())) continue;
                String mediaType = s.get("params").getAsString();
                JsonObject answer = new JsonObject();
                answer.addProperty("url", url() + "streams/" + assetId + ("dash".equals(mediaType) ? ".mpd" : ".m3u8"));
                answer.addProperty("mediaType", mediaType);
                return answer;
            }
            return null;
        }
        return vodMediaUrl(assetId);
    }

    /** The devices of the account whose session token this is. */
    private synchronized JsonElement accountDevices(String token) {
        for (JsonElement element : read("accounts.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("token").getAsString().equals(token)) return devices(element.getAsJsonObject());
        }
        return new JsonArray();
    }

    /**
     * GET parental-pin: {"lockedSeconds"}. POST parental-pin/verify {"pin"} and parental-pin/change {"oldPin", "newPin"}:
     * 200 when the (old) PIN is the session's, 403 {"attemptsLeft"} when not; the wrong try that uses up "maxAttempts"
     * locks entries for "lockSeconds", during which every try is answered 429 {"lockedSeconds"}.
     */
    private synchronized void parentalPin(HttpExchange exchange, String path, String token) throws IOException {
        JsonObject config = read("parental.json").getAsJsonObject().getAsJsonObject(token);
        String pin = parentalPins.computeIfAbsent(token, t -> config.get("pin").getAsString());
        long now = System.currentTimeMillis();
        long locked = Math.max(0, lockedUntil.getOrDefault(token, 0L) - now);
        JsonObject answer = new JsonObject();
        answer.addProperty("lockedSeconds", (locked + 999) / 1000);
        if (path.equals("parental-pin")) {
            send(exchange, 200, answer.toString());
            return;
        }
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (locked > 0) {
            send(exchange, 429, answer.toString());
            return;
        }
        boolean change = path.equals("parental-pin/change");
        if (!change && !path.equals("parental-pin/verify")) {
            send(exchange, 404, "{\"message\":\"unknown call " + path + "\"}");
            return;
        }
        if (!pin.equals(body.get(change ? "oldPin" : "pin").getAsString())) {
            int wrong = wrongPins.merge(token, 1, Integer::sum);
            int left = config.get("maxAttempts").getAsInt() - wrong;
            if (left <= 0) {
                wrongPins.remove(token);
                lockedUntil.put(token, now + config.get("lockSeconds").getAsLong() * 1000);
                answer.addProperty("lockedSeconds", config.get("lockSeconds").getAsInt());
                send(exchange, 429, answer.toString());
            } else {
                answer.addProperty("attemptsLeft", left);
                send(exchange, 403, answer.toString());
            }
            return;
        }
        wrongPins.remove(token);
        if (change) parentalPins.put(token, body.get("newPin").getAsString());
        send(exchange, 200, answer.toString());
    }

    private boolean authorized(HttpExchange exchange) {
        return sessions.contains(token(exchange));
    }

    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) throw new IllegalArgumentException("missing " + name);
        return value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static JsonElement read(String file) {
        try (InputStream in = TvApiStubServer.class.getResourceAsStream("/tvapi/" + file)) {
            if (in == null) throw new IllegalStateException("no data file " + file);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in until the process is stopped, printing its URL. */
    public static void main(String[] args) throws IOException {
        System.out.println("TV API stand-in at " + start().url());
    }

    private final javax.crypto.SecretKey msisdnKey = newMsisdnKey();

    private static javax.crypto.SecretKey newMsisdnKey() {
        try {
            return javax.crypto.KeyGenerator.getInstance("AES").generateKey();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone number encrypted with this server's key (AES, Base64), and back. */
    private String msisdnCipher(String text, boolean encrypt) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE, msisdnKey);
            if (encrypt) return java.util.Base64.getUrlEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(java.util.Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The SMS and SSO logins (sms.json, sso.json): POST sms/send {"msisdn"} sends a known number its code and
     * answers the number encrypted ({"encryptedMsisdn"}), 404 for a number without an account; POST sms/challenge
     * {"msisdn": encrypted, "smsCode"} and POST sso/login {"ssoToken"} answer the account's session token, else
     * 403; GET sso/page is the SSO sign-in page, which ends on its redirect_uri with the token of the account.
     */
    private void phoneAndSsoLogin(HttpExchange exchange, String path) throws IOException {
        if (path.equals("sso/page")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String redirect = query.getOrDefault("redirect_uri", "");
            send(exchange, 200, "<html><body><form action=\"" + redirect + "\"><input name=\"token\"/><input type=\"submit\"/></form>"
                    + "<a href=\"" + redirect + "/close\">close</a></body></html>");
            return;
        }
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.equals("sso/login")) {
            for (JsonElement entry : read("sso.json").getAsJsonArray()) {
                if (entry.getAsJsonObject().get("ssoToken").equals(body.get("ssoToken"))) {
                    send(exchange, 200, "{\"token\":\"" + entry.getAsJsonObject().get("token").getAsString() + "\"}");
                    return;
                }
            }
            send(exchange, 403, "{\"message\":\"unknown sso token\"}");
            return;
        }
        boolean challenge = path.equals("sms/challenge");
        String msisdn = challenge ? msisdnCipher(body.get("msisdn").getAsString(), false) : body.get("msisdn").getAsString();
        for (JsonElement element : read("sms.json").getAsJsonArray()) {
            JsonObject phone = element.getAsJsonObject();
            if (!phone.get("msisdn").getAsString().equals(msisdn)) continue;
            if (!challenge) {
                send(exchange, 200, "{\"encryptedMsisdn\":\"" + msisdnCipher(msisdn, true) + "\"}");
            } else if (phone.get("smsCode").equals(body.get("smsCode"))) {
                send(exchange, 200, "{\"token\":\"" + phone.get("token").getAsString() + "\"}");
            } else {
                send(exchange, 403, "{\"message\":\"wrong code\"}");
            }
            return;
        }
        send(exchange, challenge ? 403 : 404, "{\"message\":\"unknown number\"}");
    }

    private final Map<String, JsonObject> accountMembers = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The account's members (profiles), from members.json by session token: GET members answers them with
     * "maxMembers"; POST members {"name", "kids"} adds one (409 when all places are taken), PUT members/{id}
     * {"name"} renames one (404 for another id); each answers the member.
     */
    private synchronized void members(HttpExchange exchange, String path, String token) throws IOException {
        JsonObject account = accountMembers.computeIfAbsent(token, t -> {
            JsonElement seeded = read("members.json").getAsJsonObject().get(t);
            return seeded != null ? seeded.getAsJsonObject().deepCopy() : new JsonObject();
        });
        if (!account.has("members")) {
            account.add("members", new JsonArray());
            account.addProperty("maxMembers", 1);
        }
        JsonArray members = account.getAsJsonArray("members");
        String method = exchange.getRequestMethod();
        if ("GET".equals(method)) {
            send(exchange, 200, account.toString());
            return;
        }
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if ("POST".equals(method)) {
            if (members.size() >= account.get("maxMembers").getAsInt()) {
                send(exchange, 409, "{\"message\":\"all member places are taken\"}");
                return;
            }
            JsonObject member = new JsonObject();
            member.addProperty("id", "member-" + (members.size() + 1));
            member.add("name", body.get("name"));
            member.add("label", null);
            member.addProperty("kids", body.has("kids") && body.get("kids").getAsBoolean());
            member.addProperty("icon", url() + "icons/member.png");
            members.add(member);
            send(exchange, 200, member.toString());
            return;
        }
        String id = path.substring("members/".length());
        for (JsonElement element : members) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                element.getAsJsonObject().add("name", body.get("name"));
                send(exchange, 200, element.toString());
                return;
            }
        }
        send(exchange, 404, "{\"message\":\"no member " + id + "\"}");
    }
}
