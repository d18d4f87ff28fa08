// Stand-in for the team's feed server: serves a folder's files over HTTP on 127.0.0.1 (usage: java FeedServer.java <folder> <port>).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class FeedServer {
    private static final String CHAT_POST = "/chat/post", CHAT_FILE = "/feeds/chat.json";
    private static final Map<String, String> TYPES = Map.of("json", "application/json; charset=utf-8", "html", "text/html; charset=utf-8",
            "png", "image/png", "mp3", "audio/mpeg", "pls", "audio/x-scpls", "ics", "text/calendar; charset=utf-8");
    private static final List<String> posted = new CopyOnWriteArrayList<>(); // chat comments posted since start, kept in memory

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", ex -> {
            try { handle(ex, root); } catch (Exception e) { e.printStackTrace(); } finally { ex.close(); }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Serving " + root + " on http://127.0.0.1:" + args[1]);
    }

    private static void handle(HttpExchange ex, Path root) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals(CHAT_POST)) { // the app sends user_name and comment in the query (GET); a POST form body is read too
            String q = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new HashMap<>();
            for (String kv : q.split("&")) if (kv.contains("=")) p.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
            posted.add("{\"author_name\":" + json(p.get("user_name")) + ",\"time\":" + json(LocalTime.now().format(DateTimeFormatter.ofPattern("h:mm a")))
                    + ",\"comment\":" + json(p.get("comment")) + ",\"type\":\"guest_comment\"}");
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = root.resolve(path.substring(1)).normalize();
        if (Files.isDirectory(file)) file = file.resolve("index.html");
        if (!ex.getRequestMethod().equals("GET") || !file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file);
        if (path.equals(CHAT_FILE) && !posted.isEmpty()) { // posted comments join the end of event_items, the file's last array
            String s = new String(body, StandardCharsets.UTF_8);
            int end = s.lastIndexOf(']');
            body = (s.substring(0, end) + "," + String.join(",", posted) + s.substring(end)).getBytes(StandardCharsets.UTF_8);
        }
        String name = file.getFileName().toString();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "html"; // extensionless files are pages
        send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static String json(String s) {
        return s == null ? "\"\"" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "") + "\"";
    }
}
