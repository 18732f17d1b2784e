/*
 * Stand-in for the live chat's GraphQL API (AppSync, part of the server stand-in): POST /graphql answers the query
 * getCommentsByLiveID (a live episode's comments, newest first, `limit` a page, `nextToken` the next page's offset)
 * from the comments ContentApiHandler keeps; GET /graphql/realtime sends the AppSync real-time WebSocket (graphql-ws:
 * connection_init/ack, start/start_ack, data, stop/complete, a close answered with a close) on to a small WebSocket
 * server on its own loopback port, which delivers each comment posted through chat/comment to the
 * subscribeToNewComments subscriptions of its live episode (comment_status "<live_episode_id>-0-0-0"), and each admin
 * action taken on a live episode's chat (chat/action, POST /_control/admin-action) to its subscribeToAdminAction
 * subscriptions. As AppSync, a round trip away, it registers and acknowledges a subscription a while after its start
 * (ACK_DELAY_MS).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class GraphQLHandler implements HttpHandler {

    private final ContentApiHandler content;
    private final ServerSocket webSockets;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** The filter key of a subscription to a live episode's admin actions is ADMIN + its id. */
    private static final String ADMIN = "admin-";
    /**
     * Amplify's SubscriptionEndpoint sends a start before it records the subscription, and takes a start_ack or data
     * that comes before as meant for an unknown subscription: an error it reports to every subscription of the socket,
     * the started one left unacknowledged. AppSync's answer comes a network round trip later; answered at once on the
     * same machine, it came first whenever the subscribing thread was pre-empted in between (a busy machine). So a
     * start is registered (data flows) and acknowledged this much later.
     */
    private static final long ACK_DELAY_MS = 500;
    private final ScheduledExecutorService acks = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "graphql-ws-ack");
        t.setDaemon(true);
        return t;
    });

    GraphQLHandler(ContentApiHandler content) throws IOException {
        this.content = content;
        content.commentListener = this::publish;
        content.adminListener = this::publishAdmin;
        webSockets = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!webSockets.isClosed()) {
                try {
                    Connection c = new Connection(webSockets.accept());
                    Thread t = new Thread(c::run, "graphql-ws");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "graphql-ws-accept");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        acks.shutdownNow();
        try {
            webSockets.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections) c.close();
    }

    /** The open subscriptions to new comments, or (admin) to admin actions. */
    int subscriptionCount(boolean admin) {
        int n = 0;
        for (Connection c : connections) {
            for (String key : c.subscriptions.values()) if (key.startsWith(ADMIN) == admin) n++;
        }
        return n;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/graphql/realtime")) {
            String query = exchange.getRequestURI().getRawQuery();
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + webSockets.getLocalPort()
                    + "/graphql/realtime" + (query == null ? "" : "?" + query));
            exchange.sendResponseHeaders(307, -1);
            exchange.close();
            return;
        }
        JsonObject answer = new JsonObject();
        int status = 200;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = JsonParser.parseReader(reader).getAsJsonObject();
            String query = request.get("query").getAsString();
            JsonObject variables = request.has("variables") && request.get("variables").isJsonObject()
                    ? request.getAsJsonObject("variables") : new JsonObject();
            if (query.contains("getCommentsByLiveID")) {
                JsonObject data = new JsonObject();
                data.add("getCommentsByLiveID", commentPage(variables));
                answer.add("data", data);
            } else {
                answer.add("data", JsonNull.INSTANCE);
                answer.add("errors", error("unsupported operation"));
            }
        } catch (RuntimeException e) {
            status = 400;
            answer.add("errors", error(String.valueOf(e)));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject commentPage(JsonObject variables) {
        int id = variables.get("live_episode_id").getAsInt();
        int limit = variables.has("limit") && !variables.get("limit").isJsonNull() ? variables.get("limit").getAsInt() : 20;
        int from = variables.has("nextToken") && !variables.get("nextToken").isJsonNull()
                ? Integer.parseInt(variables.get("nextToken").getAsString()) : 0;
        List<JsonObject> all = content.commentsOf(id);
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1 - from; i >= 0 && page.size() < limit; i--) page.add(shape(all.get(i)));
        JsonObject o = new JsonObject();
        o.add("comments", page);
        int next = from + page.size();
        if (next < all.size()) o.addProperty("nextToken", String.valueOf(next));
        else o.add("nextToken", JsonNull.INSTANCE);
        return o;
    }

    /** A stored comment in the shape of the schema's Comment. */
    private static JsonObject shape(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"comment_id", "live_episode_id", "comment_status", "content", "create_at", "user_id"}) {
            o.add(k, c.has(k) ? c.get(k) : JsonNull.INSTANCE);
        }
        // the schema's create_at is a timestamp, in epoch milliseconds
        if (c.has("create_at")) {
            o.addProperty("create_at", String.valueOf(java.time.LocalDateTime.parse(c.get("create_at").getAsString().replace(' ', 'T'))
                    .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()));
        }
        String user = c.has("user_id") ? c.get("user_id").getAsString() : null;
        o.addProperty("comment_role", "admin".equals(user) ? "ADMIN" : "MEMBER");
        o.addProperty("pin_flg", c.has("comment_status") && "pin".equals(c.get("comment_status").getAsString()) ? 1 : 0);
        if (user != null) {
            JsonObject info = new JsonObject();
            info.addProperty("user_id", user);
            info.addProperty("user_name", c.has("user_name") ? c.get("user_name").getAsString() : user);
            o.add("user_info", info);
        } else {
            o.add("user_info", JsonNull.INSTANCE);
        }
        return o;
    }

    private static JsonArray error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(e);
        return errors;
    }

    /** Sends a posted comment to the subscriptions for its live episode. */
    private void publish(JsonObject comment) {
        send(comment.get("live_episode_id").getAsInt() + "-0-0-0", "subscribeToNewComments", shape(comment));
    }

    /** Sends an admin action (live_episode_id, mode, the comment it concerns or none) to its episode's subscriptions. */
    private void publishAdmin(JsonObject action) {
        JsonObject o = action.deepCopy();
        o.addProperty("push_flg", 1);
        send(ADMIN + action.get("live_episode_id").getAsInt(), "subscribeToAdminAction", o);
    }

    private void send(String key, String field, JsonObject value) {
        JsonObject data = new JsonObject();
        data.add(field, value);
        JsonObject payload = new JsonObject();
        payload.add("data", data);
        for (Connection c : connections) {
            for (Map.Entry<String, String> s : c.subscriptions.entrySet()) {
                if (key.equals(s.getValue())) {
                    JsonObject m = new JsonObject();
                    m.addProperty("id", s.getKey());
                    m.addProperty("type", "data");
                    m.add("payload", payload);
                    c.send(m);
                }
            }
        }
    }

    /** One WebSocket client: its subscriptions (id to the comment_status filter, or ADMIN + live episode id). */
    private final class Connection {
        private final Socket socket;
        final Map<String, String> subscriptions = new ConcurrentHashMap<>();
        private OutputStream out;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                String key = null;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
                }
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
                synchronized (this) {
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + accept + "\r\nSec-WebSocket-Protocol: graphql-ws\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                connections.add(this);
                while (true) {
                    int b0 = in.readUnsignedByte();
                    int b1 = in.readUnsignedByte();
                    long len = b1 & 0x7f;
                    if (len == 126) len = in.readUnsignedShort();
                    else if (len == 127) len = in.readLong();
                    byte[] mask = new byte[4];
                    if ((b1 & 0x80) != 0) in.readFully(mask);
                    byte[] payload = new byte[(int) len];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    int opcode = b0 & 0x0f;
                    if (opcode == 8) {
                        // answered with a close, as the client waits for (else it reports the connection failed)
                        frame(8, payload);
                        break;
                    }
                    if (opcode == 9) frame(10, payload);
                    if (opcode == 1) message(JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            } catch (Exception ignored) {
                // the client went away
            } finally {
                close();
            }
        }

        private void message(JsonObject m) {
            String type = m.get("type").getAsString();
            JsonObject reply = new JsonObject();
            if (type.equals("connection_init")) {
                JsonObject p = new JsonObject();
                p.addProperty("connectionTimeoutMs", 300000);
                reply.addProperty("type", "connection_ack");
                reply.add("payload", p);
            } else if (type.equals("start")) {
                String id = m.get("id").getAsString();
                JsonObject request = JsonParser.parseString(m.getAsJsonObject("payload").get("data").getAsString())
                        .getAsJsonObject();
                JsonElement vars = request.get("variables");
                String filter = null;
                if (request.get("query").getAsString().contains("subscribeToNewComments") && vars != null
                        && vars.isJsonObject() && vars.getAsJsonObject().has("id")) {
                    filter = vars.getAsJsonObject().get("id").getAsString();
                } else if (request.get("query").getAsString().contains("subscribeToAdminAction") && vars != null
                        && vars.isJsonObject() && vars.getAsJsonObject().has("live_episode_id")) {
                    filter = ADMIN + vars.getAsJsonObject().get("live_episode_id").getAsInt();
                }
                reply.addProperty("type", "start_ack");
                reply.addProperty("id", id);
                String key = filter;
                acks.schedule(() -> {
                    if (!connections.contains(this)) return;
                    if (key != null) subscriptions.put(id, key);
                    send(reply);
                }, ACK_DELAY_MS, TimeUnit.MILLISECONDS);
                return;
            } else if (type.equals("stop")) {
                subscriptions.remove(m.get("id").getAsString());
                reply.addProperty("type", "complete");
                reply.addProperty("id", m.get("id").getAsString());
            } else {
                return;
            }
            send(reply);
        }

        void send(JsonObject m) {
            try {
                frame(1, m.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close();
            }
        }

        private synchronized void frame(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | opcode);
            if (payload.length < 126) {
                f.write(payload.length);
            } else if (payload.length < 65536) {
                f.write(126);
                f.write(payload.length >> 8);
                f.write(payload.length & 0xff);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) f.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
            f.write(payload);
            out.write(f.toByteArray());
            out.flush();
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
