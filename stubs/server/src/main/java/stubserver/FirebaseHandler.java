/*
 * Stand-in for the two Firebase servers the app's Remote Config fetch calls (part of the server stand-in), which
 * can't be had here: Firebase Installations' create call (POST /firebaseinstallations/v1/projects/{p}/installations,
 * gzipped JSON with the new installation's fid) answers the installation with a fresh refresh token and auth token;
 * Remote Config's fetch (POST /firebaseremoteconfig/v1/projects/{p}/namespaces/{n}:fetch) answers the entries of
 * content.json's remote_config. The test host sends the SDK's https calls to these two hosts here.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

final class FirebaseHandler {

    private final JsonObject remoteConfig;

    private FirebaseHandler() {
        remoteConfig = ContentApiHandler.readData().getAsJsonObject("remote_config");
    }

    static void register(HttpServer server) {
        FirebaseHandler handler = new FirebaseHandler();
        server.createContext("/firebaseinstallations/", handler::installation);
        server.createContext("/firebaseremoteconfig/", handler::fetch);
    }

    private void installation(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!exchange.getRequestMethod().equals("POST") || !path.matches("/firebaseinstallations/v1/projects/[^/]+/installations")) {
            answer(exchange, 404, new JsonObject());
            return;
        }
        JsonObject request;
        InputStream body = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) body = new GZIPInputStream(body);
        try (Reader reader = new InputStreamReader(body, StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String fid = request.get("fid").getAsString();
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        token.addProperty("expiresIn", "604800s");
        JsonObject installation = new JsonObject();
        installation.addProperty("name", path.substring("/firebaseinstallations/v1/".length()) + "/" + fid);
        installation.addProperty("fid", fid);
        installation.addProperty("refreshToken", UUID.randomUUID().toString());
        installation.add("authToken", token);
        answer(exchange, 200, installation);
    }

    private void fetch(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().endsWith(":fetch")) {
            answer(exchange, 404, new JsonObject());
            return;
        }
        JsonObject config = new JsonObject();
        config.add("entries", remoteConfig.deepCopy());
        config.addProperty("state", "UPDATE");
        config.addProperty("templateVersion", 1);
        answer(exchange, 200, config);
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
