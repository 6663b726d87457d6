// Stand-in for the app's token-update server (POST /api/token/update), which can't be reached
// here. It keeps the last token of each user_id, or of "GUEST" when none is sent, and answers
// "success", or "failed" when the token is missing or empty.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TokenServer {
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpServer http;

    /** Listens on 127.0.0.1 at the given port, or at a free one for 0. */
    public TokenServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/token/update", this::update);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/token/update?domain=twa_new";
    }

    public void stop() {
        http.stop(0);
    }

    private void update(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String user = "GUEST";
        String token = "";
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            user = body.optString("user_id", user);
            token = body.optString("token");
        } catch (JSONException e) {
            // An unreadable body carries no token, so it is answered as failed.
        }
        String reply;
        if (token.isEmpty()) {
            reply = "{\"status\":\"failed\",\"message\":\"no token\"}";
        } else {
            tokens.put(user, token);
            reply = "{\"status\":\"success\",\"message\":\"token saved\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
