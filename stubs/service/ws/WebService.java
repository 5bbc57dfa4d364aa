/*
 * Stand-in for the app's web service (ws.php?cmd=...), which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers each cmd the app calls, from an in-memory store seeded from
 * data.json beside this file. Runs point the JVM's http.proxyHost/http.proxyPort at it, so the
 * app's URL stays as written and no request leaves the machine.
 */
package ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

    /** The store: data.json's lists, changed by addProblem and saveSolution. */
    public final JSONObject store;
    private final HttpServer server;

    private WebService() throws IOException, JSONException {
        store = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/service/ws/data.json")),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a service with a fresh store and points this JVM's HTTP proxy at it. */
    public static WebService start() throws Exception {
        WebService ws = new WebService();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ws.server.getAddress().getPort()));
        return ws;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            Map<String, String> fields = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), fields);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
            reply = answer(fields).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            reply = new byte[0];
        }
        exchange.sendResponseHeaders(reply.length > 0 ? 200 : 400, reply.length > 0 ? reply.length : -1);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }

    private static void parse(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(Map<String, String> f) throws JSONException {
        switch (f.getOrDefault("cmd", "")) {
            case "getAllParam": {
                JSONObject admin = find("admins", "device_id", f.get("device_id"));
                return data(new JSONObject().put("params", store.getJSONArray("params"))
                        .put("is_admin", admin != null)
                        .put("user_name", admin == null ? "" : admin.getString("user_name")));
            }
            case "getAllData":
                return data(new JSONObject().put("items", store.getJSONArray("items"))
                        .put("books", store.getJSONArray("books"))
                        .put("chapters", store.getJSONArray("chapters"))
                        .put("faqih", store.getJSONArray("faqih")));
            case "getItemsCount":
                return data(new JSONObject().put("item_count", counts("items", "item_id", 0, 0)));
            case "getBooksCount":
                return data(new JSONObject().put("book_count", counts("books", "book_id", num(f, "item_id"), 0)));
            case "getChaptersCount":
                return data(new JSONObject().put("chapter_count",
                        counts("chapters", "chapter_id", num(f, "item_id"), num(f, "book_id"))));
            case "getProblemsByCount":
                return problems(f);
            case "getProblemSolutions": {
                JSONArray out = new JSONArray();
                for (JSONObject s : list("solutions"))
                    if (s.getInt("problem_id") == num(f, "problem_id"))
                        out.put(new JSONObject(s.toString()).put("faqih_name",
                                find("faqih", "faqih_id", s.getString("faqih_id")).getString("faqih_name")));
                return status(new JSONObject().put("data", out));
            }
            case "addProblem":
                return addProblem(f);
            case "saveSolution":
                return saveSolution(f);
            case "getAllNews":
                return data(new JSONObject().put("news", store.getJSONArray("news")));
            default:
                throw new JSONException("unknown cmd");
        }
    }

    /** Answered questions (status 4) per row of table, for one item and book where not 0. */
    private JSONArray counts(String table, String key, int itemId, int bookId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : list(table)) {
            int count = 0;
            for (JSONObject p : list("problems"))
                if (p.getInt("status") == 4 && p.getInt(key) == row.getInt(key)
                        && (itemId == 0 || p.getInt("item_id") == itemId)
                        && (bookId == 0 || p.getInt("book_id") == bookId))
                    count++;
            out.put(new JSONObject().put(key, row.getInt(key)).put("count", count));
        }
        return out;
    }

    /**
     * A device's own questions (any status but 0), the ones waiting for an answer (is_answer:
     * status 1 or 2), or the answered ones; filtered by the ids that are not 0 and by the text,
     * newest first, one page of count from start, with the total in "time".
     */
    private JSONObject problems(Map<String, String> f) throws JSONException {
        String device = f.get("device_id");
        String text = f.getOrDefault("problem", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : list("problems")) {
            int status = p.getInt("status");
            boolean wanted = device != null ? status != 0 && device.equals(p.getString("device_id"))
                    : "true".equals(f.get("is_answer")) ? status == 1 || status == 2 : status == 4;
            for (String key : new String[]{"item_id", "book_id", "chapter_id", "faqih_id"})
                wanted &= num(f, key) == 0 || p.getInt(key) == num(f, key);
            if (wanted && p.getString("problem_text").contains(text))
                found.add(p);
        }
        found.sort((a, b) -> a.optInt("update_time") != b.optInt("update_time")
                ? b.optInt("update_time") - a.optInt("update_time")
                : b.optInt("problem_id") - a.optInt("problem_id"));
        int start = num(f, "start");
        int end = Math.min(found.size(), start + (f.containsKey("count") ? num(f, "count") : found.size()));
        return status(new JSONObject().put("time", found.size())
                .put("data", new JSONArray(found.subList(Math.min(start, end), end))));
    }

    /** problem_id 0 adds a question (status 1); another id updates it, or deletes it with new_status 0. */
    private JSONObject addProblem(Map<String, String> f) throws JSONException {
        JSONObject p = find("problems", "problem_id", f.get("problem_id"));
        if (p == null) {
            int id = 0;
            for (JSONObject q : list("problems"))
                id = Math.max(id, q.getInt("problem_id"));
            p = new JSONObject().put("problem_id", id + 1).put("item_id", 0)
                    .put("device_id", f.getOrDefault("device_id", ""));
            store.getJSONArray("problems").put(p);
        }
        p.put("status", num(f, "new_status") == 0 ? 0 : 1).put("update_time", now());
        if (num(f, "new_status") != 0) {
            for (String key : new String[]{"name", "mobile", "email"})
                p.put(key, f.getOrDefault(key, ""));
            p.put("problem_text", f.getOrDefault("problem", ""));
            for (String key : new String[]{"faqih_id", "book_id", "chapter_id"})
                p.put(key, num(f, key));
        }
        return status(new JSONObject().put("problem_id", p.getInt("problem_id")));
    }

    /** Keeps one answer per question and faqih, and sets the question's status, book and chapter. */
    private JSONObject saveSolution(Map<String, String> f) throws JSONException {
        JSONObject p = find("problems", "problem_id", f.get("problem_id"));
        if (p == null)
            throw new JSONException("no such problem");
        JSONObject s = null;
        for (JSONObject row : list("solutions"))
            if (row.getInt("problem_id") == num(f, "problem_id") && row.getInt("faqih_id") == num(f, "faqih_id"))
                s = row;
        if (s == null) {
            s = new JSONObject().put("problem_id", num(f, "problem_id")).put("faqih_id", num(f, "faqih_id"));
            store.getJSONArray("solutions").put(s);
        }
        s.put("solution_text", f.getOrDefault("solution", "")).put("created_by", f.getOrDefault("created_by", ""))
                .put("update_time", now());
        p.put("status", num(f, "status")).put("book_id", num(f, "book_id"))
                .put("chapter_id", num(f, "chapter_id")).put("update_time", now());
        return status(new JSONObject().put("problem_id", p.getInt("problem_id")));
    }

    public List<JSONObject> list(String table) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = store.getJSONArray(table);
        for (int i = 0; i < array.length(); i++)
            rows.add(array.getJSONObject(i));
        return rows;
    }

    /** The row of table whose key reads as value, or null. */
    public JSONObject find(String table, String key, String value) throws JSONException {
        for (JSONObject row : list(table))
            if (row.getString(key).equals(value))
                return row;
        return null;
    }

    private static int num(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(f.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static JSONObject data(JSONObject data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    private static JSONObject status(JSONObject status) throws JSONException {
        return new JSONObject().put("status", status);
    }
}
