// Stand-in for the school's servers (not part of this project): white sites, forbid times and the cloud disk over HTTP on 127.0.0.1.
package com.xh.school;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<Long, JsonObject> schools = new HashMap<>();
    private final File boxDir;
    // fileId -> original name of uploaded files
    private final Map<String, String> names = new ConcurrentHashMap<>();

    private SchoolServer(int port, File dataFile, File boxDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = new Gson().fromJson(reader, JsonObject.class);
            for (JsonElement e : data.getAsJsonArray("schools")) {
                JsonObject school = e.getAsJsonObject();
                schools.put(school.get("schoolId").getAsLong(), school);
            }
        }
        this.boxDir = boxDir;
        boxDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static SchoolServer start(int port, File dataFile, File boxDir) throws IOException {
        return new SchoolServer(port, dataFile, boxDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            boolean post = path.equals("/api/box/upload");
            boolean known = post || path.equals("/api/info/whiteSites") || path.equals("/api/control/forbidTime")
                    || path.equals("/api/box/status") || path.equals("/api/box/downloadUrl")
                    || path.startsWith("/api/box/file/");
            if (!known) {
                message(ex, 404, "not found");
            } else if (!ex.getRequestMethod().equals(post ? "POST" : "GET")) {
                message(ex, 405, "method not allowed");
            } else if (path.equals("/api/info/whiteSites") || path.equals("/api/control/forbidTime")) {
                JsonObject school = school(ex, q);
                if (school != null) {
                    json(ex, 200, !path.endsWith("whiteSites") ? forbidTime(school)
                            : school.has("sites") ? school.get("sites") : new JsonArray());
                }
            } else if (path.equals("/api/box/status")) {
                JsonObject o = new JsonObject();
                o.addProperty("enable", true);
                json(ex, 200, o);
            } else if (post) {
                upload(ex, q.get("name"));
            } else {
                String id = path.equals("/api/box/downloadUrl") ? q.get("fileId") : path.substring(14);
                File file = boxFile(id);
                if (file == null) {
                    message(ex, 404, "unknown file");
                } else if (path.equals("/api/box/downloadUrl")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("fileId", id);
                    o.addProperty("url", baseUrl() + "/api/box/file/" + id);
                    json(ex, 200, o);
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            }
        } catch (RuntimeException e) {
            message(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // Looks up ?schoolId=N; answers 400/404 itself and returns null when there is none.
    private JsonObject school(HttpExchange ex, Map<String, String> q) throws IOException {
        long id;
        try {
            id = Long.parseLong(q.get("schoolId"));
        } catch (NumberFormatException e) {
            message(ex, 400, "bad schoolId");
            return null;
        }
        JsonObject school = schools.get(id);
        if (school == null) {
            message(ex, 404, "unknown school");
        }
        return school;
    }

    // The school's forbidTime with every "HH:mm" turned into epoch millis of today.
    private static JsonObject forbidTime(JsonObject school) {
        JsonObject ft = school.has("forbidTime") ? school.getAsJsonObject("forbidTime").deepCopy() : new JsonObject();
        if (ft.has("curfew") && ft.get("curfew").isJsonObject()) {
            JsonObject curfew = ft.getAsJsonObject("curfew");
            toMillis(curfew, "beginTime", null);
            toMillis(curfew, "endTime", null);
        }
        convertAll(ft, "periods", "beginTime", "endTime");
        convertAll(ft, "scenes", "startAt", "endAt");
        return ft;
    }

    private static void convertAll(JsonObject ft, String list, String begin, String end) {
        if (ft.has(list) && ft.get(list).isJsonArray()) {
            for (JsonElement e : ft.getAsJsonArray(list)) {
                Long start = toMillis(e.getAsJsonObject(), begin, null);
                toMillis(e.getAsJsonObject(), end, start);
            }
        }
    }

    // Replaces o[key] "HH:mm" by today's millis; a time before notBefore moves to the next day.
    private static Long toMillis(JsonObject o, String key, Long notBefore) {
        JsonElement v = o.get(key);
        if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) {
            return null;
        }
        long millis = LocalDate.now().atTime(LocalTime.parse(v.getAsString()))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (notBefore != null && millis < notBefore) {
            millis += DAY;
        }
        o.add(key, new JsonPrimitive(millis));
        return millis;
    }

    private void upload(HttpExchange ex, String name) throws IOException {
        if (name == null || name.isEmpty()) {
            message(ex, 400, "empty name");
            return;
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Files.write(new File(boxDir, id).toPath(), body);
        names.put(id, name);
        JsonObject o = new JsonObject();
        o.addProperty("fileId", id);
        o.addProperty("name", name);
        o.addProperty("size", body.length);
        o.addProperty("url", baseUrl() + "/api/box/file/" + id);
        json(ex, 200, o);
    }

    // The stored file for an id, or null; ids are plain word characters only.
    private File boxFile(String id) {
        if (id == null || !id.matches("\\w+")) {
            return null;
        }
        File f = new File(boxDir, id);
        return f.isFile() ? f : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void message(HttpExchange ex, int code, String text) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        json(ex, code, o);
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
