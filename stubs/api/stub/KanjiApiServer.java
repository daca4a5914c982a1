// Stand-in for the app's kanji API server, which is not available here: a small local HTTP server
// that serves every ApiInterface endpoint from the data in stubs/api/kyoiku.json.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static java.util.Collections.singletonMap;

/** Serves the API under http://127.0.0.1:&lt;port&gt;/api, computing every answer from the request and data. */
public final class KanjiApiServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String SVG = "image/svg+xml; charset=utf-8";

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final JsonArray grades;
    private final HttpServer server;

    private KanjiApiServer() throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/api/kyoiku.json"));
        data = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        grades = data.getAsJsonArray("grades");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", this::handle);
        server.start();
    }

    /** Loads stubs/api/kyoiku.json (relative to the working directory) and serves it on a free port. */
    public static KanjiApiServer start() throws IOException {
        return new KanjiApiServer();
    }

    /** The base URL, ending in /api, that the ApiInterface paths are relative to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] seg = path.replaceAll("^/api/?|/+$", "").split("/+");
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                error(ex, 405, "Method " + ex.getRequestMethod() + " not allowed on " + path);
            } else if (seg.length == 1 && seg[0].equals("now")) {
                send(ex, 200, JSON, gson.toJson(now()));
            } else if (seg.length == 2 && seg[0].equals("kyoiku") && seg[1].equals("error")) {
                error(ex, 500, "Error test endpoint: the server failed on purpose");
            } else if (seg.length >= 3 && (seg[0].equals("kyoiku") || seg[0].equals("svg"))) {
                serveGrade(ex, seg, path);
            } else {
                error(ex, 404, "Unknown path " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 500, "Stub server failure: " + e);
        } finally {
            ex.close();
        }
    }

    /** Answers /kyoiku/{id}/all[/beta], /kyoiku/{id}/{kanjiId}[/{locale}] and /svg/{id}/{kanjiId}. */
    private void serveGrade(HttpExchange ex, String[] seg, String path) throws IOException {
        JsonArray grade = item(grades, seg[1]);
        boolean kyoiku = seg[0].equals("kyoiku");
        JsonObject kanji = grade == null ? null : (JsonObject) item(grade, seg[2]);
        if (grade == null) {
            error(ex, 404, "No grade " + seg[1]);
        } else if (kyoiku && seg[2].equals("all") && (seg.length == 3 || seg.length == 4 && seg[3].equals("beta"))) {
            send(ex, 200, JSON, gson.toJson(list(grade, Integer.parseInt(seg[1]))));
        } else if (kyoiku && seg.length <= 4 && !seg[2].equals("all")) {
            send(ex, 200, JSON, gson.toJson(detail(kanji, seg.length == 4 ? seg[3] : "en")));
        } else if (!kyoiku && seg.length == 3 && kanji != null) {
            send(ex, 200, SVG, svg(kanji.get("kanji").getAsString()));
        } else {
            error(ex, 404, kyoiku || seg.length > 3 ? "Unknown path " + path : "No kanji " + seg[2] + " in grade " + seg[1]);
        }
    }

    private JsonArray now() {
        String[] ymd = data.get("updated").getAsString().split("-");
        JsonObject info = new JsonObject();
        info.addProperty("lastUpdate", ymd[2] + ymd[1] + ymd[0]);
        info.addProperty("availableLevel", grades.size());
        info.add("updateText", data.get("note"));
        JsonArray result = new JsonArray();
        result.add(info);
        return result;
    }

    private static JsonArray list(JsonArray grade, int level) {
        JsonArray result = new JsonArray();
        for (int i = 0; i < grade.size(); i++) {
            JsonObject k = grade.get(i).getAsJsonObject();
            JsonArray searches = new JsonArray();
            searches.add(k.get("kanji"));
            searches.add(k.getAsJsonObject("detail").getAsJsonObject("en").get("meaning"));
            for (JsonElement reading : k.getAsJsonArray("readings")) {
                searches.add(reading);
            }
            JsonObject item = new JsonObject();
            item.addProperty("index", i + 1);
            item.addProperty("level", level);
            item.addProperty("svgId", String.format("kanji_%05x", k.get("kanji").getAsString().codePointAt(0)));
            item.add("searches", searches);
            result.add(item);
        }
        return result;
    }

    private static JsonObject detail(JsonObject kanji, String locale) {
        JsonObject result = new JsonObject();
        result.addProperty("error", kanji == null);
        if (kanji != null) {
            JsonObject details = kanji.getAsJsonObject("detail");
            result.add("kanji", details.get(details.has(locale) ? locale : "en"));
        }
        return result;
    }

    private static String svg(String kanji) {
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"109\" height=\"109\" viewBox=\"0 0 109 109\">"
                + "<rect x=\"0\" y=\"0\" width=\"109\" height=\"109\" fill=\"#ffffff\"/>"
                + "<text x=\"54.5\" y=\"90\" font-size=\"96\" text-anchor=\"middle\" fill=\"#000000\">"
                + kanji + "</text></svg>";
    }

    /** The element at a 1-based position given as text, or null when it is not a number in range. */
    @SuppressWarnings("unchecked")
    private static <T extends JsonElement> T item(JsonArray array, String position) {
        int n = position.matches("\\d{1,9}") ? Integer.parseInt(position) : 0;
        return n >= 1 && n <= array.size() ? (T) array.get(n - 1) : null;
    }

    private void error(HttpExchange ex, int status, String message) throws IOException {
        Object body = singletonMap("error", singletonMap("data", singletonMap("message", message)));
        send(ex, status, JSON, gson.toJson(body));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
