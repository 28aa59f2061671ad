// Stands in for the game's server, the YouTube data API and the news feeds; not part of the app.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the game's server (plain, but it keeps state and computes), for the YouTube data API
 * paths of the help page and for the news feeds. Start: main [port] [--market-closed], or start(...).
 */
public final class BackendStandIn {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("CET"));
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(DATE.format(d.toInstant()))).create();
    private static final Pattern TIME = Pattern.compile("\\{(rfc|iso):(-?\\d+)}");

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    private record Route(String method, String[] path, boolean open, Handler handler) {
    }

    private record Raw(String type, byte[] bytes) {
    }

    private static final class Req {
        Game.Player me;
        final List<String> params = new ArrayList<>();
        Map<String, String> form = Map.of();
        String type;
        byte[] body;

        String p(int i) {
            return params.get(i);
        }

        String f(String key) {
            return form.get(key);
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Game game;
    private final JsonObject youtube;
    private final long t0;
    private HttpServer server;

    private BackendStandIn(boolean marketClosed) {
        game = Seed.load(!marketClosed);
        t0 = game.now;
        youtube = GSON.fromJson(new InputStreamReader(resource("/backend/youtube.json"), StandardCharsets.UTF_8), JsonObject.class);
        routes();
    }

    public static BackendStandIn start(int port, boolean marketClosed) throws IOException {
        BackendStandIn b = new BackendStandIn(marketClosed);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Moves a price (ten-thousandths): waiting orders that now meet their limits execute, alarms it crosses are reached. */
    public void setPrice(String isin, long bid, long ask) {
        synchronized (game) {
            game.setPrice(isin, bid, ask);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 18765;
        boolean closed = false;
        for (String a : args)
            if (a.equals("--market-closed")) closed = true;
            else port = Integer.parseInt(a);
        BackendStandIn b = start(port, closed);
        System.out.println("Backend stand-in on http://127.0.0.1:" + b.port() + "/" + (closed ? " (market closed)" : ""));
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private static InputStream resource(String name) {
        return BackendStandIn.class.getResourceAsStream(name);
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            throw new Game.Fail(400, "number expected");
        }
    }

    private void on(String spec, Handler h) {
        on(spec, false, h);
    }

    private void on(String spec, boolean open, Handler h) {
        String[] s = spec.split(" ");
        routes.add(new Route(s[0], s[1].substring(1).split("/"), open, h));
    }

    private void routes() {
        Game g = game;
        on("POST /users", true, r -> g.createUser(r.f("userName"), r.f("googleTokenV3")));
        on("GET /users/me", r -> g.view(r.me, r.me));
        on("PUT /users/me", r -> {
            String n = r.f("userName");
            if (n == null || n.isBlank()) throw new Game.Fail(400, "userName missing");
            r.me.userName = n.trim();
            return null;
        });
        on("POST /users/me/avatar", r -> avatar(r));
        on("GET /users/{id}/avatar", true, r -> {
            Game.Player p = g.player(r.p(0), null);
            if (p.avatar == null) throw new Game.Fail(404, "no avatar");
            return new Raw(p.avatarType, p.avatar);
        });
        on("GET /users/me/threads", r -> g.threads(r.me));
        on("GET /users/me/friends", r -> g.users(r.me.contacts.stream().map(g.players::get).toList()));
        on("GET /users/me/friends/contains/{id}", r -> r.me.contacts.contains(g.player(r.p(0), r.me).ID));
        on("POST /users/me/friends/add/{id}", r -> {
            g.addContact(r.me, r.p(0), "true".equals(r.f("bidirectional")));
            return null;
        });
        on("DELETE /users/me/friends/{id}", r -> {
            if (!r.me.contacts.remove(r.p(0))) throw new Game.Fail(404, "not a contact");
            return null;
        });
        on("GET /users/me/watches/{isin}", r -> r.me.watch.contains(g.stock(r.p(0)).ISIN));
        on("POST /users/me/watch/{isin}", r -> {
            r.me.watch.add(g.stock(r.p(0)).ISIN);
            return null;
        });
        on("DELETE /users/me/watch/{isin}", r -> {
            r.me.watch.remove(r.p(0));
            return null;
        });
        on("GET /users/me/logs/{isin}/{range}", r -> g.logs(r.me, g.stock(r.p(0)).ISIN, r.p(1)));
        on("POST /users/me/buy/money", r -> g.buyMoney(r.me, r.f("amount"), r.f("googleReceipt"), r.f("googleProductID"), r.f("is_no_iap")));
        on("POST /users/me/buy/ads", r -> g.buy(r.me, "ads", r.f("googleReceipt"), r.f("googleProductID")));
        on("POST /users/me/buy/reset", r -> g.buy(r.me, "reset", r.f("googleReceipt"), r.f("googleProductID")));
        on("POST /users/me/device/register", r -> {
            r.me.deviceToken = r.f("token");
            return null;
        });
        on("DELETE /users/me/device/badge", r -> null);
        on("POST /users/me/appInfo", r -> null);
        on("POST /users/me/seenRatingDialog", r -> {
            r.me.rateSeen = new Date(g.now);
            return null;
        });
        on("GET /users/search/{term}", r -> g.searchUsers(r.me, r.p(0)));
        on("GET /users/{id}", r -> g.view(g.player(r.p(0), r.me), r.me));
        on("GET /users/{id}/chart/{range}", r -> g.userChart(g.player(r.p(0), r.me), r.p(1)));
        on("GET /users/{id}/logs/{range}", r -> g.logs(g.player(r.p(0), r.me), null, r.p(1)));
        on("GET /users/{id}/messages/new/{lastID}", r -> g.conversation(r.me, g.player(r.p(0), r.me), Long.MAX_VALUE, num(r.p(1))));
        on("GET /users/{id}/messages/{lastID}", r -> {
            long last = num(r.p(1));
            return g.conversation(r.me, g.player(r.p(0), r.me), last < 0 ? Long.MAX_VALUE : last, -1);
        });
        on("POST /messages/user", r -> g.send(r.me, r.f("userID"), r.f("content")));
        on("GET /top/{range}", r -> g.top(r.me, r.p(0)));
        on("GET /stocks/all/{type}", r -> g.market(r.p(0), r.me));
        on("GET /stocks/search/{term}", r -> g.search(r.p(0)));
        on("DELETE /stocks/alerts/{id}", r -> {
            r.me.alarms.remove(g.alarm(r.me, r.p(0)));
            return null;
        });
        on("PUT /stocks/alerts/{id}", r -> g.reactivate(r.me, r.p(0)));
        on("GET /stocks/{isin}", r -> g.stock(r.p(0)));
        on("GET /stocks/{isin}/chart/{range}", r -> g.stockChart(r.p(0), r.p(1)));
        on("GET /stocks/{isin}/alerts", r -> g.alarms(r.me, r.p(0)));
        on("POST /stocks/{isin}/alerts", r -> g.alarm(r.me, r.p(0), num(r.f("price"))));
        on("POST /orders", r -> {
            Game.Order o = g.order(r.me, String.valueOf(r.f("action")), r.f("isin"), num(r.f("count")), num(r.f("lower_limit")),
                    num(r.f("upper_limit")), "true".equals(r.f("allow_partly")));
            Object answer = GSON.toJsonTree(o);
            g.match();
            return answer;
        });
        on("DELETE /orders/{id}", r -> {
            g.deleteOrder(r.me, r.p(0));
            return null;
        });
        on("GET /affiliate", r -> {
            JsonObject a = new JsonObject();
            if (g.affiliate != null) a.addProperty("url", base() + g.affiliate);
            return a;
        });
    }

    private Object avatar(Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.type));
        if (!b.find()) throw new Game.Fail(400, "multipart expected");
        String body = new String(r.body, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
        for (int s = body.indexOf(delim), e; s >= 0 && (e = body.indexOf(delim, s + delim.length())) >= 0; s = e) {
            int h = body.indexOf("\r\n\r\n", s);
            String head = body.substring(s, Math.max(s, h));
            if (h > 0 && h < e && head.contains("name=\"avatar\"")) {
                Matcher t = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(head);
                r.me.avatarType = t.find() ? t.group(1).trim() : "application/octet-stream";
                r.me.avatar = Arrays.copyOfRange(r.body, h + 4, e - 2);
                return null;
            }
        }
        throw new Game.Fail(400, "avatar part missing");
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    private void handle(HttpExchange x) throws IOException {
        try (x) {
            List<String> path = new ArrayList<>();
            for (String s : x.getRequestURI().getRawPath().split("/"))
                if (!s.isEmpty()) path.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            if (path.size() == 3 && path.get(0).equals("youtube") && path.get(1).equals("v3"))
                youtube(x, path.get(2), decode(x.getRequestURI().getRawQuery()));
            else if (!path.isEmpty() && path.get(0).equals("www")) file(x, String.join("/", path));
            else api(x, path);
        }
    }

    private void api(HttpExchange x, List<String> path) throws IOException {
        Req r = new Req();
        r.type = x.getRequestHeaders().getFirst("Content-Type");
        r.body = x.getRequestBody().readAllBytes();
        if (r.type != null && r.type.startsWith("application/x-www-form-urlencoded"))
            r.form = decode(new String(r.body, StandardCharsets.UTF_8));
        int code = 200;
        JsonObject env = new JsonObject();
        synchronized (game) {
            try {
                Route route = match(x.getRequestMethod(), path, r);
                game.tick();
                if (!route.open) r.me = game.auth(x.getRequestHeaders().getFirst("userid"), x.getRequestHeaders().getFirst("userpass"));
                Object data = route.handler.handle(r);
                if (data instanceof Raw raw) {
                    send(x, 200, raw.type, raw.bytes);
                    return;
                }
                env.add("data", GSON.toJsonTree(data));
                env.addProperty("r_message", "OK");
            } catch (Game.Fail f) {
                code = f.code;
                env.addProperty("r_message", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                env.addProperty("r_message", e.toString());
            }
        }
        send(x, code, "application/json; charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private Route match(String method, List<String> path, Req r) {
        for (Route route : routes) {
            if (!route.method.equals(method) || route.path.length != path.size()) continue;
            r.params.clear();
            boolean ok = true;
            for (int i = 0; ok && i < path.size(); i++)
                if (route.path[i].startsWith("{")) r.params.add(path.get(i));
                else ok = route.path[i].equals(path.get(i));
            if (ok) return route;
        }
        throw new Game.Fail(404, "no such endpoint");
    }

    private void youtube(HttpExchange x, String what, Map<String, String> q) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray items = new JsonArray();
        int code = 200;
        // The part parameter, which the real Data API requires, is ignored, and a wrong key gives
        // an error with only code and message, without the API's errors list.
        if (!youtube.get("key").getAsString().equals(q.get("key"))) code = 400;
        else if (what.equals("playlistItems") && youtube.get("playlistId").getAsString().equals(q.get("playlistId"))) {
            // maxResults defaults to 5 as in the real API, but values above its limit of 50 are
            // not rejected, and no nextPageToken is ever given, so there is only one page.
            int max = q.containsKey("maxResults") ? (int) num(q.get("maxResults")) : 5;
            for (var v : youtube.getAsJsonArray("videos")) {
                if (items.size() >= max) break;
                JsonObject d = new JsonObject(), i = new JsonObject();
                // Each item holds only contentDetails.videoId, without the kind, etag and id
                // fields that the real API adds.
                d.add("videoId", v.getAsJsonObject().get("id"));
                i.add("contentDetails", d);
                items.add(i);
            }
        } else if (what.equals("videos")) {
            for (var e : youtube.getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                // Only a single exact id matches, while the real API takes a comma-separated list,
                // so "a,b" here gives an empty items array with code 200.
                if (!v.get("id").getAsString().equals(q.get("id"))) continue;
                // Any language other than German falls back to English here, whereas the real API
                // gives a title in any language it has and otherwise the default one.
                String lang = String.valueOf(q.get("hl")).startsWith("de") ? "de" : "en";
                JsonObject snippet = new JsonObject(), localized = new JsonObject(), thumbs = new JsonObject(), medium = new JsonObject();
                localized.add("title", v.getAsJsonObject("title").get(lang));
                medium.addProperty("url", base() + v.get("thumb").getAsString());
                // The real medium thumbnail is 320 by 180 pixels, while this one reports 64 by 36
                // and points at this server.
                medium.addProperty("width", 64);
                medium.addProperty("height", 36);
                thumbs.add("medium", medium);
                snippet.add("localized", localized);
                snippet.add("thumbnails", thumbs);
                JsonObject i = new JsonObject();
                i.add("snippet", snippet);
                items.add(i);
            }
        } else code = 404;
        if (code == 200) answer.add("items", items);
        else {
            JsonObject err = new JsonObject();
            err.addProperty("code", code);
            err.addProperty("message", code == 400 ? "API key not valid" : "not found");
            answer.add("error", err);
        }
        send(x, code, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange x, String path) throws IOException {
        InputStream in = path.contains("..") ? null : resource("/backend/" + path);
        if (in == null) {
            send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] b;
        try (in) {
            b = in.readAllBytes();
        }
        String ext = path.substring(path.lastIndexOf('.') + 1);
        String type = Map.of("rss", "application/rss+xml", "atom", "application/atom+xml", "html", "text/html", "png", "image/png").get(ext);
        if (!ext.equals("png")) {
            Matcher m = TIME.matcher(new String(b, StandardCharsets.UTF_8).replace("{base}", base()));
            StringBuilder s = new StringBuilder();
            while (m.find()) {
                Instant t = Instant.ofEpochMilli(t0).plus(Long.parseLong(m.group(2)), ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS);
                m.appendReplacement(s, m.group(1).equals("iso") ? t.toString()
                        : DateTimeFormatter.RFC_1123_DATE_TIME.format(t.atOffset(ZoneOffset.UTC)));
            }
            b = m.appendTail(s).toString().getBytes(StandardCharsets.UTF_8);
            type += "; charset=UTF-8";
        }
        send(x, 200, type, b);
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
    }
}
