/*
 * Stand-in for Cloud Firestore's document store (part of the server stand-in): POST /firestore/{collection} stores
 * the JSON object sent as a new document with a fresh id and answers {"id", "fields"}; GET /firestore/{collection}
 * lists that collection's documents in the order they were stored.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class FirestoreHandler implements HttpHandler {

    private final Map<String, JsonArray> collections = new LinkedHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String collection = exchange.getRequestURI().getPath().substring("/firestore/".length());
        if (collection.isEmpty() || collection.contains("/")) {
            answer(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonObject fields;
                try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    fields = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonObject document = new JsonObject();
                document.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 20));
                document.add("fields", fields);
                synchronized (collections) {
                    collections.computeIfAbsent(collection, c -> new JsonArray()).add(document);
                }
                answer(exchange, 200, document.toString());
            } else if ("GET".equals(exchange.getRequestMethod())) {
                String json;
                synchronized (collections) {
                    JsonArray documents = collections.get(collection);
                    json = documents == null ? "[]" : documents.toString();
                }
                answer(exchange, 200, json);
            } else {
                answer(exchange, 405, "{\"error\":\"method not allowed\"}");
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    /** Sends json as the answer with the HTTP status code (the server's JSON handlers share it). */
    static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
