// Stand-in for the game's own score server (www.scoreserver.example), which cannot be had.
// It keeps the scores sent to it in memory and answers the global top scores.
// Run: java stubs/ScoreServer.java [port]; the game reaches it as its HTTP proxy:
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> on the JVM that runs MicroEmulator.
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
import java.util.stream.Collectors;

public class ScoreServer {
    /** Scores kept for each game: name and score. */
    static final Map<String, List<Map.Entry<String, Integer>>> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/", ScoreServer::answer);
        server.start();
        System.out.println("Stand-in score server on 127.0.0.1:" + port);
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        List<Map.Entry<String, Integer>> kept = scores.computeIfAbsent(query.get("game"), game -> new ArrayList<>());
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = "";
        if (path.equals("/backend/scoresubmission.asp")) {
            kept.add(Map.entry(query.get("name"), Integer.parseInt(query.get("score"))));
        } else if (path.equals("/backend/globalhighscore.asp")) {
            body = kept.stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .limit(Integer.parseInt(query.getOrDefault("top", "10")))
                    .map(entry -> entry.getKey() + "~~" + entry.getValue()).collect(Collectors.joining("~~"));
        } else {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + body);
    }
}
