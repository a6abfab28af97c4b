// Stand-in for the OpenX ad server the TV app's banners and splash ad come from (its delivery calls), an HTTP
// server on 127.0.0.1 answering from stubs/openx/banners.json (banners by zone id):
//   /www/delivery/banner.php?zoneid=Z[&exclude=bannerid:1,bannerid:2][&context=C] -> the zone's next banner not
//     excluded, as JSON (bannerId, imageUrl, actionUrl, context for the next call, clickUrl), 404 when none is left;
//   /www/delivery/ajs.php?zoneid=Z... -> the same banner as the script the ad tags load (document.write of its image
//     with its link, the banner id added to document.MAX_used);
//   /www/delivery/ck.php?bannerid=B&zoneid=Z -> a banner's click link: 302 to the banner's actionUrl.
package stub.openx;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenXStubServer {
    private final HttpServer server;
    private final JsonObject zones;

    private OpenXStubServer(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = OpenXStubServer.class.getResourceAsStream("/openx/banners.json")) {
            zones = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Starts on a free port of 127.0.0.1. */
    public static OpenXStubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        OpenXStubServer stub = new OpenXStubServer(http);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    /** The server's address, as the app's "openx.url" setting takes it (no trailing '/'). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject banner = nextBanner(query.get("zoneid"), query.get("exclude"));
        if (path.equals("/www/delivery/banner.php")) {
            if (banner == null) send(exchange, 404, "application/json", "{}");
            else send(exchange, 200, "application/json", banner.toString());
        } else if (path.equals("/www/delivery/ck.php")) {
            click(exchange, query.get("zoneid"), query.get("bannerid"));
        } else if (path.equals("/www/delivery/ajs.php")) {
            send(exchange, 200, "text/javascript", banner == null ? "" : script(banner));
        } else {
            send(exchange, 404, "text/plain", "");
        }
    }

    /** A banner's click link: redirects to the banner's action link (302 with its Location), 404 for an unknown banner. */
    private void click(HttpExchange exchange, String zoneId, String bannerId) throws IOException {
        if (zoneId != null && zones.has(zoneId)) {
            for (JsonElement element : zones.getAsJsonArray(zoneId)) {
                JsonObject banner = element.getAsJsonObject();
                if (banner.get("bannerId").getAsString().equals(bannerId)) {
                    exchange.getResponseHeaders().set("Location", banner.get("actionUrl").getAsString());
                    send(exchange, 302, "text/plain", "");
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "");
    }

    /** The zone's first banner whose id the exclude list ("bannerid:7,bannerid:9") does not name. */
    private JsonObject nextBanner(String zoneId, String exclude) {
        if (zoneId == null || !zones.has(zoneId)) return null;
        List<String> excluded = exclude == null ? List.of() : Arrays.asList(exclude.split(","));
        JsonArray banners = zones.getAsJsonArray(zoneId);
        for (JsonElement element : banners) {
            JsonObject banner = element.getAsJsonObject().deepCopy();
            String id = banner.get("bannerId").getAsString();
            if (excluded.contains("bannerid:" + id)) continue;
            banner.addProperty("context", exclude == null ? "bannerid:" + id : exclude + ",bannerid:" + id);
            banner.addProperty("clickUrl", url() + "/www/delivery/ck.php?bannerid=" + id + "&zoneid=" + zoneId);
            return banner;
        }
        return null;
    }

    private static String script(JsonObject banner) {
        String id = banner.get("bannerId").getAsString();
        return "document.MAX_used += 'bannerid:" + id + ",';\n"
                + "document.write(\"<a href='" + banner.get("actionUrl").getAsString() + "'><img src='"
                + banner.get("imageUrl").getAsString() + "' /></a>\");\n";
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

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
