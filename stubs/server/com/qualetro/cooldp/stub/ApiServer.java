// Stand-in for the app's own HTTP server, which can't be had. It answers the calls in
// com.qualetro.cooldp.api.ApiService from a small data file (stubs/server/data.json) and
// draws the pictures itself, so the app can be run and tested against 127.0.0.1.
package com.qualetro.cooldp.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.*;
import java.util.*;
import java.util.regex.*;

public class ApiServer {
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("uuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d{6})_([01])\\.jpg");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The data file's layout. */
    static class Data { Donate donate; List<Pic> pictures; }
    static class Donate { float money; int users; int trades; float moneyCost; boolean noMoney; }
    static class Pic { String kind; Integer day; String date; String title; String author; String source; boolean sourceTodo; }

    private final HttpServer server;
    private final Data data;

    private ApiServer(HttpServer server, Data data) { this.server = server; this.data = data; }

    public static ApiServer start(int port, File dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Data data;
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer api = new ApiServer(http, data);
        http.createContext("/", api::handle);
        http.start();
        return api;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher m = IMAGE.matcher(path);
            LocalDate imageDay = m.matches() ? parseDay(m.group(1)) : null;
            if (!"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(404, -1);
            } else if (path.equals("/cooldp.do")) {
                sendJson(ex, pictureList(ex, q));
            } else if (path.equals("/cooldp/source2.do")) {
                Pic p = find(parseDay(q.get("d")), q.get("dd"));
                JsonObject o = new JsonObject();
                o.addProperty("source", p == null ? null : p.source);
                o.addProperty("sourceTodo", p != null && p.sourceTodo);
                sendJson(ex, o);
            } else if (path.equals("/donate/money2.do")) {
                sendJson(ex, GSON.toJsonTree(data.donate));
            } else if (imageDay != null && find(imageDay, m.group(2)) != null) {
                send(ex, "image/jpeg", drawPicture(imageDay, m.group(2).equals("1")));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject pictureList(HttpExchange ex, Map<String, String> q) {
        LocalDate day = parseDay(q.get("d"));
        JsonObject reply = new JsonObject();
        JsonArray images = new JsonArray();
        reply.addProperty("status", day == null ? 1 : 0);
        Pic p = find(day, q.get("dd"));
        if (p != null) {
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).filter(h -> !h.isEmpty())
                    .orElse("127.0.0.1:" + server.getAddress().getPort());
            String dd = "1".equals(q.get("dd")) ? "1" : "0";
            JsonObject item = new JsonObject();
            item.addProperty("title", p.title);
            item.addProperty("author", p.author);
            item.addProperty("source", p.source);
            item.addProperty("sourceTodo", p.sourceTodo);
            item.addProperty("date", day.format(LONG));
            item.addProperty("url", "http://" + host + "/img/" + day.format(SHORT) + "_" + dd + ".jpg");
            images.add(item);
        }
        reply.add("images", images);
        return reply;
    }

    /** The data's picture for that day and kind (dd "1" = 2d, otherwise photo), or null. */
    private Pic find(LocalDate day, String dd) {
        if (day == null || data.pictures == null) {
            return null;
        }
        String kind = "1".equals(dd) ? "2d" : "photo";
        LocalDate today = LocalDate.now();
        for (Pic p : data.pictures) {
            LocalDate when = p.date != null ? LocalDate.parse(p.date, LONG)
                    : p.day != null ? today.plusDays(p.day) : null;
            if (kind.equals(p.kind) && day.equals(when)) {
                return p;
            }
        }
        return null;
    }

    private static LocalDate parseDay(String yyMMdd) {
        try {
            return yyMMdd == null || !yyMMdd.matches("\\d{6}") ? null : LocalDate.parse(yyMMdd, SHORT);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** A solid colour from the day and kind, with a lighter circle on it. */
    private static byte[] drawPicture(LocalDate day, boolean twoD) throws IOException {
        float hue = (float) ((day.toEpochDay() * 0.137 + (twoD ? 0.5 : 0)) % 1.0);
        BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.7f));
        g.fillRect(0, 0, 360, 640);
        g.setColor(Color.getHSBColor(hue, 0.3f, 0.95f));
        g.fillOval(80, 220, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println(start(port, dataFile).baseUrl());
    }
}
