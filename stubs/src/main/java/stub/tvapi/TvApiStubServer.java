// Stand-in for the TV app's backend, the "TV API" (not part of the repository): a small HTTP server on
// 127.0.0.1 that answers the calls the app makes (data.TvApiService) from the data files under stubs/tvapi/,
// computing each answer from the request (settings are those of the session's user). Calls other than well-known and system need a known session token
// ("Authorization: Bearer <token>", tokens in sessions.json), else they are answered 401.
// The parental PIN of each session (parental.json) is checked and changed here, locked for a while after too many wrong tries.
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
            if (!path.equals("well-known") && !path.equals("system") && !authorized(exchange)) {
                send(exchange, 401, "{\"message\":\"session expired\"}");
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
            case "devices": return accountDevices(token);
            default:
                if (path.startsWith("programs/")) return program(path.substring("programs/".length()));
                if (path.startsWith("media-url/")) return mediaUrl(path.substring("media-url/".length()));
                return null;
        }
    }

    /** The bouquet, or only the channels with a source of the given type. */
    private JsonElement channels(String sourceType) {
        JsonArray all = read("channels.json").getAsJsonArray();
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

    /** The programme with that locId; an empty object when there is none. */
    private JsonElement program(String locId) {
        for (JsonElement programme : read("programs.json").getAsJsonArray()) {
            if (locId.equals(programme.getAsJsonObject().get("locId").getAsString())) return programme;
        }
        return new JsonObject();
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
        return null;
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
}
