// Stand-in for the team's feed server: serves a folder's files over HTTP on 127.0.0.1 (usage: java FeedServer.java <folder> <port>),
// and answers the fan club search and the article-by-link request from the data it serves.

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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class FeedServer {
    private static final String CHAT_POST = "/chat/post", CHAT_FILE = "/feeds/chat.json";
    private static final String CLUB_SEARCH = "/feeds/fanclubs/search_by_coordinates", CLUB_FILE = "feeds/fanclubs/clubs.json";
    private static final String ARTICLE_BY_LINK = "/feeds/article_detail_by_link.json";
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
            Map<String, String> p = params(ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            posted.add("{\"author_name\":" + json(p.get("user_name")) + ",\"time\":" + json(LocalTime.now().format(DateTimeFormatter.ofPattern("h:mm a")))
                    + ",\"comment\":" + json(p.get("comment")) + ",\"type\":\"guest_comment\"}");
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals(CLUB_SEARCH)) {
            send(ex, 200, TYPES.get("json"), searchClubs(root, params(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals(ARTICLE_BY_LINK)) { // the app encodes the link twice, so it is decoded once more
            String article = articleByLink(root, URLDecoder.decode(params(ex.getRequestURI().getRawQuery()).getOrDefault("url", ""), StandardCharsets.UTF_8));
            if (article == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, TYPES.get("json"), article.getBytes(StandardCharsets.UTF_8));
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

    /** The clubs of the data file with their distance in miles from latitude/longitude, nearest first; with query, only those whose name, city, state or zip code holds it. */
    private static String searchClubs(Path root, Map<String, String> p) throws IOException {
        double lat = Double.parseDouble(p.getOrDefault("latitude", "0")), lon = Double.parseDouble(p.getOrDefault("longitude", "0"));
        String query = p.getOrDefault("query", "").toLowerCase();
        List<Map.Entry<Double, String>> found = new ArrayList<>();
        for (String club : objects(Files.readString(root.resolve(CLUB_FILE)))) {
            if (Stream.of("name", "city", "state", "zipcode").anyMatch(f -> Objects.toString(field(club, f), "").toLowerCase().contains(query))) {
                double miles = miles(lat, lon, Double.parseDouble(field(club, "latitude")), Double.parseDouble(field(club, "longitude")));
                found.add(Map.entry(miles, club.substring(0, club.lastIndexOf('}')) + ", \"distance\": " + miles + "}"));
            }
        }
        found.sort(Map.Entry.comparingByKey());
        return found.stream().map(Map.Entry::getValue).collect(Collectors.joining(",", "[", "]"));
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) { // great-circle distance (haversine)
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }

    /** The served article whose website_content_url is link: from the detail files first, then the articles feed; null when none. */
    private static String articleByLink(Path root, String link) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root.resolve("feeds"))) {
            files = walk.filter(f -> f.toString().endsWith(".json") && (f.getParent().getFileName().toString().matches(".*_detail|gallery")
                    || f.getFileName().toString().equals("articles.json"))).sorted(Comparator.comparing(f -> f.getFileName().toString().equals("articles.json"))).collect(Collectors.toList());
        }
        for (Path f : files)
            for (String article : objects(Files.readString(f)))
                if (link.equals(field(article, "website_content_url"))) return article;
        return null;
    }

    /** The top-level objects of a JSON text, as text: an array's elements, or the text itself. */
    private static List<String> objects(String s) {
        List<String> out = new ArrayList<>();
        int base = s.trim().startsWith("[") ? 1 : 0, depth = 0, start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') i = endOfString(s, i);
            else if (c == '{' || c == '[') { if (depth++ == base) start = i; }
            else if ((c == '}' || c == ']') && --depth == base && c == '}') out.add(s.substring(start, i + 1));
        }
        return out;
    }

    private static int endOfString(String s, int i) { // the index of the quote that closes the string opened at i
        for (i++; s.charAt(i) != '"'; i++) if (s.charAt(i) == '\\') i++;
        return i;
    }

    /** An object's own field (not one of what it nests), strings unquoted; null when it has none. */
    private static String field(String obj, String name) {
        StringBuilder own = new StringBuilder();
        for (int i = 0, depth = 0; i < obj.length(); i++) {
            char c = obj.charAt(i);
            int end = c == '"' ? endOfString(obj, i) : i;
            if (c == '{' || c == '[') depth++;
            if (depth == 1) own.append(obj, i, end + 1);
            if (c == '}' || c == ']') depth--;
            i = end;
        }
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(own);
        return !m.find() ? null : m.group(2) == null ? m.group(1) : m.group(2).replace("\\/", "/").replace("\\\"", "\"");
    }

    private static Map<String, String> params(String query) { // a query or form body's values, decoded
        Map<String, String> p = new HashMap<>();
        for (String kv : String.valueOf(query).split("&")) if (kv.contains("=")) p.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
        return p;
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
