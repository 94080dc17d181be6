/*
 * Stand-in for the game's online score server, which can't be had here. It keeps the submitted
 * scores in memory, per game, and serves the two scripts the game calls:
 *   submitscore1.asp?game=G&name=N&score=S      stores one entry and answers OK
 *   globalhighscore1.asp?game=G&top=T           the best T entries of G, best first, one
 *                                                "1. NAME 120" line each, each followed by "~~"
 * Run: java stubs/ScoreServer.java [port]   (default 8080, on 127.0.0.1). The game reaches it
 * through the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port), so the
 * requests come in absolute form and are matched by their path.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private record Entry(String name, int score) {}

    private final Map<String, List<Entry>> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ScoreServer server = new ScoreServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/backend/submitscore1.asp", server::submit);
        http.createContext("/backend/globalhighscore1.asp", server::top);
        http.start();
        System.out.println("Score server stand-in listening on 127.0.0.1:" + port);
    }

    private void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String name = query.getOrDefault("name", "");
        int score;
        try {
            score = Integer.parseInt(query.getOrDefault("score", ""));
        } catch (NumberFormatException e) {
            answer(exchange, 400, "bad score");
            return;
        }
        synchronized (scores) {
            scores.computeIfAbsent(query.getOrDefault("game", ""), g -> new ArrayList<>()).add(new Entry(name, score));
        }
        answer(exchange, 200, "OK");
    }

    private void top(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        int top = Integer.parseInt(query.getOrDefault("top", "10"));
        List<Entry> entries;
        synchronized (scores) {
            entries = new ArrayList<>(scores.getOrDefault(query.getOrDefault("game", ""), new ArrayList<>()));
        }
        entries.sort((a, b) -> b.score() - a.score());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < entries.size() && i < top; i++) {
            text.append(i + 1).append(". ").append(entries.get(i).name()).append(' ').append(entries.get(i).score()).append("~~");
        }
        answer(exchange, 200, text.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
