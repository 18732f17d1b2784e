/*
 * Stand-in for the app's server (which can't be had here): a small HTTP server on this machine.
 * Tests start it in-process on a free port; `main` runs it for the app's start.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    private final HttpServer server;
    private final GraphQLHandler graphQL;

    private StubServer(HttpServer server) throws IOException {
        this.server = server;
        ContentApiHandler content = new ContentApiHandler();
        server.createContext("/", content);
        server.createContext("/stream/", new StreamHandler(content::failureStatus));
        server.createContext("/specials/", content::specialPage);
        graphQL = new GraphQLHandler(content);
        server.createContext("/graphql", graphQL);
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/karte/", new KarteEventHandler());
        server.createContext("/firestore/", new FirestoreHandler());
        server.createContext("/live/", StubServer::liveStream);
        FirebaseHandler.register(server);
        AccountApiHandler account = new AccountApiHandler();
        account.register(server);
        LoginApiHandler.register(server, account);
        server.start();
        return new StubServer(server);
    }

    /** A live episode's movie_url, /live/<id>/index.m3u8, is sent on to the stream StreamHandler makes (live-<id>). */
    private static void liveStream(HttpExchange exchange) throws IOException {
        Matcher m = Pattern.compile("/live/(\\d+)/index\\.m3u8").matcher(exchange.getRequestURI().getPath());
        if (m.matches()) {
            exchange.getResponseHeaders().set("Location",
                    "http://" + exchange.getRequestHeaders().getFirst("Host") + "/stream/live-" + m.group(1) + ".m3u8");
        }
        exchange.sendResponseHeaders(m.matches() ? 307 : 404, -1);
        exchange.close();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The open subscriptions to new live chat comments (a test waits for the app's before it posts). */
    public int commentSubscriptions() {
        return graphQL.subscriptionCount(false);
    }

    /** The open subscriptions to live chat admin actions. */
    public int adminSubscriptions() {
        return graphQL.subscriptionCount(true);
    }

    public void stop() {
        server.stop(0);
        graphQL.stop();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on " + s.baseUrl());
    }
}
