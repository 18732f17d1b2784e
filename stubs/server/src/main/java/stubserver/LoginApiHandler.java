/*
 * Stand-in for the app's login server (part of the server stand-in): POST auth/user (id/password, auth code,
 * bearer token), POST auth/token (a Play purchase: the store's receipt makes the user a member), POST auth/billing
 * (the member check) and the web login page the app's web view opens (mypage/app_login/auth, whose callback page
 * hands the app an auth code through getAuthCode()), and the plain pages and images the login and registration
 * screens open (info/, about/, hc/: a page titled by its path, a one-pixel PNG for .png), and the content's images (images/). Users come from the "users" of the data file content.json
 * (user_id, password, token, premium); users made by a purchase and the auth codes live in memory.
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
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoginApiHandler implements HttpHandler {

    /** The subscriptions the app sells (BillingRepository.ProductType ids). */
    private static final Set<String> PRODUCTS = Set.of(
            "bod_subsc_mon550_tax10", "bod_subsc_year5500_tax10", "dev_bod_subsc_mon500", "dev_bod_subsc_year5500",
            "dev_bod_subsc_year5000", "bod_subsc_mon500", "bod_subsc_year5500", "bod_subsc_year5000");

    /** A one-pixel PNG, the placeholder image of the pages. */
    private static final String PIXEL_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<JsonObject> users = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> authCodes = new ConcurrentHashMap<>();

    public LoginApiHandler() {
        InputStream data = LoginApiHandler.class.getResourceAsStream("/stubserver/content.json");
        if (data == null) return;
        try (Reader reader = new InputStreamReader(data, StandardCharsets.UTF_8)) {
            JsonElement list = JsonParser.parseReader(reader).getAsJsonObject().get("users");
            if (list != null) {
                for (JsonElement u : list.getAsJsonArray()) users.add(u.getAsJsonObject().deepCopy());
            }
        } catch (IOException e) {
            throw new IllegalStateException("content.json can't be read", e);
        }
    }

    /** Serves the web login pages; auth/* is AccountApiHandler's. */
    public static void register(HttpServer server) {
        LoginApiHandler handler = new LoginApiHandler();
        server.createContext("/mypage/app_login/", handler);
        for (String pages : new String[] {"/info/", "/about/", "/hc/", "/images/"}) server.createContext(pages, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/auth/user": json(exchange, authUser(params, authorization)); break;
                case "/auth/token": json(exchange, authToken(params)); break;
                case "/auth/billing": json(exchange, authBilling(authorization)); break;
                case "/mypage/app_login/auth": html(exchange, loginPage()); break;
                case "/mypage/app_login/nikkei_oauth_callback": html(exchange, callbackPage(params)); break;
                default:
                    if (path.endsWith(".png")) {
                        send(exchange, 200, "image/png", Base64.getDecoder().decode(PIXEL_PNG));
                    } else if (path.startsWith("/info/") || path.startsWith("/about/") || path.startsWith("/hc/")) {
                        html(exchange, "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>");
                    } else {
                        send(exchange, 404, "text/plain", "not found");
                    }
            }
        } finally {
            exchange.close();
        }
    }

    // auth/user: the credential is Base64 of "password:<user>:<password>"; else an auth code; else the bearer token.
    private JsonObject authUser(Map<String, String> params, String authorization) {
        if (params.containsKey("user_credential")) {
            String raw;
            try {
                raw = new String(Base64.getDecoder().decode(params.get("user_credential")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return answer(401, 0, "bad credential", null);
            }
            String[] parts = raw.split(":", 3);
            JsonObject user = parts.length == 3 && parts[0].equals("password") ? byPassword(parts[1], parts[2]) : null;
            return user == null ? answer(401, 0, "wrong user id or password", null) : answer(200, 1, "", user);
        }
        if (params.containsKey("auth_code")) {
            JsonObject user = authCodes.remove(params.get("auth_code"));
            return user == null ? answer(401, 0, "unknown auth code", null) : answer(200, 1, "", user);
        }
        JsonObject user = byToken(authorization);
        return user == null ? answer(401, 8, "not logged in", null) : answer(200, 1, "", user);
    }

    // auth/token: the store's receipt (the purchase's JSON) names a product the app sells and carries a token.
    private JsonObject authToken(Map<String, String> params) {
        JsonObject receipt;
        try {
            receipt = JsonParser.parseString(params.getOrDefault("receipt", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(400, 0, "bad receipt", null);
        }
        String token = receipt.has("purchaseToken") ? receipt.get("purchaseToken").getAsString() : "";
        String product = receipt.has("productId") ? receipt.get("productId").getAsString()
                : receipt.has("productIds") ? receipt.getAsJsonArray("productIds").get(0).getAsString() : "";
        boolean purchased = !receipt.has("purchaseState") || receipt.get("purchaseState").getAsInt() == 0;
        if (token.isEmpty() || params.getOrDefault("signature", "").isEmpty()) return answer(400, 0, "bad receipt", null);
        if (!PRODUCTS.contains(product) || !purchased) return answer(406, 1, "no such subscription", null);
        String userId = params.get("user_id");
        JsonObject user = userId == null ? null : byField("user_id", userId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", "inapp-" + UUID.randomUUID());
            user.addProperty("token", "token-" + UUID.randomUUID());
            users.add(user);
        }
        user.addProperty("premium", true);
        user.addProperty("purchase_token", token);
        return answer(200, 1, "", user);
    }

    // auth/billing: whether the bearer's user is a member.
    private JsonObject authBilling(String authorization) {
        JsonObject user = byToken(authorization);
        return user == null ? answer(401, 0, "not logged in", null) : answer(200, 1, "", user);
    }

    private String loginPage() {
        return "<html><body><form method=\"post\" action=\"nikkei_oauth_callback\">"
                + "<input id=\"user\" name=\"user\"><input id=\"password\" name=\"password\" type=\"password\">"
                + "<button id=\"submit\" type=\"submit\">Log in</button></form></body></html>";
    }

    // The app reads the code through getAuthCode() and sends it to auth/user; a wrong login gives null.
    private String callbackPage(Map<String, String> params) {
        JsonObject user = byPassword(params.getOrDefault("user", ""), params.getOrDefault("password", ""));
        String code = null;
        if (user != null) {
            code = UUID.randomUUID().toString();
            authCodes.put(code, user);
        }
        return "<html><head><script>function getAuthCode() { return " + (code == null ? "null" : "\"" + code + "\"")
                + "; }</script></head><body><button id=\"app_back_btn\">Back</button></body></html>";
    }

    private JsonObject answer(int status, int responseCode, String message, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", responseCode);
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("error_code", status == 200 ? null : String.valueOf(status));
        boolean premium = user != null && user.has("premium") && user.get("premium").getAsBoolean();
        o.addProperty("available", user != null);
        o.addProperty("user_id", user == null ? null : user.get("user_id").getAsString());
        if (user != null) {
            JsonObject info = new JsonObject();
            info.addProperty("premium_user", premium ? 1 : 0);
            info.addProperty("user_id", user.get("user_id").getAsString());
            info.addProperty("premium_down_flg", 0);
            info.addProperty("membership", premium ? "1" : "0");
            info.addProperty("auto_login", 1);
            info.addProperty("platform", "and");
            JsonObject data = new JsonObject();
            data.add("user_info", info);
            data.addProperty("jwt", user.get("token").getAsString());
            o.add("data", data);
        } else {
            o.add("data", null);
        }
        return o;
    }

    private JsonObject byPassword(String userId, String password) {
        JsonObject user = byField("user_id", userId);
        return user != null && user.has("password") && user.get("password").getAsString().equals(password) ? user : null;
    }

    private JsonObject byToken(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        return byField("token", authorization.substring("Bearer ".length()).trim());
    }

    private JsonObject byField(String field, String value) {
        for (JsonObject u : users) {
            if (u.has(field) && u.get(field).getAsString().equals(value)) return u;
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

    private void json(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
