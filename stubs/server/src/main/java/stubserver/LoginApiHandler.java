/*
 * Stand-in for the app's web login pages (part of the server stand-in): the login page the app's web view opens
 * (GET mypage/app_login/auth; a POST there is the account handler's JSON web login), whose form posts to the
 * callback page that hands the app an auth code through getAuthCode() (the code comes from AccountApiHandler, whose
 * auth/user takes it), and the plain pages and images the login and registration screens open (info/, about/, hc/:
 * a page titled by its path), and the content's images (images/); every .png is a plain placeholder of a thumbnail's
 * shape, 160x90 pixels of one solid blue grey.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public final class LoginApiHandler implements HttpHandler {

    /** The placeholder image of the pages and the content: 16:9 like a thumbnail, one solid blue grey. */
    private static final byte[] PLACEHOLDER_PNG = placeholderPng(160, 90, 0x78909C);

    private final AccountApiHandler account;

    private LoginApiHandler(AccountApiHandler account) {
        this.account = account;
    }

    /** Serves the web login pages and the plain pages; the auth code and auth/* are the account handler's. */
    public static void register(HttpServer server, AccountApiHandler account) {
        LoginApiHandler handler = new LoginApiHandler(account);
        for (String pages : new String[] {"/mypage/app_login/", "/info/", "/about/", "/hc/", "/images/"}) {
            server.createContext(pages, handler);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/mypage/app_login/auth")) {
                if (exchange.getRequestMethod().equals("POST")) account.handle(exchange);
                else html(exchange, loginPage());
            } else if (path.equals("/mypage/app_login/nikkei_oauth_callback")) {
                html(exchange, callbackPage(params(exchange)));
            } else if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", PLACEHOLDER_PNG);
            } else if (path.startsWith("/info/") || path.startsWith("/about/") || path.startsWith("/hc/")) {
                html(exchange, "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] placeholderPng(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private String loginPage() {
        return "<html><body><form method=\"post\" action=\"nikkei_oauth_callback\">"
                + "<input id=\"user\" name=\"user\"><input id=\"password\" name=\"password\" type=\"password\">"
                + "<button id=\"submit\" type=\"submit\">Log in</button></form></body></html>";
    }

    // The app reads the code through getAuthCode() and sends it to auth/user; a wrong login gives null.
    private String callbackPage(Map<String, String> params) {
        String code = account.webLoginCode(params.getOrDefault("user", ""), params.getOrDefault("password", ""));
        return "<html><head><script>function getAuthCode() { return " + (code == null ? "null" : "\"" + code + "\"")
                + "; }</script></head><body><button id=\"app_back_btn\">Back</button></body></html>";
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

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
