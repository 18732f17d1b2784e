/*
 * Stand-in for KARTE's event endpoint (part of the server stand-in): POST /karte/track takes the tracker's
 * gzipped JSON ({keys, app_info, events:[{event_name, values}]}) and records each event with its visitor and app
 * info; GET /karte/events answers the recorded events as a JSON array, oldest first.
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
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Events pile up in one in-memory array for the server's life, guarded by its own lock. A request
 * without the app key header gets 401, a malformed body gets 400, and a good one answers with how
 * many events it took.
 */
final class KarteEventHandler implements HttpHandler {

    private final JsonArray events = new JsonArray();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/karte/track")) {
                if (exchange.getRequestHeaders().getFirst("X-KARTE-App-Key") == null) {
                    FirestoreHandler.answer(exchange, 401, "{\"error\":\"missing app key\"}");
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
                JsonElement appInfo = body.get("app_info");
                int count = 0;
                for (JsonElement e : body.getAsJsonArray("events")) {
                    JsonObject event = e.getAsJsonObject().deepCopy();
                    if (keys != null && keys.isJsonObject() && keys.getAsJsonObject().has("visitor_id")) {
                        event.add("visitor_id", keys.getAsJsonObject().get("visitor_id"));
                    }
                    if (appInfo != null) event.add("app_info", appInfo);
                    synchronized (events) {
                        events.add(event);
                    }
                    count++;
                }
                FirestoreHandler.answer(exchange, 200, "{\"success\":true,\"received\":" + count + "}");
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/karte/events")) {
                String json;
                synchronized (events) {
                    json = events.toString();
                }
                FirestoreHandler.answer(exchange, 200, json);
            } else {
                FirestoreHandler.answer(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            FirestoreHandler.answer(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }
}
