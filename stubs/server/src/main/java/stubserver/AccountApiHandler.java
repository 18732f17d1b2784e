/*
 * Stand-in for the app's account REST API (part of the server stand-in): answers every WebApiService endpoint
 * (auth/user login, auto-login and logout, auth/login-stb and auth/verify-login-code, auth/check-status-block,
 * auth/token and auth/billing, users/follow, users/follow/detail, favorite, history) for the users of the data
 * file content.json ("users": user_id, password). A login issues a session token (the answer's jwt, also set
 * as the cookie "session"); the per-user calls take it from that cookie or "Authorization: Bearer <token>".
 * A bad, missing or expired token answers status 406 in an answer that is otherwise good (response_code 1), the
 * answer the app shows its session-expired message for; a used or expired web-login auth code answers status 407,
 * which the app's login reads as session expired. Follows,
 * my list and history are kept per user in memory. Billing is never paid here: auth/token and auth/billing
 * refuse every purchase token they don't know (none is known unless a test registers one with POST
 * /_control/account/purchase: purchase_token, user_id). A live session token also opens ContentApiHandler's
 * download-url and premium episodes, and gives its pages' follow_flg (follows).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountApiHandler {

    /** How long an issued session token or web-login auth code stays valid. */
    static final long TOKEN_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;
    static final long CODE_LIFETIME_MILLIS = 5L * 60 * 1000;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonObject data;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /** token -> session; ContentApiHandler knows the logged-in users by it too (userOf). */
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** web-login auth code -> session waiting to be taken by auth/user */
    private final Map<String, Session> authCodes = new HashMap<>();
    /** STB login code -> the box's device id and name */
    private final Map<String, String[]> stbCodes = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JsonObject>> follows = new HashMap<>();
    private final Map<String, LinkedHashMap<Integer, String>> favorites = new HashMap<>();
    /** user -> watched episodes; ContentApiHandler adds to it when a logged-in user's app opens an episode (watched). */
    private static final Map<String, LinkedHashMap<Integer, String>> histories = new ConcurrentHashMap<>();
    /** purchase token -> the member it pays for; only a test's /_control/account/purchase adds one */
    private final Map<String, JsonObject> paidPurchases = new HashMap<>();

    private final class Session {
        final JsonObject user;
        final long expiresAt;

        Session(JsonObject user, long lifetime) {
            this.user = user;
            this.expiresAt = System.currentTimeMillis() + lifetime;
        }

        String userId() {
            return user.get("user_id").getAsString();
        }

        boolean inMyList(int episodeId) {
            synchronized (AccountApiHandler.this) {
                return favorites.getOrDefault(userId(), new LinkedHashMap<>()).containsKey(episodeId);
            }
        }

        boolean follows(String type, String id) {
            synchronized (AccountApiHandler.this) {
                return follows.getOrDefault(userId(), new LinkedHashMap<>()).containsKey(type + ":" + followedId(type, id));
            }
        }
    }

    public AccountApiHandler() {
        data = ContentApiHandler.readData();
    }

    /** The session of a token while it lives, else null. */
    private static Session live(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s != null && s.expiresAt > System.currentTimeMillis() ? s : null;
    }

    /** The user of a live session token, else the fallback (ContentApiHandler's own lookup). */
    static JsonObject userOf(String token, JsonObject fallback) {
        Session s = live(token);
        return s != null ? s.user : fallback;
    }

    /** Whether the episode is in the my list of the user of a live session token (ContentApiHandler's favorite_flg). */
    static boolean inMyList(String token, int episodeId) {
        Session s = live(token);
        return s != null && s.inMyList(episodeId);
    }

    /** The token of an "Authorization: Bearer <token>" header, else null. */
    static String bearer(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring("Bearer ".length()).trim() : null;
    }

    /** The session token of a request: its "Authorization: Bearer <token>", else its cookie "session" (ContentApiHandler's too). */
    static String token(com.sun.net.httpserver.Headers headers) {
        String found = bearer(headers.getFirst("Authorization"));
        String cookies = headers.getFirst("Cookie");
        if (found == null && cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session")) found = kv[1];
            }
        }
        return found;
    }

    /** Whether the user of a live session token follows the id of the type (ContentApiHandler's follow_flg). */
    static boolean follows(String token, String type, Object id) {
        Session s = live(token);
        return s != null && s.follows(type, String.valueOf(id));
    }

    /** Adds this handler's endpoints to the server. */
    public void register(HttpServer server) {
        for (String path : new String[] {"/auth/", "/users/follow", "/favorite", "/history", "/_control/account/"}) {
            server.createContext(path, this::handle);
        }
    }

    private static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final String token;
        final String host;

        Request(HttpExchange exchange) throws IOException {
            host = exchange.getRequestHeaders().getFirst("Host");
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            token = token(exchange.getRequestHeaders());
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String str(String key) {
            return params.get(key);
        }

        int num(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int http = 200;
        String cookie = null;
        try {
            Request r = new Request(exchange);
            synchronized (this) {
                answer = route(r);
            }
            if (answer == null) {
                http = 404;
                answer = new JsonObject();
                answer.addProperty("error", "no such endpoint: " + r.path);
            } else if (answer.has("_session")) {
                String token = answer.remove("_session").getAsString();
                cookie = token.isEmpty() ? "session=; Path=/; Max-Age=0" : "session=" + token + "; Path=/";
            }
        } catch (RuntimeException e) {
            http = 500;
            answer = new JsonObject();
            answer.addProperty("error", String.valueOf(e));
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (cookie != null) exchange.getResponseHeaders().add("Set-Cookie", cookie);
        exchange.sendResponseHeaders(http, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(Request r) {
        boolean post = r.method.equals("POST");
        switch (r.path) {
            case "/auth/user": return post ? authUser(r) : null;
            case "/mypage/app_login/auth": return post ? webLogin(r) : null;
            case "/auth/stb-code": return post ? stbCode(r) : null;
            case "/auth/verify-login-code": return post ? verifyLoginCode(r) : null;
            case "/auth/login-stb": return post ? loginStb(r) : null;
            case "/auth/check-status-block": return statusBlock(r);
            case "/auth/token": return post ? purchase(r) : null;
            case "/auth/billing": return post ? refused("no purchase") : null;
            case "/users/follow": return post ? follow(r) : null;
            case "/users/follow/detail": return followDetail(r);
            case "/favorite": return post ? postFavorite(r) : favorites(r);
            case "/history": return post ? null : history(r);
            case "/_control/account/expire": return post ? expire(r) : null;
            case "/_control/account/purchase": return post ? registerPurchase(r) : null;
            default: return null;
        }
    }

    // ---- envelopes

    private static JsonObject answer(int status, int responseCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", responseCode);
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("response_msg", message);
        o.add("error_code", null);
        o.addProperty("available", responseCode == 1);
        return o;
    }

    private static JsonObject ok() {
        return answer(200, 1, "OK");
    }

    /** No live session for the request's token: status 406 (the app then shows its session-expired message). */
    private static JsonObject sessionExpired() {
        JsonObject o = answer(406, 1, "session expired");
        o.addProperty("available", false);
        o.addProperty("error_code", "SESSION_EXPIRED");
        return o;
    }

    /** A used or expired web-login auth code: status 407, which the app's auth-code login maps to SessionExpiredError. */
    private static JsonObject authCodeExpired() {
        JsonObject o = answer(407, 0, "session expired");
        o.addProperty("error_code", "SESSION_EXPIRED");
        return o;
    }

    private static JsonObject refused(String message) {
        return answer(200, 0, message);
    }

    // ---- users and sessions

    private JsonObject user(String userId, String password) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("user_id").getAsString().equals(userId)
                    && (password == null || u.get("password").getAsString().equals(password))) return u;
        }
        return null;
    }

    /** The live session of the request's token, or null (unknown or expired token). */
    private Session session(Request r) {
        Session s = r.token == null ? null : sessions.get(r.token);
        if (s != null && s.expiresAt <= System.currentTimeMillis()) {
            sessions.remove(r.token);
            return null;
        }
        return s;
    }

    private String issue(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(user, TOKEN_LIFETIME_MILLIS));
        return token;
    }

    /** The "user:password" of a user_credential, Base64("password:<user>:<password>"); null if malformed. */
    private static String[] credential(String value) {
        if (value == null) return null;
        try {
            String raw = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            String[] parts = raw.split(":", 3);
            return parts.length == 3 && parts[0].equals("password") ? new String[] {parts[1], parts[2]} : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private JsonObject loggedIn(JsonObject user, String token) {
        boolean premium = user.has("premium") && user.get("premium").getAsBoolean();
        JsonObject info = new JsonObject();
        info.addProperty("premium_user", premium ? 1 : 0);
        info.addProperty("user_id", user.get("user_id").getAsString());
        info.addProperty("premium_down_flg", premium ? 1 : 0);
        info.addProperty("membership", user.has("membership") ? user.get("membership").getAsString() : premium ? "1" : "0");
        info.addProperty("auto_login", 1);
        info.addProperty("platform", "and");
        JsonObject d = new JsonObject();
        d.add("user_info", info);
        d.addProperty("jwt", token);
        JsonObject o = ok();
        o.addProperty("user_id", user.get("user_id").getAsString());
        o.add("data", d);
        o.addProperty("_session", token);
        return o;
    }

    /** auth/user: mode login (user_credential or auth_code), autologin (refreshes the token), logout. */
    private JsonObject authUser(Request r) {
        String mode = r.str("mode");
        if ("login".equals(mode) && r.str("auth_code") != null) {
            Session s = authCodes.remove(r.str("auth_code"));
            if (s == null || s.expiresAt <= System.currentTimeMillis()) return authCodeExpired();
            return loggedIn(s.user, issue(s.user));
        }
        if ("login".equals(mode)) {
            String[] c = credential(r.str("user_credential"));
            JsonObject user = c == null ? null : user(c[0], c[1]);
            if (user == null) return answer(401, 0, "wrong user id or password");
            return loggedIn(user, issue(user));
        }
        Session s = session(r);
        if ("autologin".equals(mode)) {
            if (s == null) return sessionExpired();
            sessions.remove(r.token);
            return loggedIn(s.user, issue(s.user));
        }
        if ("logout".equals(mode)) {
            if (s == null) return sessionExpired();
            sessions.remove(r.token);
            JsonObject o = ok();
            o.addProperty("_session", "");
            return o;
        }
        return answer(400, 0, "unknown mode " + mode);
    }

    /** The in-app web login page: user_id and password give a one-time auth code for auth/user. */
    private JsonObject webLogin(Request r) {
        String code = webLoginCode(r.str("user_id"), r.str("password"));
        if (code == null) return answer(401, 0, "wrong user id or password");
        JsonObject o = ok();
        o.addProperty("auth_code", code);
        return o;
    }

    /** A one-time auth code for auth/user when user_id and password are right (the login page's callback too). */
    synchronized String webLoginCode(String userId, String password) {
        JsonObject user = user(userId, password);
        if (user == null) return null;
        String code = UUID.randomUUID().toString().replace("-", "");
        authCodes.put(code, new Session(user, CODE_LIFETIME_MILLIS));
        return code;
    }

    /** What a set-top box calls to show a login code: device_id, device_name give an 8-digit code (the app takes 8). */
    private JsonObject stbCode(Request r) {
        String code;
        do {
            code = String.format("%08d", (int) (Math.random() * 100_000_000));
        } while (stbCodes.containsKey(code));
        stbCodes.put(code, new String[] {r.str("device_id"), r.str("device_name")});
        JsonObject o = ok();
        o.addProperty("code", code);
        return o;
    }

    private JsonObject verifyLoginCode(Request r) {
        String[] box = r.str("code") == null ? null : stbCodes.get(r.str("code"));
        if (box == null) return answer(200, 0, "unknown code");
        JsonObject d = new JsonObject();
        d.addProperty("code", r.str("code"));
        d.addProperty("device_id", box[0]);
        d.addProperty("device_name", box[1]);
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    /** The phone logs the box in: the user's credential, the box's device id and its code. */
    private JsonObject loginStb(Request r) {
        String[] c = credential(r.str("user_credential"));
        JsonObject user = c == null ? null : user(c[0], c[1]);
        if (user == null) return answer(401, 0, "wrong user id or password");
        String[] box = r.str("code") == null ? null : stbCodes.get(r.str("code"));
        if (box == null || !String.valueOf(box[0]).equals(r.str("device_id"))) return answer(200, 0, "unknown code");
        stbCodes.remove(r.str("code"));
        JsonObject o = loggedIn(user, issue(user));
        o.remove("_session");
        return o;
    }

    private JsonObject statusBlock(Request r) {
        Session s = session(r);
        // without a live session nothing is known to be blocked; the app reads data either way
        boolean blocked = s != null && s.user.has("blocked") && s.user.get("blocked").getAsBoolean();
        JsonObject d = new JsonObject();
        d.addProperty("is_blocked", blocked);
        d.add("expires_in", null);
        JsonObject o = s == null ? sessionExpired() : ok();
        o.add("data", d);
        return o;
    }

    /** auth/token: a receipt whose purchaseToken a test registered logs its member in; any other is refused. */
    private JsonObject purchase(Request r) {
        JsonObject member = null;
        try {
            String token = JsonParser.parseString(r.str("receipt")).getAsJsonObject().get("purchaseToken").getAsString();
            member = paidPurchases.get(token);
        } catch (RuntimeException e) {
            // not a store receipt
        }
        return member == null ? refused("unknown purchase token") : loggedIn(member, issue(member));
    }

    /** Tests only: purchase_token becomes a paid subscription of user_id (answered as a premium member). */
    private JsonObject registerPurchase(Request r) {
        JsonObject user = user(String.valueOf(r.str("user_id")), null);
        if (user == null) return answer(404, 0, "unknown user");
        JsonObject member = user.deepCopy();
        member.addProperty("premium", true);
        paidPurchases.put(r.str("purchase_token"), member);
        return ok();
    }

    /** Ends every session (tests: a token that has run out). */
    private JsonObject expire(Request r) {
        sessions.clear();
        authCodes.clear();
        return ok();
    }

    // ---- follows

    private JsonObject followed(String type, String id) {
        String title = null;
        String thumbnail = null;
        if (type.equals("caster")) {
            JsonObject c = record("casters", "caster_id", id);
            if (c != null) {
                title = c.get("name").getAsString();
                thumbnail = c.get("thumbnail").getAsString();
            }
        } else if (type.equals("serial")) {
            JsonObject s = record("serials", "serialize_id", id);
            if (s != null) {
                title = s.get("serialize_title").getAsString();
                thumbnail = s.get("thumbnail_url").getAsString();
            }
        } else if (type.equals("event")) {
            JsonObject e = record("events", "event_id", id);
            if (e != null) {
                title = e.get("event_title").getAsString();
                thumbnail = e.get("thumbnail_url").getAsString();
            }
        } else if (type.equals("special")) {
            JsonObject s = record("specials", "special_id", id);
            if (s != null) {
                title = s.get("special_title").getAsString();
                thumbnail = s.get("thumbnail_url").getAsString();
            }
        } else if (type.equals("program")) {
            JsonObject p = record("programs", "program_id", id);
            if (p != null) {
                title = p.get("program_name").getAsString();
                thumbnail = p.get("logo_url_list").getAsString();
            }
            // the premium list follows the premium record by its nms_premium_id, program 2's page by its program_id
            JsonObject premium = data.getAsJsonObject("premium");
            if (premium.get("nms_premium_id").getAsString().equals(id) || premium.get("program_id").getAsString().equals(id)) {
                title = premium.get("title").getAsString();
                thumbnail = premium.get("nms_premium_image_url").getAsString();
            }
        }
        if (title == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("id", id);
        o.addProperty("thumbnail", thumbnail);
        o.addProperty("mode", type);
        o.addProperty("follow_date", LocalDateTime.now().format(DATE));
        return o;
    }

    /**
     * The id a follow is kept under. The episode screen follows an event episode's event by the episode's program id:
     * that is the event of the program's first event episode (the data file's order); any other id is itself.
     */
    private String followedId(String type, String id) {
        if (!type.equals("event") || record("events", "event_id", id) != null) return id;
        for (JsonElement e : data.getAsJsonArray("episodes")) {
            JsonObject ep = e.getAsJsonObject();
            if (ep.get("program_id").getAsString().equals(id) && !ContentApiHandler.eventOf(ep).isEmpty()) return ContentApiHandler.eventOf(ep);
        }
        return id;
    }

    /** users/follow: mode follow or unfollow, type caster, serial, program, event or special, id. */
    private JsonObject follow(Request r) {
        Session s = session(r);
        if (s == null) return sessionExpired();
        String type = String.valueOf(r.str("type"));
        String id = followedId(type, String.valueOf(r.str("id")));
        LinkedHashMap<String, JsonObject> mine = follows.computeIfAbsent(s.userId(), k -> new LinkedHashMap<>());
        if ("unfollow".equals(r.str("mode"))) {
            if (mine.remove(type + ":" + id) == null) return answer(200, 0, "not followed");
            return ok();
        }
        if (!"follow".equals(r.str("mode"))) return answer(400, 0, "unknown mode " + r.str("mode"));
        JsonObject item = followed(type, id);
        if (item == null) return answer(200, 2, "no such " + type);
        mine.remove(type + ":" + id);
        mine.put(type + ":" + id, item);
        return ok();
    }

    /** users/follow/detail: the user's follows (newest first), with the newest episodes of what they follow. */
    private JsonObject followDetail(Request r) {
        Session s = session(r);
        if (s == null) return sessionExpired();
        List<JsonObject> mine = new ArrayList<>(follows.getOrDefault(s.userId(), new LinkedHashMap<>()).values());
        java.util.Collections.reverse(mine);
        String mode = r.str("mode");
        if (mode != null && !mode.equals("all")) mine.removeIf(f -> !f.get("mode").getAsString().equals(mode));
        int limit = r.num("episode_limit", 20);
        int page = r.num("page", 1);
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("episodes")) {
            JsonObject ep = e.getAsJsonObject();
            for (JsonObject f : mine) if (episodeOf(ep, f)) {
                episodes.add(ep);
                break;
            }
        }
        episodes.sort(java.util.Comparator.comparing((JsonObject e) ->
                e.get("broadcast_date").getAsString() + " " + e.get("broadcast_time").getAsString()));
        if (!"asc".equalsIgnoreCase(r.str("episode_sort"))) java.util.Collections.reverse(episodes);
        JsonObject o = paged(episodes, page, limit);
        JsonArray content = new JsonArray();
        for (JsonObject f : mine) content.add(f);
        o.add("content_data", content);
        return absolute(o, r);
    }

    /** Image paths become absolute URLs on this server, as the content API answers them. */
    private static JsonObject absolute(JsonObject o, Request r) {
        return JsonParser.parseString(o.toString().replace("\"/images/", "\"http://" + r.host + "/images/")).getAsJsonObject();
    }

    private boolean episodeOf(JsonObject episode, JsonObject follow) {
        String id = follow.get("id").getAsString();
        switch (follow.get("mode").getAsString()) {
            case "program": return episode.get("program_id").getAsString().equals(id);
            case "event": return ContentApiHandler.eventOf(episode).equals(id);
            case "special": return episode.has("special_id") && episode.get("special_id").getAsString().equals(id);
            case "serial": {
                JsonObject s = record("serials", "serialize_id", id);
                return s != null && episode.get("corner_id").getAsString().equals(s.get("corner_id").getAsString());
            }
            case "caster": {
                JsonObject c = record("casters", "caster_id", id);
                if (c == null || !c.has("program_id")) return false;
                for (JsonElement p : c.getAsJsonArray("program_id")) {
                    if (p.getAsString().equals(episode.get("program_id").getAsString())) return true;
                }
                return false;
            }
            default: return false;
        }
    }

    // ---- my list and history

    /** favorite: mode regist or delete an episode_id, or all (empties the list). */
    private JsonObject postFavorite(Request r) {
        Session s = session(r);
        if (s == null) return sessionExpired();
        LinkedHashMap<Integer, String> mine = favorites.computeIfAbsent(s.userId(), k -> new LinkedHashMap<>());
        int id = r.num("episode_id", 0);
        switch (String.valueOf(r.str("mode"))) {
            case "regist":
                if (record("episodes", "episode_id", String.valueOf(id)) == null) return answer(200, 2, "no such episode");
                mine.remove(id);
                mine.put(id, LocalDateTime.now().format(DATE));
                return ok();
            case "delete":
                return mine.remove(id) == null ? answer(200, 0, "not in my list") : ok();
            case "all":
                mine.clear();
                return ok();
            default:
                return answer(400, 0, "unknown mode " + r.str("mode"));
        }
    }

    private JsonObject favorites(Request r) {
        Session s = session(r);
        if (s == null) return sessionExpired();
        return absolute(listed(favorites.getOrDefault(s.userId(), new LinkedHashMap<>()), r, "favorite_flg"), r);
    }

    /**
     * The app posts no history: the server keeps it from the episode detail the player asks for with the session
     * token (ContentApiHandler, when the episode can be played). No live session, nothing is kept.
     */
    static void watched(String token, int episodeId) {
        Session s = live(token);
        if (s == null) return;
        LinkedHashMap<Integer, String> mine = histories.computeIfAbsent(s.userId(), k -> new LinkedHashMap<>());
        synchronized (mine) {
            mine.remove(episodeId);
            mine.put(episodeId, LocalDateTime.now().format(DATE));
        }
    }

    /** history: what the user watched (episode_id), newest first. */
    private JsonObject history(Request r) {
        Session s = session(r);
        if (s == null) return sessionExpired();
        LinkedHashMap<Integer, String> mine = histories.getOrDefault(s.userId(), new LinkedHashMap<>());
        synchronized (mine) {
            return absolute(listed(mine, r, null), r);
        }
    }

    /** The user's episodes in the order they were added (sort desc: newest first), paged. */
    private JsonObject listed(LinkedHashMap<Integer, String> ids, Request r, String flag) {
        List<JsonObject> episodes = new ArrayList<>();
        for (Map.Entry<Integer, String> e : ids.entrySet()) {
            JsonObject ep = record("episodes", "episode_id", String.valueOf(e.getKey()));
            if (ep == null) continue;
            ep = ep.deepCopy();
            ep.addProperty("added_date", e.getValue());
            if (flag != null) ep.addProperty(flag, 1);
            episodes.add(ep);
        }
        if (!"asc".equalsIgnoreCase(r.str("sort"))) java.util.Collections.reverse(episodes);
        return paged(episodes, r.num("page", 1), r.num("limit", 20));
    }

    // ---- records

    private JsonObject record(String name, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** An episode as the app reads it: the data file's defaults, the record, its thumbnail and its program's name. */
    private JsonObject episode(JsonObject record) {
        JsonObject e = data.getAsJsonObject("episode_defaults").deepCopy();
        for (Map.Entry<String, JsonElement> f : record.entrySet()) e.add(f.getKey(), f.getValue());
        e.addProperty("thumbnail_url", "/images/episode-" + record.get("episode_id").getAsString() + ".png");
        JsonObject program = record("programs", "program_id", record.get("program_id").getAsString());
        if (program != null) e.addProperty("program_name", program.get("program_name").getAsString());
        return e;
    }

    private JsonObject paged(List<JsonObject> all, int page, int limit) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * limit);
        JsonArray items = new JsonArray();
        for (int i = from; limit > 0 && i < Math.min(all.size(), from + limit); i++) items.add(episode(all.get(i)));
        JsonObject o = ok();
        o.addProperty("total_count", all.size());
        o.addProperty("limit", limit);
        o.addProperty("page", Math.max(page, 1));
        o.add("data", items);
        return o;
    }
}
