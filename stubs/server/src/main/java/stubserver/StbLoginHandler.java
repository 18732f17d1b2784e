/*
 * Stand-in for the app's device (set-top box) login server (part of the server stand-in): GET auth/check-status-block
 * (whether code entry is blocked), POST auth/verify-login-code (a code a device shows: answers that device) and
 * POST auth/login-stb (logs the device in with the user's id and password). The devices and their codes come from
 * "stb_devices" of the data file content.json, the users from its "users"; wrong codes are counted in memory and
 * block code entry after MAX_WRONG_CODES.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class StbLoginHandler implements HttpHandler {

    static final int MAX_WRONG_CODES = 5;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<JsonObject> devices = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final AtomicInteger wrongCodes = new AtomicInteger();

    public StbLoginHandler() {
        InputStream data = StbLoginHandler.class.getResourceAsStream("/stubserver/content.json");
        if (data == null) return;
        try (Reader reader = new InputStreamReader(data, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            copy(root.get("stb_devices"), devices);
            copy(root.get("users"), users);
        } catch (IOException e) {
            throw new IllegalStateException("content.json can't be read", e);
        }
    }

    /** Serves the three device-login paths (longer than LoginApiHandler's auth/, so they take precedence). */
    public static void register(HttpServer server) {
        StbLoginHandler handler = new StbLoginHandler();
        for (String path : new String[] {"/auth/check-status-block", "/auth/verify-login-code", "/auth/login-stb"}) {
            server.createContext(path, handler);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        JsonObject body;
        switch (exchange.getRequestURI().getPath()) {
            case "/auth/check-status-block": body = statusBlock(); break;
            case "/auth/verify-login-code": body = verifyCode(params.get("code")); break;
            default: body = loginStb(params); break;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean blocked() {
        return wrongCodes.get() >= MAX_WRONG_CODES;
    }

    private JsonObject statusBlock() {
        JsonObject data = new JsonObject();
        data.addProperty("is_blocked", blocked());
        data.add("expires_in", null);
        return answer(200, "", data);
    }

    // A known code answers its device; a wrong one counts towards the block; once blocked every code gets 401.
    private JsonObject verifyCode(String code) {
        if (blocked()) return answer(401, "code entry is blocked", null);
        JsonObject device = byField(devices, "code", code);
        if (device == null) {
            wrongCodes.incrementAndGet();
            return answer(400, "wrong code", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("device_id", device.get("device_id").getAsString());
        data.addProperty("device_name", device.get("device_name").getAsString());
        return answer(200, "", data);
    }

    // The credential is Base64 of "password:<user>:<password>"; the code and device id must name the same device.
    private JsonObject loginStb(Map<String, String> params) {
        JsonObject device = byField(devices, "code", params.get("code"));
        if (device == null || !device.get("device_id").getAsString().equals(params.get("device_id"))) {
            return answer(400, "unknown device", null);
        }
        String raw;
        try {
            raw = new String(Base64.getDecoder().decode(params.getOrDefault("user_credential", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return answer(401, "bad credential", null);
        }
        String[] parts = raw.split(":", 3);
        JsonObject user = parts.length == 3 && parts[0].equals("password") ? byField(users, "user_id", parts[1]) : null;
        if (user == null || !user.has("password") || !user.get("password").getAsString().equals(parts[2])) {
            return answer(401, "wrong user id or password", null);
        }
        JsonObject o = answer(200, "", null);
        o.addProperty("available", true);
        o.addProperty("user_id", user.get("user_id").getAsString());
        return o;
    }

    private static JsonObject answer(int status, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", status == 200 ? 1 : 0);
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("error_code", status == 200 ? null : String.valueOf(status));
        o.add("data", data);
        return o;
    }

    private static void copy(JsonElement list, List<JsonObject> into) {
        if (list == null) return;
        for (JsonElement e : list.getAsJsonArray()) into.add(e.getAsJsonObject().deepCopy());
    }

    private static JsonObject byField(List<JsonObject> list, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : list) {
            if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
