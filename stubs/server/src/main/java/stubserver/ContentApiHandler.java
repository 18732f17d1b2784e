/*
 * Stand-in for the app's content REST API (part of the server stand-in): answers every ApiService endpoint the
 * app's ContentRepository calls, computed from the data file content.json and the request (paging, sorting,
 * search, id and date filters, errors). Errors follow the app's server: an unknown id answers response_code 2,
 * the maintenance switch (POST /_control/maintenance?on=true|false) answers response_code 99999 with the
 * maintenance message (6 on the detail endpoints), POST /_control/failure?status=500 makes every answer fail with that
 * HTTP status, the stream's too (status=0 ends it), download-url wants a known user's "Bearer <token>". POST /_control/admin-action
 * takes an admin's action on a live chat (see chatAction).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class ContentApiHandler implements HttpHandler {

    private static final DateTimeFormatter LIVE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter REQUEST_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    private final JsonObject data;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<JsonObject> comments = new ArrayList<>();
    private volatile boolean maintenance;
    /** Told of each comment posted through chat/comment (the GraphQL subscriptions deliver it). */
    volatile java.util.function.Consumer<JsonObject> commentListener;
    /** Told of each action taken on a chat (the GraphQL admin action subscriptions deliver it). */
    volatile java.util.function.Consumer<JsonObject> adminListener;
    /** The chat name each user registered through chat/user/create. */
    private final Map<String, String> chatNames = new java.util.concurrent.ConcurrentHashMap<>();
    /** Users whose comments a BAN_USER action hides. */
    private final java.util.Set<String> bannedUsers = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private volatile int failureStatus;

    /** The failure switch's HTTP status, 0 while it is off (StreamHandler fails with it too). */
    int failureStatus() {
        return failureStatus;
    }
    private final LocalDateTime started = LocalDateTime.now().withSecond(0).withNano(0);

    /** The data file content.json, read anew (each handler of the server keeps its own copy). */
    static JsonObject readData() {
        try (Reader reader = new InputStreamReader(
                ContentApiHandler.class.getResourceAsStream("/stubserver/content.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("content.json can't be read", e);
        }
    }

    public ContentApiHandler() {
        data = readData();
        for (JsonElement c : data.getAsJsonArray("chat_comments")) {
            comments.add(c.getAsJsonObject().deepCopy());
        }
    }

    /** The request: its path and its query and form parameters. */
    private static class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final String authorization;
        /** The session token (bearer or session cookie), else null. */
        final String token;

        Request() {
            method = "GET";
            path = "";
            authorization = null;
            token = null;
        }

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                try (InputStream in = exchange.getRequestBody()) {
                    parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            token = AccountApiHandler.token(exchange.getRequestHeaders());
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(key, value);
            }
        }

        String str(String key) {
            return params.get(key);
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        int num(String key, int fallback) {
            String v = params.get(key);
            if (v == null || v.isEmpty()) return fallback;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int http = 200;
        try {
            Request r = new Request(exchange);
            answer = route(r, exchange);
            if (failureStatus != 0 && !r.path.startsWith("/_control/")) {
                http = failureStatus;
                answer = new JsonObject();
                answer.addProperty("error", "server failure");
            }
            if (answer == null) {
                http = 404;
                answer = new JsonObject();
                answer.addProperty("error", "no such endpoint: " + r.path);
            }
        } catch (RuntimeException e) {
            http = 500;
            answer = new JsonObject();
            answer.addProperty("error", String.valueOf(e));
        }
        // Image paths in the data file become absolute URLs on this server, as the real server's are.
        // So do the live streams' paths (a live episode's movie_url, /live/<id>/index.m3u8) and the specials' pages.
        String host = "\"http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body = gson.toJson(answer).replace("\"/images/", host + "/images/").replace("\"/live/", host + "/live/")
                .replace("\"/specials/", host + "/specials/").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(http, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(Request r, HttpExchange exchange) {
        String p = r.path.replaceAll("/+$", "");
        String[] seg = p.substring(1).split("/");
        if (p.equals("/_control/maintenance") && r.method.equals("POST")) {
            maintenance = Boolean.parseBoolean(r.str("on"));
            JsonObject o = new JsonObject();
            o.addProperty("maintenance", maintenance);
            return o;
        }
        if (p.equals("/_control/failure") && r.method.equals("POST")) {
            failureStatus = r.num("status", 0);
            JsonObject o = new JsonObject();
            o.addProperty("failure", failureStatus);
            return o;
        }
        switch (p) {
            case "/cache/top-page": return r.has("page") ? topCarousel(r) : topPage(r);
            case "/menu/global": return listEnvelope(array("menus"), 1, 100);
            case "/caster": return casters(r);
            case "/search": return search(r);
            case "/episode/rank": return ranking();
            case "/episode": return episodeList(r);
            case "/download-flag": return downloadFlag(r);
            case "/download-url": return downloadUrl(r, exchange);
            case "/notifications/new-live": return liveList(r, true);
            case "/program/new-live-program-master": return liveList(r, false);
            case "/chat/info": return chatInfo(r);
            case "/chat/user/create": return chatUser(r);
            case "/chat/comment": return chatComment(r);
            case "/chat/action": return chatAction(r);
            case "/_control/admin-action": return chatAction(r);
            case "/special/detail": return specialDetail(r);
            case "/special/directory": return specials(r);
            case "/serialize/directory": return serials(r);
            case "/serialize/detail": return serialDetail(r);
            case "/mosate/banners": return mosateBanners();
            case "/program/carousel-episode": return programCarousels(r);
            case "/carousel/for-episode-detail": return detailCarousels();
            case "/feature": return feature(r);
            case "/notification": return notices();
            case "/episode/latest-news": return latestNews(r);
            case "/rich-pick-up": return pickups();
            case "/episode/latest-news/detail": return newsDetail(r);
            case "/caster/app/reading-page": return articles(r);
            case "/spom": return listEnvelope(array("banners"), 1, 100);
            case "/event": return events(r);
            case "/event/detail": return eventDetail(r);
            case "/program": return programGroups(r);
            case "/program/program-master": return programMaster();
            case "/mosate-premium": return premiumList(r);
            case "/new-episode-list": return premiumPage(r);
            default: break;
        }
        if (seg.length == 2 && seg[0].equals("caster")) return casterDetail(r, Integer.parseInt(seg[1]));
        if (seg.length == 2 && seg[0].equals("episode")) return episodeDetail(r, Integer.parseInt(seg[1]), exchange);
        if (seg.length == 2 && seg[0].equals("carousel")) return carouselDetail(r, Integer.parseInt(seg[1]));
        if (seg.length == 2 && seg[0].equals("reading-page")) return articleDetail(seg[1]);
        if (seg.length == 3 && seg[0].equals("program") && seg[1].equals("new-live-video")) {
            return liveDetail(r, Integer.parseInt(seg[2]));
        }
        return null;
    }

    // ---- records of the data file

    private JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name)) {
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String strOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** An episode with every field the app reads: the data file's defaults, the record, its program's names. */
    private JsonObject episode(JsonObject record) {
        JsonObject e = data.getAsJsonObject("episode_defaults").deepCopy();
        for (Map.Entry<String, JsonElement> f : record.entrySet()) e.add(f.getKey(), f.getValue());
        int id = intOf(record, "episode_id");
        JsonObject program = find("programs", "program_id", String.valueOf(intOf(record, "program_id")));
        if (program != null) {
            e.addProperty("program_name", strOf(program, "program_name"));
            e.addProperty("program_folder", strOf(program, "program_folder"));
            for (String logo : new String[] {"logo_url_main", "logo_url_list", "logo_url_banner", "logo_url_detail"}) {
                e.addProperty(logo, strOf(program, logo));
            }
            JsonObject info = new JsonObject();
            info.addProperty("program_id", intOf(program, "program_id"));
            info.addProperty("program_name", strOf(program, "program_name"));
            e.add("program_info", info);
        }
        JsonObject corner = find("corners", "corner_id", String.valueOf(intOf(record, "corner_id")));
        if (corner != null) e.addProperty("corner_folder", strOf(corner, "corner_name"));
        e.addProperty("header", strOf(record, "episode_name"));
        e.addProperty("thumbnail_url", "/images/episode-" + id + ".png");
        e.addProperty("webpage_url", "/episode/" + id);
        e.addProperty("url", "/episode/" + id);
        // neighbours in the same corner, by broadcast time
        List<JsonObject> corner_episodes = episodes(x -> intOf(x, "corner_id") == intOf(record, "corner_id"), "asc");
        for (int i = 0; i < corner_episodes.size(); i++) {
            if (intOf(corner_episodes.get(i), "episode_id") != id) continue;
            if (i > 0) e.addProperty("prev_episode_id", intOf(corner_episodes.get(i - 1), "episode_id"));
            if (i + 1 < corner_episodes.size()) e.addProperty("next_episode_id", intOf(corner_episodes.get(i + 1), "episode_id"));
        }
        return e;
    }

    private JsonObject episodeRecord(int id) {
        return find("episodes", "episode_id", String.valueOf(id));
    }

    private static String when(JsonObject e) {
        return strOf(e, "broadcast_date") + " " + strOf(e, "broadcast_time");
    }

    /** Episode records matching the filter, sorted by broadcast time ("asc", else newest first). */
    private List<JsonObject> episodes(Predicate<JsonObject> filter, String sort) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : list("episodes")) if (filter.test(e)) out.add(e);
        Comparator<JsonObject> byTime = Comparator.comparing(ContentApiHandler::when)
                .thenComparing(e -> intOf(e, "episode_id"));
        out.sort("asc".equalsIgnoreCase(sort) ? byTime : byTime.reversed());
        return out;
    }

    private JsonArray expand(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) out.add(episode(r));
        return out;
    }

    private JsonArray episodesById(JsonObject holder, int limit) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement id : holder.getAsJsonArray("episode_ids")) {
            JsonObject r = episodeRecord(id.getAsInt());
            if (r != null) records.add(r);
        }
        return expand(records.subList(0, Math.min(limit, records.size())));
    }

    // ---- envelopes, paging

    private static <T> List<T> page(List<T> all, int page, int limit) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * limit);
        if (limit <= 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", maintenance ? 99999 : 1);
        o.addProperty("status", 200);
        o.addProperty("message", maintenance ? strOf(data, "maintenance_message") : null);
        o.addProperty("response_msg", maintenance ? strOf(data, "maintenance_message") : "success");
        o.addProperty("request_id", UUID.randomUUID().toString());
        return o;
    }

    /** An answer for a detail endpoint: response_code 6 in maintenance. */
    private JsonObject okDetail() {
        JsonObject o = ok();
        if (maintenance) o.addProperty("response_code", 6);
        return o;
    }

    private JsonObject notFound(String what) {
        JsonObject o = ok();
        o.addProperty("response_code", 2);
        o.addProperty("status", 404);
        o.addProperty("response_msg", what + " not found");
        o.addProperty("error_code", "E404");
        o.addProperty("available", false);
        o.addProperty("total_count", 0);
        o.addProperty("limit", 0);
        o.addProperty("page", 1);
        return o;
    }

    private JsonObject paged(JsonObject o, int total, int page, int limit) {
        o.addProperty("total_count", total);
        o.addProperty("total", total);
        o.addProperty("limit", limit);
        o.addProperty("page", Math.max(page, 1));
        return o;
    }

    private JsonObject listEnvelope(JsonArray items, int page, int limit) {
        List<JsonElement> all = new ArrayList<>();
        items.forEach(all::add);
        JsonArray out = new JsonArray();
        page(all, page, limit).forEach(out::add);
        JsonObject o = paged(ok(), all.size(), page, limit);
        o.add("content_data", JsonNull.INSTANCE);
        o.add("data", out);
        return o;
    }

    private JsonObject episodePage(JsonObject o, List<JsonObject> records, Request r, int defaultLimit) {
        int pageNo = r.num("page", 1);
        int limit = r.num("limit", defaultLimit);
        paged(o, records.size(), pageNo, limit);
        o.add("data", expand(page(records, pageNo, limit)));
        return o;
    }

    // ---- top page and carousels

    private JsonObject carouselData(JsonObject c, int episodeLimit) {
        JsonObject detail = new JsonObject();
        for (Map.Entry<String, JsonElement> f : c.entrySet()) {
            if (!f.getKey().equals("episode_ids") && !f.getValue().isJsonArray()) detail.add(f.getKey(), f.getValue());
        }
        JsonObject d = new JsonObject();
        d.add("carousel_detail", detail);
        d.add("episode_list", episodesById(c, episodeLimit));
        return d;
    }

    private JsonObject premiumInfo() {
        JsonObject premium = data.getAsJsonObject("premium");
        JsonObject info = new JsonObject();
        info.addProperty("nms_premium_id", intOf(premium, "nms_premium_id"));
        info.addProperty("nms_premium_url", strOf(premium, "nms_premium_url"));
        return info;
    }

    private JsonObject topCarousel(Request r) {
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : list("carousels")) if (c.has("top")) top.add(c);
        top.sort(Comparator.comparingInt(c -> intOf(c, "display_order")));
        int pageNo = r.num("page", 1);
        int limit = r.num("limit", 5);
        JsonArray out = new JsonArray();
        for (JsonObject c : page(top, pageNo, limit)) out.add(carouselData(c, 10));
        JsonObject o = paged(ok(), top.size(), pageNo, limit);
        o.add("premium_info", premiumInfo());
        o.add("data", out);
        return o;
    }

    private JsonObject detailCarousels() {
        JsonArray out = new JsonArray();
        for (JsonObject c : list("carousels")) if (c.has("episode_detail")) out.add(carouselData(c, 10));
        JsonObject o = paged(ok(), out.size(), 1, out.size());
        o.add("premium_info", premiumInfo());
        o.add("data", out);
        return o;
    }

    private JsonObject carouselDetail(Request r, int id) {
        JsonObject c = find("carousels", "carousel_id", String.valueOf(id));
        return carouselPage(r, c);
    }

    private JsonObject feature(Request r) {
        JsonObject f = find("features", "feature_id", String.valueOf(r.num("id", 0)));
        return carouselPage(r, f);
    }

    private JsonObject carouselPage(Request r, JsonObject c) {
        if (c == null) {
            JsonObject o = notFound("carousel");
            o.addProperty("status", 1000);
            o.add("data", JsonNull.INSTANCE);
            return o;
        }
        int pageNo = r.num("page", 1);
        int limit = r.num("limit", 20);
        JsonArray all = episodesById(c, Integer.MAX_VALUE);
        JsonObject d = carouselData(c, 0);
        List<JsonElement> items = new ArrayList<>();
        all.forEach(items::add);
        JsonArray pageItems = new JsonArray();
        page(items, pageNo, limit).forEach(pageItems::add);
        d.add("episode_list", pageItems);
        JsonObject o = paged(ok(), items.size(), pageNo, limit);
        o.add("data", d);
        return o;
    }

    private JsonObject topPage(Request r) {
        Request none = new Request();
        JsonObject d = new JsonObject();
        JsonObject premium = premiumInfo();
        d.add("nms_premium_id", premium.get("nms_premium_id"));
        d.add("nms_premium_url", premium.get("nms_premium_url"));
        d.add("notification_live", liveList(none, true));
        d.add("event", events(none));
        d.add("special_directory", specials(none));
        d.add("latest_news", latestNews(none));
        JsonObject latest = paged(ok(), 0, 1, 10);
        List<JsonObject> all = episodes(e -> true, "desc");
        latest.add("data", expand(page(all, 1, 10)));
        d.add("latest_program", latest);
        d.add("serialize_directory", serials(none));
        d.add("rich_pick_up", pickups());
        JsonObject original = paged(ok(), 0, 1, 10);
        original.add("data", expand(page(episodes(e -> intOf(e, "program_id") == 104, "desc"), 1, 10)));
        d.add("original_program", original);
        d.addProperty("update_time", started.format(LIVE_TIME));
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    // ---- episodes

    /** follow_flg: 1 where the asking session's user follows the id (type program, serial, caster, event or special), else 0. */
    private static int followFlag(Request r, String type, Object id) {
        return AccountApiHandler.follows(r.token, type, id) ? 1 : 0;
    }

    private JsonObject programContent(JsonObject program, Request r) {
        JsonObject c = new JsonObject();
        c.addProperty("title", strOf(program, "program_name"));
        c.addProperty("header", strOf(program, "header"));
        c.addProperty("thumbnail_url", strOf(program, "logo_url_detail"));
        c.addProperty("banner_thumbnail_url", strOf(program, "logo_url_banner"));
        c.addProperty("spom_url", strOf(program, "program_url"));
        c.addProperty("rich_template_flg", 0);
        c.addProperty("follow_flg", followFlag(r, "program", intOf(program, "program_id")));
        c.addProperty("view_type", intOf(program, "program_type"));
        c.addProperty("event_flag", 0);
        return c;
    }

    private JsonObject episodeList(Request r) {
        String sort = r.str("sort");
        if (r.has("episode_id")) {
            // the line-up: a corner's episodes of one broadcast day (the given episode's day when none is given)
            int cornerId = r.num("corner_id", 0);
            String date = r.str("broadcast_date");
            if ((date == null || date.isEmpty()) && r.num("episode_id", 0) > 0) {
                JsonObject current = episodeRecord(r.num("episode_id", 0));
                if (current == null) return notFound("episode");
                date = strOf(current, "broadcast_date");
                if (cornerId == 0) cornerId = intOf(current, "corner_id");
            }
            final int corner = cornerId;
            final String day = date == null ? "" : date;
            List<JsonObject> records = episodes(e -> (corner == 0 || intOf(e, "corner_id") == corner)
                    && (day.isEmpty() || strOf(e, "broadcast_date").equals(day)), sort);
            JsonObject o = ok();
            o.add("content_data", JsonNull.INSTANCE);
            return episodePage(o, records, r, 20);
        }
        if (r.has("program_id") || r.has("corner_id")) {
            boolean byProgram = r.has("program_id");
            int id = r.num(byProgram ? "program_id" : "corner_id", 0);
            JsonObject program;
            if (byProgram) {
                program = find("programs", "program_id", String.valueOf(id));
            } else {
                JsonObject corner = find("corners", "corner_id", String.valueOf(id));
                program = corner == null ? null : find("programs", "program_id", String.valueOf(intOf(corner, "program_id")));
            }
            if (program == null) return notFound(byProgram ? "program" : "corner");
            List<JsonObject> records = episodes(e -> intOf(e, byProgram ? "program_id" : "corner_id") == id, sort);
            JsonObject o = ok();
            o.add("content_data", programContent(program, r));
            o.addProperty("sortAvailable", true);
            return episodePage(o, records, r, 20);
        }
        // the premium list's special section (its See all): the premium episodes, as the list has them
        if ("premium_special_event".equals(r.str("mode"))) {
            return episodePage(ok(), premiumSpecials(), r, 10);
        }
        // the event episodes
        List<JsonObject> records = episodes(e -> intOf(e, "event_flg") == 1, sort);
        return episodePage(ok(), records, r, 10);
    }

    private JsonObject episodeDetail(Request r, int id, HttpExchange exchange) {
        JsonObject record = episodeRecord(id);
        if (record == null) return notFound("episode");
        JsonObject o = okDetail();
        JsonObject e = episode(record);
        boolean premium = "2".equals(strOf(record, "paid_flag"));
        JsonObject user = user(r.authorization);
        boolean available = !premium || (user != null && user.get("premium").getAsBoolean());
        // the stream StreamHandler serves, at the address the app asked
        e.addProperty("movie_url", available ? "http://" + exchange.getRequestHeaders().getFirst("Host") + "/stream/" + id + ".m3u8" : null);
        // the player asks for the detail with the session: a logged-in user's history keeps the episode
        String token = AccountApiHandler.bearer(r.authorization);
        if (available) AccountApiHandler.watched(token, id);
        o.addProperty("available", available);
        // the episode is in the asking user's my list
        e.addProperty("favorite_flg", AccountApiHandler.inMyList(token, id) ? 1 : 0);
        // the episode screen follows an event episode as an event (by its program id), any other by its program
        e.addProperty("follow_program_flg", followFlag(r, intOf(record, "event_flg") == 1 ? "event" : "program", intOf(record, "program_id")));
        o.add("error_code", available ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive("PREMIUM"));
        JsonObject content = new JsonObject();
        JsonObject p = data.getAsJsonObject("premium");
        content.addProperty("nms_premium_title", strOf(p, "nms_premium_title"));
        content.addProperty("nms_premium_url", strOf(p, "nms_premium_url"));
        o.add("content_data", content);
        paged(o, 1, 1, 1);
        o.add("data", e);
        return o;
    }

    private JsonObject user(String authorization) {
        String token = AccountApiHandler.bearer(authorization);
        return token == null ? null : AccountApiHandler.userOf(token, find("users", "token", token));
    }

    private JsonObject downloadFlag(Request r) {
        int id = r.num("episode_id", 0);
        JsonObject record = episodeRecord(id);
        JsonObject o = record == null ? notFound("episode") : ok();
        JsonArray items = new JsonArray();
        if (record != null) {
            JsonObject item = new JsonObject();
            item.addProperty("episode_id", id);
            item.addProperty("download_flag", intOf(record, "download_flag"));
            items.add(item);
        }
        paged(o, items.size(), 1, 1);
        o.add("data", items);
        return o;
    }

    private JsonObject downloadUrl(Request r, HttpExchange exchange) {
        int id = r.num("episode_id", 0);
        JsonObject record = episodeRecord(id);
        if (record == null) return notFound("episode");
        JsonObject o = ok();
        JsonObject user = user(r.authorization);
        if (user == null) {
            o.addProperty("response_code", 401);
            o.addProperty("error_code", "E401");
            o.addProperty("available", false);
            o.add("data", JsonNull.INSTANCE);
            return o;
        }
        if (intOf(record, "download_flag") != 1) {
            o.addProperty("response_code", 3);
            o.addProperty("error_code", "NOT_DOWNLOADABLE");
            o.addProperty("available", false);
            o.add("data", JsonNull.INSTANCE);
            return o;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonObject d = new JsonObject();
        d.addProperty("download_url", "http://" + host + "/stream/" + id + ".m3u8");
        d.addProperty("download_play_limit", 7);
        o.addProperty("available", true);
        o.add("error_code", JsonNull.INSTANCE);
        o.add("data", d);
        return o;
    }

    private JsonObject ranking() {
        JsonObject o = okDetail();
        JsonObject d = new JsonObject();
        d.add("rank_program", rankItem("Program ranking", e -> intOf(e, "views") > 0 && !e.has("news_category_id")));
        d.add("rank_news", rankItem("News ranking", e -> e.has("news_category_id")));
        paged(o, 2, 1, 2);
        o.add("data", d);
        return o;
    }

    private JsonObject rankItem(String title, Predicate<JsonObject> filter) {
        List<JsonObject> records = episodes(filter, "desc");
        records.sort(Comparator.comparingInt((JsonObject e) -> intOf(e, "views")).reversed());
        JsonObject item = paged(ok(), records.size(), 1, 10);
        item.addProperty("status_code", 200);
        item.addProperty("rank_title", title);
        JsonObject content = new JsonObject();
        content.addProperty("update_time", started.format(LIVE_TIME));
        item.add("content_data", content);
        item.add("data", expand(page(records, 1, 10)));
        return item;
    }

    private JsonObject search(Request r) {
        String word = r.str("free_world") == null ? "" : r.str("free_world").toLowerCase(Locale.ROOT);
        List<String> programs = r.str("program_id") == null || r.str("program_id").isEmpty()
                ? null : List.of(r.str("program_id").split(","));
        String genre = r.str("genre_directory");
        String industry = r.str("industry_code");
        String from = dateOf(r.str("start_time"));
        String to = dateOf(r.str("end_time"));
        List<JsonObject> records = episodes(e -> {
            String text = (strOf(e, "episode_name") + " " + programName(e) + " " + e.getAsJsonArray("tag_keyword")).toLowerCase(Locale.ROOT);
            String day = strOf(e, "broadcast_date");
            return (word.isEmpty() || text.contains(word))
                    && (programs == null || programs.contains(String.valueOf(intOf(e, "program_id"))))
                    && (genre == null || genre.isEmpty() || genre.equals(strOf(e, "genre")))
                    && (industry == null || industry.isEmpty() || industry.equals(strOf(e, "industry_code")))
                    && (from == null || day.compareTo(from) >= 0)
                    && (to == null || day.compareTo(to) <= 0);
        }, r.str("sort"));
        if ("play_time".equals(r.str("sort_type"))) {
            Comparator<JsonObject> byLength = Comparator.comparingInt(e -> intOf(e, "play_time"));
            records.sort("asc".equalsIgnoreCase(r.str("sort")) ? byLength : byLength.reversed());
        } else if ("views".equals(r.str("sort_type"))) {
            records.sort(Comparator.comparingInt((JsonObject e) -> intOf(e, "views")).reversed());
        }
        JsonObject o = ok();
        o.add("content_data", JsonNull.INSTANCE);
        o.add("banner_data", JsonNull.INSTANCE);
        return episodePage(o, records, r, 20);
    }

    /** yyyy/MM/dd of a request date given as yyyy-MM-dd, yyyy/MM/dd or yyyyMMdd[HHmm]; null when absent. */
    private static String dateOf(String value) {
        if (value == null || value.isEmpty()) return null;
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.length() < 8) return null;
        return digits.substring(0, 4) + "/" + digits.substring(4, 6) + "/" + digits.substring(6, 8);
    }

    private String programName(JsonObject e) {
        JsonObject program = find("programs", "program_id", String.valueOf(intOf(e, "program_id")));
        return program == null ? "" : strOf(program, "program_name");
    }

    // ---- casters, series, specials, events, news, articles

    private JsonObject caster(JsonObject c, boolean withEpisodes, Request r) {
        JsonObject o = new JsonObject();
        int id = intOf(c, "caster_id");
        o.addProperty("programs_title", "Programs");
        o.addProperty("serializations_title", "Series");
        o.addProperty("list_episode_title", "Episodes");
        o.addProperty("follow_flg", followFlag(r, "caster", id));
        for (String k : new String[] {"caster_id", "name", "type", "title", "full_intro", "thumbnail", "program_id"}) {
            o.add(k, c.get(k));
        }
        JsonArray programs = new JsonArray();
        for (JsonElement pid : c.getAsJsonArray("program_id")) {
            JsonObject p = find("programs", "program_id", pid.getAsString());
            if (p != null) programs.add(p);
        }
        o.add("programs", programs);
        JsonArray serials = new JsonArray();
        for (JsonObject s : list("serials")) {
            for (JsonElement cid : s.getAsJsonArray("casters")) {
                if (cid.getAsInt() == id) serials.add(serial(s, 3));
            }
        }
        o.add("serializations", serials);
        if (withEpisodes) {
            List<JsonObject> records = episodes(e -> e.has("caster_info") && e.get("caster_info").isJsonObject()
                    && intOf(e.getAsJsonObject("caster_info"), "caster_id") == id, r.str("sort"));
            o.add("list_episode", expand(page(records, r.num("page", 1), r.num("limit", 20))));
        } else {
            o.add("list_episode", new JsonArray());
        }
        return o;
    }

    private JsonObject casters(Request r) {
        List<JsonObject> all = list("casters");
        // sort 1: by name; otherwise by id
        if (r.num("sort", 0) == 1) all.sort(Comparator.comparing(c -> strOf(c, "name")));
        int pageNo = r.num("page", 1);
        int limit = r.num("limit", 20);
        JsonArray out = new JsonArray();
        for (JsonObject c : page(all, pageNo, limit)) out.add(caster(c, r.num("episode_mode", 0) == 1, new Request()));
        JsonObject o = paged(ok(), all.size(), pageNo, limit);
        o.add("data", out);
        return o;
    }

    private JsonObject casterDetail(Request r, int id) {
        JsonObject c = find("casters", "caster_id", String.valueOf(id));
        if (c == null) {
            JsonObject o = notFound("caster");
            o.add("data", JsonNull.INSTANCE);
            return o;
        }
        JsonObject o = ok();
        o.add("data", caster(c, r.num("episode_mode", 1) == 1, r));
        return o;
    }

    private List<JsonObject> serialEpisodes(int id, String sort) {
        return episodes(e -> e.has("serial_info") && e.get("serial_info").isJsonObject()
                && intOf(e.getAsJsonObject("serial_info"), "serialize_id") == id, sort);
    }

    private JsonArray serialCasters(JsonObject s) {
        JsonArray casters = new JsonArray();
        for (JsonElement cid : s.getAsJsonArray("casters")) {
            JsonObject c = find("casters", "caster_id", cid.getAsString());
            if (c == null) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[] {"caster_id", "name", "type", "title", "full_intro", "thumbnail"}) o.add(k, c.get(k));
            casters.add(o);
        }
        return casters;
    }

    private JsonObject serial(JsonObject s, int episodeLimit) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"serialize_id", "serialize_title", "program_id", "corner_id"}) o.add(k, s.get(k));
        o.add("list_episode", expand(page(serialEpisodes(intOf(s, "serialize_id"), "desc"), 1, episodeLimit)));
        o.add("casters", serialCasters(s));
        return o;
    }

    private JsonObject serials(Request r) {
        List<JsonObject> all = list("serials");
        int pageNo = r.num("page", 1);
        int limit = r.num("limit", 10);
        JsonArray out = new JsonArray();
        for (JsonObject s : page(all, pageNo, limit)) out.add(serial(s, 10));
        JsonObject o = paged(ok(), all.size(), pageNo, limit);
        o.add("data", out);
        return o;
    }

    private JsonObject serialDetail(Request r) {
        JsonObject s = find("serials", "serialize_id", String.valueOf(r.num("id", 0)));
        if (s == null) return notFound("series");
        JsonObject o = ok();
        o.addProperty("content_data", "");
        JsonObject banner = new JsonObject();
        banner.addProperty("title", strOf(s, "serialize_title"));
        banner.addProperty("thumbnail_url", strOf(s, "thumbnail_url"));
        banner.addProperty("header", strOf(s, "header"));
        banner.addProperty("follow_flg", followFlag(r, "serial", intOf(s, "serialize_id")));
        o.add("banner_data", banner);
        o.add("casters", serialCasters(s));
        o.addProperty("sortAvailable", true);
        return episodePage(o, serialEpisodes(intOf(s, "serialize_id"), r.str("sort")), r, 20);
    }

    private JsonObject specials(Request r) {
        List<JsonObject> all = list("specials");
        int pageNo = r.num("page", 1);
        int limit = r.num("limit", 10);
        int episodeLimit = r.num("episode_limit", 6);
        JsonArray out = new JsonArray();
        for (JsonObject s : page(all, pageNo, limit)) {
            JsonObject o = s.deepCopy();
            // an event's entry (key "event--<event id>") carries that event's episodes
            String key = strOf(s, "key_name");
            List<JsonObject> records = key.startsWith("event--") ? eventEpisodes(key.substring(7), "desc")
                    : episodes(e -> intOf(e, "special_id") == intOf(s, "special_id"), "desc");
            o.addProperty("special_contents_count", records.size());
            o.add("list_episode", expand(page(records, 1, episodeLimit)));
            out.add(o);
        }
        JsonObject o = paged(ok(), all.size(), pageNo, limit);
        o.add("data", out);
        return o;
    }

    private JsonObject specialDetail(Request r) {
        JsonObject s = find("specials", "special_id", String.valueOf(r.num("id", 0)));
        if (s == null) return notFound("special");
        JsonObject content = new JsonObject();
        content.addProperty("title", strOf(s, "special_title"));
        content.addProperty("header", strOf(s, "header"));
        content.addProperty("thumbnail_url", strOf(s, "thumbnail_url"));
        content.add("banner_thumbnail_url", JsonNull.INSTANCE);
        content.add("spom_url", s.get("spom_url"));
        content.addProperty("rich_template_flg", intOf(s, "rich_template_flg"));
        content.addProperty("follow_flg", followFlag(r, "special", intOf(s, "special_id")));
        content.addProperty("view_type", 0);
        content.addProperty("event_flag", 0);
        JsonObject o = ok();
        o.add("content_data", content);
        episodePage(o, episodes(e -> intOf(e, "special_id") == intOf(s, "special_id"), r.str("sort")), r, 20);
        // a page past the last episode carries no episode list: the app reads that as the end of the pages
        if (o.getAsJsonArray("data").size() == 0) o.remove("data");
        return o;
    }

    /** A plain special's page (its spom_url, /specials/<special id>): the special's title and text. */
    void specialPage(HttpExchange exchange) throws IOException {
        JsonObject s = find("specials", "special_id", exchange.getRequestURI().getPath().substring("/specials/".length()));
        byte[] body = (s == null ? "not found" : "<html><head><title>" + strOf(s, "special_title") + "</title></head><body><h1>"
                + strOf(s, "special_title") + "</h1><p>" + strOf(s, "header") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(s == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The event id in an episode's event_info, else "" (AccountApiHandler's follows read it too). */
    static String eventOf(JsonObject episode) {
        return episode.has("event_info") && episode.get("event_info").isJsonObject() ? strOf(episode.getAsJsonObject("event_info"), "event_id") : "";
    }

    private List<JsonObject> eventEpisodes(String eventId, String sort) {
        return episodes(e -> eventOf(e).equals(eventId), sort);
    }

    private JsonObject events(Request r) {
        List<JsonObject> all = list("events");
        int pageNo = r.num("page", 1);
        int limit = r.num("limit", 10);
        int episodeLimit = r.num("episode_limit", 6);
        JsonArray out = new JsonArray();
        for (JsonObject ev : page(all, pageNo, limit)) {
            JsonObject o = ev.deepCopy();
            o.add("list_episode", expand(page(eventEpisodes(strOf(ev, "event_id"), "desc"), 1, episodeLimit)));
            out.add(o);
        }
        JsonObject o = paged(ok(), all.size(), pageNo, limit);
        o.add("data", out);
        return o;
    }

    private JsonObject eventDetail(Request r) {
        JsonObject ev = find("events", "event_id", String.valueOf(r.str("event_id")));
        if (ev == null) return notFound("event");
        JsonObject content = new JsonObject();
        for (String k : new String[] {"event_id", "header", "thumbnail_url", "banner_text"}) content.add(k, ev.get(k));
        content.addProperty("follow_flg", followFlag(r, "event", strOf(ev, "event_id")));
        JsonObject o = ok();
        o.add("content_data", content);
        return episodePage(o, eventEpisodes(strOf(ev, "event_id"), r.str("sort")), r, 20);
    }

    private List<JsonObject> newsEpisodes(String categoryId, String sort) {
        return episodes(e -> strOf(e, "news_category_id").equals(categoryId), sort);
    }

    private JsonObject latestNews(Request r) {
        // episode_mode 1: only the news of the last seven days before the newest news episode
        boolean recentOnly = r.num("episode_mode", 0) == 1;
        int episodeLimit = r.num("episode_limit", 10);
        String newest = "";
        for (JsonObject e : list("episodes")) {
            if (e.has("news_category_id") && strOf(e, "broadcast_date").compareTo(newest) > 0) newest = strOf(e, "broadcast_date");
        }
        String since = newest.isEmpty() ? "" : java.time.LocalDate.parse(newest, DateTimeFormatter.ofPattern("yyyy/MM/dd"))
                .minusDays(7).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        JsonArray out = new JsonArray();
        for (JsonObject c : list("news_categories")) {
            List<JsonObject> records = newsEpisodes(strOf(c, "news_category_id"), "desc");
            if (recentOnly) records.removeIf(e -> strOf(e, "broadcast_date").compareTo(since) <= 0);
            if (records.isEmpty()) continue;
            JsonObject o = c.deepCopy();
            o.add("episode", expand(page(records, 1, episodeLimit)));
            out.add(o);
        }
        JsonObject o = paged(ok(), out.size(), 1, out.size());
        o.add("data", out);
        return o;
    }

    private JsonObject newsDetail(Request r) {
        JsonObject c = find("news_categories", "news_category_id", String.valueOf(r.str("news_category_id")));
        if (c == null) return notFound("news category");
        List<JsonObject> records = newsEpisodes(strOf(c, "news_category_id"), r.str("sort"));
        int pageNo = r.num("page", 1);
        int limit = r.num("limit", 20);
        JsonObject d = c.deepCopy();
        d.add("episode", expand(page(records, pageNo, limit)));
        JsonObject o = paged(ok(), records.size(), pageNo, limit);
        o.add("data", d);
        return o;
    }

    private List<JsonObject> sortedArticles() {
        List<JsonObject> all = list("articles");
        all.sort(Comparator.comparing((JsonObject a) -> strOf(a, "date")).reversed());
        return all;
    }

    private JsonObject articles(Request r) {
        List<JsonObject> all = sortedArticles();
        int pageNo = r.num("page", 1);
        int limit = r.num("limit", 10);
        JsonArray out = new JsonArray();
        for (JsonObject a : page(all, pageNo, limit)) {
            JsonObject o = new JsonObject();
            for (String k : new String[] {"id", "title", "smallimg", "date"}) o.add(k, a.get(k));
            out.add(o);
        }
        JsonObject o = paged(ok(), all.size(), pageNo, limit);
        o.add("data", out);
        return o;
    }

    private JsonObject articleDetail(JsonObject a) {
        JsonObject d = new JsonObject();
        for (String k : new String[] {"id", "title", "smallimg", "largeimg", "date", "label1", "label2", "tags", "body", "text",
                "url", "category"}) {
            d.add(k, a.get(k));
        }
        JsonArray related = new JsonArray();
        for (JsonElement id : a.getAsJsonArray("related_episode_ids")) {
            JsonObject e = episodeRecord(id.getAsInt());
            if (e == null) continue;
            JsonObject post = new JsonObject();
            post.addProperty("url", "/episode/" + id.getAsInt());
            post.addProperty("title", strOf(e, "episode_name"));
            related.add(post);
        }
        d.add("relationposts", related);
        d.add("broadcast_date", JsonNull.INSTANCE);
        d.add("broadcast_week", JsonNull.INSTANCE);
        d.add("broadcast_time", JsonNull.INSTANCE);
        return d;
    }

    private JsonObject articleDetail(String id) {
        JsonObject a = find("articles", "id", id);
        JsonObject o = a == null ? notFound("article") : ok();
        JsonArray list = new JsonArray();
        if (a != null) list.add(articleDetail(a));
        JsonObject content = new JsonObject();
        content.add("related", new JsonArray());
        o.add("content_data", content);
        paged(o, list.size(), 1, 1);
        o.add("data", list);
        return o;
    }

    private JsonObject pickups() {
        JsonArray out = new JsonArray();
        for (JsonObject p : list("pickups")) {
            JsonObject o = new JsonObject();
            for (String k : new String[] {"category_type", "category_code", "category_img", "category_title"}) o.add(k, p.get(k));
            JsonObject e = p.has("episode_id") ? episodeRecord(intOf(p, "episode_id")) : null;
            o.add("detail_data", e == null ? JsonNull.INSTANCE : episode(e));
            JsonObject a = p.has("article_id") ? find("articles", "id", strOf(p, "article_id")) : null;
            o.add("detail_reading", a == null ? JsonNull.INSTANCE : articleDetail(a));
            out.add(o);
        }
        JsonObject o = paged(ok(), out.size(), 1, out.size());
        o.add("pickup", out);
        o.add("youtube", new JsonArray());
        return o;
    }

    private JsonObject notices() {
        List<JsonObject> all = list("notices");
        all.sort(Comparator.comparing((JsonObject n) -> strOf(n, "posted_date")).reversed());
        JsonArray out = new JsonArray();
        all.forEach(out::add);
        JsonObject o = paged(ok(), all.size(), 1, all.size());
        o.add("data", out);
        return o;
    }

    private JsonObject mosateBanners() {
        JsonObject o = ok();
        o.add("data", array("mosate_banners"));
        return o;
    }

    // ---- programs and premium

    private JsonObject programGroups(Request r) {
        String mode = r.str("mode");
        boolean withEpisodes = r.num("episode_mode", 0) == 1;
        int episodeLimit = r.num("episode_limit", 0);
        JsonArray out = new JsonArray();
        for (JsonObject g : list("program_groups")) {
            if (mode != null && !mode.isEmpty() && !mode.equals(strOf(g, "mode"))) continue;
            JsonArray items = new JsonArray();
            for (JsonObject p : list("programs")) {
                boolean member = false;
                for (JsonElement code : p.getAsJsonArray("program_group")) member |= code.getAsString().equals(strOf(g, "code"));
                if (!member) continue;
                JsonObject item = p.deepCopy();
                item.addProperty("paid_flag", String.valueOf(intOf(p, "paid_flag")));
                int pid = intOf(p, "program_id");
                item.add("list_episode", withEpisodes
                        ? expand(page(episodes(e -> intOf(e, "program_id") == pid, "desc"), 1, episodeLimit))
                        : new JsonArray());
                items.add(item);
            }
            JsonObject o = new JsonObject();
            o.addProperty("program_group_id", intOf(g, "program_group_id"));
            o.addProperty("program_group_name", strOf(g, "program_group_name"));
            o.add("program_items", items);
            out.add(o);
        }
        JsonObject o = paged(ok(), out.size(), 1, out.size());
        o.add("content_data", JsonNull.INSTANCE);
        o.add("data", out);
        return o;
    }

    private JsonObject programMaster() {
        List<JsonObject> all = list("programs");
        all.sort(Comparator.comparingInt(p -> intOf(p, "display_rank")));
        JsonArray out = new JsonArray();
        all.forEach(out::add);
        JsonObject o = paged(ok(), all.size(), 1, all.size());
        o.add("content_data", JsonNull.INSTANCE);
        o.add("data", out);
        return o;
    }

    private JsonObject programCarousels(Request r) {
        int pid = r.num("program_id", 0);
        JsonObject program = find("programs", "program_id", String.valueOf(pid));
        if (program == null) return notFound("program");
        int limit = r.num("limit", 10);
        JsonArray out = new JsonArray();
        for (JsonObject corner : list("corners")) {
            if (intOf(corner, "program_id") != pid) continue;
            int cid = intOf(corner, "corner_id");
            JsonObject c = new JsonObject();
            c.addProperty("specifiation_type", 1);
            c.addProperty("program_id", pid);
            c.addProperty("program_folder", strOf(program, "program_folder"));
            c.addProperty("corner_folder", strOf(corner, "corner_name"));
            c.addProperty("corner_id", cid);
            c.addProperty("carousel_id", cid);
            c.addProperty("carousel_name", strOf(corner, "corner_name"));
            c.addProperty("view_all", 1);
            c.add("episode_list", expand(page(episodes(e -> intOf(e, "corner_id") == cid, r.str("sort")), 1, limit)));
            out.add(c);
        }
        JsonObject o = ok();
        o.add("carousel_data_list", out);
        return o;
    }

    private JsonArray premiumCorners(int episodeLimit, int programId) {
        JsonArray out = new JsonArray();
        int sort = 1;
        for (JsonObject corner : list("corners")) {
            int cid = intOf(corner, "corner_id");
            if (programId != 0 && intOf(corner, "program_id") != programId) continue;
            List<JsonObject> records = episodes(e -> intOf(e, "corner_id") == cid && "2".equals(strOf(e, "paid_flag")), "desc");
            if (records.isEmpty()) continue;
            JsonObject c = new JsonObject();
            c.addProperty("corner_id", cid);
            c.addProperty("corner_name", strOf(corner, "corner_name"));
            c.addProperty("sort", sort++);
            c.add("corner_episode", expand(page(records, 1, episodeLimit)));
            out.add(c);
        }
        return out;
    }

    /** The premium record's content; its follow_flg is for the program id under idKey (the list's, the page's). */
    private JsonObject premiumContent(Request r, String idKey) {
        JsonObject p = data.getAsJsonObject("premium");
        JsonObject c = new JsonObject();
        c.addProperty("follow_flg", followFlag(r, "program", intOf(p, idKey)));
        c.addProperty("title", strOf(p, "title"));
        c.addProperty("detail", strOf(p, "detail"));
        c.addProperty("header", strOf(p, "header"));
        c.addProperty("thumbnail_url", strOf(p, "nms_premium_image_url"));
        c.addProperty("view_type", 0);
        return c;
    }

    /** The premium list's specials: the premium episodes (paid_flag "2"), newest first. */
    private List<JsonObject> premiumSpecials() {
        return episodes(e -> "2".equals(strOf(e, "paid_flag")), "desc");
    }

    private JsonObject premiumList(Request r) {
        JsonObject p = data.getAsJsonObject("premium");
        int limit = r.num("corner_episode_limit", 0);
        if (limit == 0) limit = 10; // 0, the app's default, is no limit given
        JsonObject d = new JsonObject();
        for (String k : new String[] {"nms_premium_id", "nms_premium_url", "nms_premium_image_url", "nms_book_url", "nms_book_banner_url"}) {
            d.add(k, p.get(k));
        }
        d.add("premium_events", p.get("events"));
        d.add("pickup", new JsonArray());
        d.add("corner_data", premiumCorners(limit, 0));
        JsonObject special = new JsonObject();
        special.add("nms_premium_id", p.get("nms_premium_id"));
        special.addProperty("nms_premium_title", strOf(p, "special_events_title"));
        special.add("episode_list", expand(page(premiumSpecials(), 1, limit)));
        d.add("nms_premium_special_events", special);
        JsonObject o = ok();
        o.add("content_data", premiumContent(r, "nms_premium_id"));
        o.add("data", d);
        return o;
    }

    private JsonObject premiumPage(Request r) {
        JsonObject p = data.getAsJsonObject("premium");
        // the premium program's own page (the app's program 2, the premium record's program_id) has every premium
        // corner and episode; another program's, its own
        int asked = r.num("program_id", 0);
        int pid = asked == intOf(p, "program_id") ? 0 : asked;
        if (pid != 0 && find("programs", "program_id", String.valueOf(pid)) == null) return notFound("program");
        JsonObject premiumData = new JsonObject();
        for (String k : new String[] {"nms_premium_id", "nms_premium_title", "nms_premium_header", "nms_premium_help_url"}) {
            premiumData.add(k, p.get(k));
        }
        premiumData.add("nms_premium_thumbnail_url", p.get("nms_premium_image_url"));
        // the page's premium item (PremiumPageItem) has three cards
        premiumData.add("episode_list", expand(page(episodes(e -> "2".equals(strOf(e, "paid_flag"))
                && (pid == 0 || intOf(e, "program_id") == pid), "desc"), 1, 3)));
        JsonObject d = new JsonObject();
        d.add("corner_data", premiumCorners(20, pid));
        d.add("premium_data", premiumData);
        JsonObject o = ok();
        o.add("content_data", premiumContent(r, "program_id"));
        o.add("data", d);
        return o;
    }

    // ---- live programs and chat

    private JsonObject liveEpisode(JsonObject le) {
        JsonObject program = find("live_programs", "live_program_id", String.valueOf(intOf(le, "live_program_id")));
        LocalDateTime start = started.plusMinutes(intOf(le, "start_offset_minutes"));
        LocalDateTime end = start.plusMinutes(intOf(le, "duration_minutes"));
        LocalDateTime now = LocalDateTime.now();
        JsonObject o = new JsonObject();
        int id = intOf(le, "live_episode_id");
        o.addProperty("live_episode_id", id);
        o.addProperty("live_episode_name", strOf(le, "live_episode_name"));
        o.addProperty("live_episode_name_kana", strOf(le, "live_episode_name"));
        o.addProperty("live_date", start.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        o.addProperty("live_week", start.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH));
        o.addProperty("live_time", start.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        o.addProperty("live_start_date_time", start.format(LIVE_TIME));
        o.addProperty("live_end_date_time", end.format(LIVE_TIME));
        o.addProperty("live_text", strOf(le, "live_text"));
        o.addProperty("thumbnail_url", "/images/live-" + id + ".png");
        o.addProperty("thumbnail_url_large", "/images/live-" + id + "-large.png");
        // the app's live states: 2 before the broadcast, 3 on air, 4 ended (with archive)
        o.addProperty("live_status", now.isBefore(start) ? 2 : now.isBefore(end) ? 3 : 4);
        o.addProperty("dvr", intOf(le, "dvr"));
        o.addProperty("webpage_url", "/live/" + id);
        o.addProperty("paid_flag", strOf(le, "paid_flag"));
        // the stream's range in UTC, ISO with "Z", as the app's buildRangeUrl reads it
        o.addProperty("force_start_time", start.atZone(java.time.ZoneId.systemDefault()).withZoneSameInstant(java.time.ZoneOffset.UTC)
                .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "Z");
        o.addProperty("force_end_time", end.atZone(java.time.ZoneId.systemDefault()).withZoneSameInstant(java.time.ZoneOffset.UTC)
                .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "Z");
        o.addProperty("bff_live_stream_flg", 1);
        o.addProperty("enable_chat", intOf(le, "enable_chat"));
        o.addProperty("movie_url", "/live/" + id + "/index.m3u8");
        if (program != null) {
            for (String k : new String[] {"live_program_id", "live_regular_program_id", "live_program_code", "live_program_name",
                    "live_program_name_kana", "liveprogram_name_short", "logo_url_main", "logo_url_detail"}) {
                o.add(k, program.get(k));
            }
        }
        return o;
    }

    private JsonObject liveProgram(JsonObject p, JsonObject firstEpisode) {
        JsonObject o = p.deepCopy();
        o.add("live_date", firstEpisode == null ? new com.google.gson.JsonPrimitive("") : firstEpisode.get("live_date"));
        o.add("live_week", firstEpisode == null ? new com.google.gson.JsonPrimitive("") : firstEpisode.get("live_week"));
        o.add("live_time", firstEpisode == null ? new com.google.gson.JsonPrimitive("") : firstEpisode.get("live_time"));
        return o;
    }

    /** The live episodes by start time; onlyCurrent keeps those not ended at the request's time (yyyyMMddHHmm). */
    private JsonObject liveList(Request r, boolean onlyCurrent) {
        LocalDateTime at = LocalDateTime.now();
        String time = r.str("time");
        if (time != null && time.length() == 12) at = LocalDateTime.parse(time, REQUEST_TIME);
        List<JsonObject> eps = new ArrayList<>();
        for (JsonObject le : list("live_episodes")) {
            JsonObject e = liveEpisode(le);
            LocalDateTime end = LocalDateTime.parse(strOf(e, "live_end_date_time"), LIVE_TIME);
            if (!onlyCurrent || end.isAfter(at)) eps.add(e);
        }
        eps.sort(Comparator.comparing(e -> strOf(e, "live_start_date_time")));
        JsonArray data = new JsonArray();
        eps.forEach(data::add);
        JsonArray programs = new JsonArray();
        for (JsonObject p : list("live_programs")) {
            JsonObject first = null;
            for (JsonObject e : eps) if (intOf(e, "live_program_id") == intOf(p, "live_program_id") && first == null) first = e;
            programs.add(liveProgram(p, first));
        }
        JsonObject o = paged(ok(), eps.size(), 1, eps.size());
        o.add("data", data);
        o.add("notices", programs);
        return o;
    }

    private JsonObject liveDetail(Request r, int liveProgramId) {
        Integer regular = r.has("live_regular_program_id") ? r.num("live_regular_program_id", 0) : null;
        JsonObject program = find("live_programs", "live_program_id", String.valueOf(liveProgramId));
        if (program == null || (regular != null && intOf(program, "live_regular_program_id") != regular)) {
            return notFound("live program");
        }
        // the program's episode on air, else the next one, else the latest
        JsonObject chosen = null;
        JsonObject latest = null;
        for (JsonElement el : liveList(new Request(), false).getAsJsonArray("data")) {
            JsonObject e = el.getAsJsonObject();
            if (intOf(e, "live_program_id") != liveProgramId) continue;
            latest = e;
            if (chosen == null && intOf(e, "live_status") < 4) chosen = e;
        }
        if (chosen == null) chosen = latest;
        if (chosen == null) return notFound("live episode");
        JsonObject o = okDetail();
        paged(o, 1, 1, 1);
        o.add("error_code", JsonNull.INSTANCE);
        o.addProperty("available", true);
        JsonObject content = new JsonObject();
        JsonObject p = data.getAsJsonObject("premium");
        content.addProperty("nms_premium_title", strOf(p, "nms_premium_title"));
        content.addProperty("nms_premium_url", strOf(p, "nms_premium_url"));
        o.add("content_data", content);
        JsonArray banners = new JsonArray();
        for (JsonObject b : list("live_banners")) {
            if (!b.has("live_regular_program_id") || intOf(b, "live_regular_program_id") == intOf(program, "live_regular_program_id")) {
                banners.add(b);
            }
        }
        o.add("banner_data", banners);
        o.add("data", chosen);
        return o;
    }

    /** Copies of the live episode's comments, oldest first. */
    List<JsonObject> commentsOf(int liveEpisodeId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (comments) {
            for (JsonObject c : comments) {
                if (intOf(c, "live_episode_id") == liveEpisodeId && !bannedUsers.contains(strOf(c, "user_id"))) out.add(c.deepCopy());
            }
        }
        return out;
    }

    private JsonObject liveEpisodeRecord(int id) {
        return find("live_episodes", "live_episode_id", String.valueOf(id));
    }

    private JsonObject chatAnswer() {
        JsonObject o = ok();
        o.remove("status");
        return o;
    }

    /** The chat's answer refusing a request, with its message. */
    private JsonObject chatRefused(String message) {
        JsonObject o = chatAnswer();
        o.addProperty("response_code", 3);
        o.addProperty("response_msg", message);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /** The chat's answer with the pinned comments (and no user info). */
    private JsonObject chatPins(JsonArray pins) {
        JsonObject o = chatAnswer();
        JsonObject d = new JsonObject();
        d.add("pin_comment", pins);
        d.add("user_info", JsonNull.INSTANCE);
        o.add("data", d);
        return o;
    }

    private JsonArray pinned(int liveEpisodeId) {
        JsonArray out = new JsonArray();
        synchronized (comments) {
            for (JsonObject c : comments) {
                if (intOf(c, "live_episode_id") == liveEpisodeId && "pin".equals(strOf(c, "comment_status"))) out.add(comment(c));
            }
        }
        return out;
    }

    private static JsonObject comment(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"comment_id", "live_episode_id", "comment_status", "content", "create_at"}) {
            o.add(k, c.has(k) ? c.get(k) : JsonNull.INSTANCE);
        }
        return o;
    }

    private JsonObject chatInfo(Request r) {
        int id = r.num("live_episode_id", 0);
        if (liveEpisodeRecord(id) == null) return notFound("live episode");
        JsonObject o = chatPins(pinned(id));
        // the session's user's chat name, as chat/user/create registered it
        String poster = poster(r);
        String name = poster == null ? null : chatNames.get(poster);
        if (name != null) {
            JsonObject user = new JsonObject();
            user.addProperty("user_id", poster);
            user.addProperty("user_name", name);
            user.addProperty("block_user_flg", bannedUsers.contains(poster) ? 1 : 0);
            o.getAsJsonObject("data").add("user_info", user);
        }
        return o;
    }

    /** The user id of the asking session's user (a chat's poster), else null. */
    private static String poster(Request r) {
        JsonObject user = AccountApiHandler.userOf(r.token, null);
        return user == null ? null : strOf(user, "user_id");
    }

    private JsonObject chatUser(Request r) {
        int id = r.num("live_episode_id", 0);
        if (liveEpisodeRecord(id) == null) return notFound("live episode");
        String name = r.str("user_name");
        if (name == null || name.isBlank()) return chatRefused("user_name is empty");
        JsonObject o = chatAnswer();
        String userId = r.str("user_id");
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId == null || userId.isBlank() ? "chat-" + UUID.randomUUID() : userId);
        user.addProperty("user_name", name);
        // the name the session's user posts under
        String poster = poster(r);
        if (poster != null) chatNames.put(poster, name);
        user.addProperty("create_at", LocalDateTime.now().format(LIVE_TIME));
        user.addProperty("block_user_flg", 0);
        o.add("data", user);
        return o;
    }

    private JsonObject chatComment(Request r) {
        int id = r.num("live_episode_id", 0);
        JsonObject live = liveEpisodeRecord(id);
        if (live == null) return notFound("live episode");
        String content = r.str("content");
        if (intOf(live, "enable_chat") != 1 || content == null || content.isBlank()) {
            return chatRefused(intOf(live, "enable_chat") != 1 ? "chat is closed" : "content is empty");
        }
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", "c-" + UUID.randomUUID());
        c.addProperty("live_episode_id", id);
        c.addProperty("comment_status", "open");
        c.addProperty("content", content);
        c.addProperty("create_at", LocalDateTime.now().format(LIVE_TIME));
        // the poster: the session's user, under the name it registered
        String poster = poster(r);
        if (poster != null) {
            c.addProperty("user_id", poster);
            c.addProperty("user_name", chatNames.getOrDefault(poster, poster));
        }
        synchronized (comments) {
            comments.add(c);
        }
        java.util.function.Consumer<JsonObject> listener = commentListener;
        if (listener != null) listener.accept(c.deepCopy());
        JsonArray list = new JsonArray();
        list.add(comment(c));
        return chatPins(list);
    }

    /**
     * An action on a live episode's chat, from chat/action or an admin's POST /_control/admin-action (live_episode_id,
     * action, comment_id, user_id): PIN_COMMENT or UPDATE_PIN_COMMENT ("pin") pins the comment, UNPIN_COMMENT ("unpin")
     * opens it, DELETE_COMMENT or BAN_COMMENT ("delete") removes it, BAN_USER(_REFECTH) hides the user's comments and
     * UNBAN_USER(_REFECTH) shows them again, REFETCH and REFETCH_BAD_WORD change nothing. The admin action subscriptions
     * of the episode are told of it; answers the pinned comments.
     */
    private JsonObject chatAction(Request r) {
        int id = r.num("live_episode_id", 0);
        if (liveEpisodeRecord(id) == null) return notFound("live episode");
        String commentId = r.str("comment_id");
        String action = r.str("action") == null ? "" : r.str("action");
        String mode = Map.of("pin", "PIN_COMMENT", "unpin", "UNPIN_COMMENT", "delete", "DELETE_COMMENT").getOrDefault(action, action);
        String user = r.str("user_id");
        JsonObject target = null;
        synchronized (comments) {
            for (JsonObject c : comments) {
                if (strOf(c, "comment_id").equals(commentId) && intOf(c, "live_episode_id") == id) target = c;
            }
            if (target == null && (commentId != null || mode.endsWith("_COMMENT"))) return notFound("comment");
            switch (mode) {
                case "PIN_COMMENT": case "UPDATE_PIN_COMMENT": target.addProperty("comment_status", "pin"); break;
                case "UNPIN_COMMENT": target.addProperty("comment_status", "open"); break;
                case "DELETE_COMMENT": case "BAN_COMMENT": comments.remove(target); break;
                case "BAN_USER": case "BAN_USER_REFECTH": bannedUsers.add(String.valueOf(user)); break;
                case "UNBAN_USER": case "UNBAN_USER_REFECTH": bannedUsers.remove(String.valueOf(user)); break;
                case "REFETCH": case "REFETCH_BAD_WORD": break;
                default:
                    return chatRefused("unknown action");
            }
        }
        JsonObject taken = new JsonObject();
        taken.addProperty("live_episode_id", id);
        taken.addProperty("mode", mode);
        taken.add("comment", target == null ? JsonNull.INSTANCE : comment(target));
        taken.addProperty("user_id", user);
        java.util.function.Consumer<JsonObject> listener = adminListener;
        if (listener != null) listener.accept(taken);
        return chatPins(pinned(id));
    }
}
