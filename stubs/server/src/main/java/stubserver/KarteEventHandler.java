/*
 * Stand-in for KARTE's event endpoint (part of the server stand-in): POST /karte/track takes the tracker's
 * gzipped JSON ({keys, app_info, events:[{event_name, values}]}) and records each event with its visitor;
 * GET /karte/events answers the recorded events as a JSON array, oldest first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

final class KarteEventHandler implements HttpHandler {

    private final JsonArray events = new JsonArray();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/karte/track")) {
                if (exchange.getRequestHeaders().getFirst("X-KARTE-App-Key") == null) {
                    answer(exchange, 401, "{\"error\":\"missing app key\"}");
                    return;
                }
                InputStream in = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                JsonObject body;
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    body = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonElement keys = body.get("keys");
                int count = 0;
                for (JsonElement e : body.getAsJsonArray("events")) {
                    JsonObject event = e.getAsJsonObject().deepCopy();
                    if (keys != null && keys.isJsonObject() && keys.getAsJsonObject().has("visitor_id")) {
                        event.add("visitor_id", keys.getAsJsonObject().get("visitor_id"));
                    }
                    synchronized (events) {
                        events.add(event);
                    }
                    count++;
                }
                answer(exchange, 200, "{\"success\":true,\"received\":" + count + "}");
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/karte/events")) {
                String json;
                synchronized (events) {
                    json = events.toString();
                }
                answer(exchange, 200, json);
            } else {
                answer(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
