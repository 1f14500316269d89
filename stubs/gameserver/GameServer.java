/*
 * Stand-in for the game's pay and login server, which is not rebuilt here: a small HTTP server on
 * 127.0.0.1 that makes pay orders and checks logins from the query alone. Any other path is 404.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class GameServer {

    private final HttpServer server;
    private final AtomicLong orderSeq = new AtomicLong(System.currentTimeMillis());
    /** The query of the last request received, as sent. */
    public volatile String lastQuery;

    /** Starts on 127.0.0.1 at the given port, or a free one for 0. */
    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the gamepay.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        lastQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = new HashMap<>();
        for (String pair : (lastQuery == null ? "" : lastQuery).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JSONObject answer = new JSONObject();
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/1.0/pay/order/unifiedorder":
                    answer.put("order_id", "DJ" + orderSeq.incrementAndGet());
                    answer.put("attach", query.get("attach"));
                    answer.put("notify_url", query.get("notify_url"));
                    break;
                case "/1.0/user/login/check":
                    String token = query.get("token");
                    String puid = query.get("puid");
                    boolean ok = token != null && !token.isEmpty() && puid != null && !puid.isEmpty();
                    answer.put("code", ok ? "0" : "1");
                    answer.put("token", token);
                    answer.put("puid", puid);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
