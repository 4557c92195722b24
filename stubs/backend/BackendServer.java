/*
 * Stand-in for the service's backend, which can't be had here. A small HTTP server on 127.0.0.1
 * that serves the ApiService paths the app calls, over the data in backend-data.json: it checks
 * credentials and keeps sessions in a cookie, answers 401 without one, pages and filters lists,
 * places each channel's programmes around the current time, stores favourites, bookmarks, PINs,
 * passwords and settings while it runs, limits concurrent streams through the tracking calls,
 * and serves placeholder images, DASH manifests with WebVTT subtitles, and plain web pages.
 *
 * Start: java ... backend.BackendServer [port]   (0 or nothing: a free port; prints the address)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final long STREAM_TIMEOUT_MILLIS = 5 * 60 * 1000L;

    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonArray> favoriteLists = new HashMap<>();
    private final Map<String, List<Integer>> watchlists = new HashMap<>();
    private final Map<String, Map<Integer, Integer>> bookmarks = new HashMap<>();
    private final Map<String, Map<String, Long>> streams = new HashMap<>();
    private int nextListId = 100;

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend on " + backend.url());
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/backend-data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject().deepCopy());
        }
        for (String name : users.keySet()) {
            JsonObject lists = data.getAsJsonObject("favoriteLists");
            favoriteLists.put(name, lists.has(name) ? lists.getAsJsonArray(name).deepCopy() : new JsonArray());
            List<Integer> watchlist = new ArrayList<>();
            JsonObject watch = data.getAsJsonObject("watchlist");
            if (watch.has(name)) for (JsonElement id : watch.getAsJsonArray(name)) watchlist.add(id.getAsInt());
            watchlists.put(name, watchlist);
            Map<Integer, Integer> marks = new LinkedHashMap<>();
            JsonObject saved = data.getAsJsonObject("bookmarks");
            if (saved.has(name)) for (Map.Entry<String, JsonElement> e : saved.getAsJsonObject(name).entrySet()) {
                marks.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt());
            }
            bookmarks.put(name, marks);
            streams.put(name, new HashMap<>());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** One request: the path without its query picks the route. */
    private static class Request {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final String body;
        final String user;
        final String base;

        Request(HttpExchange exchange, String user, String base) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseParams(exchange.getRequestURI().getRawQuery(), query);
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            this.user = user;
            this.base = base;
        }

        String param(String name, String fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        JsonObject json() {
            return new JsonParser().parse(body).getAsJsonObject();
        }
    }

    /** What a route answers. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final List<String> cookies = new ArrayList<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement json) {
            return json(200, json);
        }

        static Reply error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("message", message);
            return json(status, body);
        }

        static Reply ok() {
            return new Reply(200, "application/json", new byte[0]);
        }

        static Reply text(String type, String text) {
            return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Request request = new Request(exchange, sessionUser(exchange), "http://" + (host != null ? host : "127.0.0.1"));
            synchronized (this) {
                reply = route(request);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, "Bad request: " + e.getMessage());
        }
        for (String cookie : reply.cookies) exchange.getResponseHeaders().add("Set-Cookie", cookie);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.body.length == 0;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private String sessionUser(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String cookie : header.split(";")) {
                String[] parts = cookie.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals("SESSION") && sessions.containsKey(parts[1])) {
                    return sessions.get(parts[1]);
                }
            }
        }
        return null;
    }

    private Reply route(Request r) {
        String p = r.path;
        Matcher m;
        // Paths anyone may call.
        if (p.equals("/sb/login")) return login(r);
        if (p.startsWith("/sb/login/")) return loginCallback(r);
        if (p.equals("/sb/logout")) return logout(r);
        if (p.equals("/sb/dashboard/type/STB")) return dashboards(r);
        if ((m = match("/sb/dashboard/(\\w+)/elements", p)) != null) return dashboardElements(r, m.group(1));
        if ((m = match("/sb/carousel/(\\w+)-(\\d+)", p)) != null) return carouselPage(r, m.group(1), Integer.parseInt(m.group(2)));
        if ((m = match("/sb/category/(\\d+)", p)) != null) return categoryPage(r, Integer.parseInt(m.group(1)));
        if ((m = match("/sb/category/(\\d+)/assets", p)) != null) return categoryAssets(r, Integer.parseInt(m.group(1)));
        if ((m = match("/sb/public/asset/(\\d+)", p)) != null) return asset(r, Integer.parseInt(m.group(1)));
        if ((m = match("/sb/public/asset/(\\d+)/next", p)) != null) return nextEpisode(r, Integer.parseInt(m.group(1)));
        if (p.equals("/sb/public/asset/search")) return seasonEpisodes(r, true);
        if ((m = match("/sb/public/series/(\\d+)", p)) != null) return seriesSeasons(r, Integer.parseInt(m.group(1)));
        if ((m = match("/sb/public/season/(\\d+)", p)) != null) return season(r, Integer.parseInt(m.group(1)));
        if (p.equals("/sb/videoContent/search")) return videoSearch(r);
        if (p.equals("/sb/epg/search")) return epgSearch(r);
        if (p.equals("/sb/tracking")) return tracking(r);
        if (p.equals("/sb/channel/all")) return Reply.json(channels(r));
        if (p.equals("/sb/epg/channels")) return Reply.json(schedules(r));
        if (p.equals("/sb/channel/favorite") && r.user == null) return Reply.json(new JsonArray());
        if (p.equals("/sb/public/dictionary/name")) return dictionary(r);
        if (p.startsWith("/sb/public/image/")) return image(p.substring("/sb/public/image/".length()));
        if ((m = match("/media/(live|catchup|vod)/(\\d+)\\.mpd", p)) != null) return manifest(m.group(1), Integer.parseInt(m.group(2)));
        if ((m = match("/media/sub/(\\w+)\\.vtt", p)) != null) return subtitles(m.group(1));
        if ((m = match("/web/([\\w.]+)", p)) != null) return page(m.group(1));
        if (!p.startsWith("/sb/")) return Reply.error(404, "Not found: " + p);
        // Paths that need a session.
        if (r.user == null) return Reply.error(401, "Not signed in.");
        JsonObject user = users.get(r.user);
        if (p.equals("/sb/keepSessionAlive")) return Reply.ok();
        if (p.equals("/sb/customer")) return Reply.json(customer(user, r.base));
        if (p.equals("/sb/channel/favorite")) return r.method.equals("POST") ? addFavoriteList(r) : Reply.json(favoriteLists.get(r.user));
        if ((m = match("/sb/channel/favorite/(\\w+)", p)) != null) return changeFavoriteList(r, m.group(1));
        if (p.equals("/sb/asset/favorites")) return r.method.equals("POST") ? addToWatchlist(r) : watchlist(r);
        if ((m = match("/sb/asset/favorites/([\\d,]+)", p)) != null) return removeFromWatchlist(r, m.group(1));
        if (p.equals("/sb/asset/bookmark")) return bookmarked(r);
        if (p.equals("/sb/asset/search")) return seasonEpisodes(r, true);
        if ((m = match("/sb/asset/(\\d+)", p)) != null) return asset(r, Integer.parseInt(m.group(1)));
        if ((m = match("/sb/asset/(\\d+)/next", p)) != null) return nextEpisode(r, Integer.parseInt(m.group(1)));
        if (p.equals("/sb/product/redirectToken")) return redirectToken(r);
        if (p.equals("/sb/user/pin/check")) return checkPin(user, r.json().get("pin").getAsString());
        if (p.equals("/sb/user/pin")) return changePin(user, r.json());
        if (p.equals("/sb/user/password") || p.equals("/sb/resetCredentials/password")) return changePassword(user, r.json());
        if ((m = match("/sb/user/(\\d+)", p)) != null) return updateSettings(r, user);
        return Reply.error(404, "Not found: " + p);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    // ---- sign-in, session, account

    private Reply login(Request r) {
        Map<String, String> form = new HashMap<>();
        parseParams(r.body, form);
        JsonObject user = users.get(form.getOrDefault("username", ""));
        if (r.intParam("tenantId", -1) != data.get("tenantId").getAsInt()) return Reply.error(401, "Unknown tenant.");
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            return Reply.error(401, "Wrong user name or password.");
        }
        return signedIn(user);
    }

    /** The web sign-in's callback carries the credentials the login page took. */
    private Reply loginCallback(Request r) {
        JsonObject user = users.get(r.param("username", ""));
        if (user == null || !user.get("password").getAsString().equals(r.param("password", ""))) {
            return Reply.error(401, "Wrong user name or password.");
        }
        return signedIn(user);
    }

    private Reply signedIn(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("username").getAsString());
        Reply reply = Reply.json(loginResponse(user, token));
        reply.cookies.add("SESSION=" + token + "; Max-Age=" + data.get("sessionMaxAgeSeconds").getAsInt() + "; Path=/; HttpOnly");
        return reply;
    }

    private Reply logout(Request r) {
        sessions.values().removeIf(name -> name.equals(r.user));
        Reply reply = Reply.ok();
        reply.cookies.add("SESSION=; Max-Age=0; Path=/");
        return reply;
    }

    private JsonObject loginResponse(JsonObject user, String token) {
        int id = user.get("id").getAsInt();
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        response.addProperty("mustChangePassword", user.get("mustChangePassword").getAsBoolean());
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        for (String key : new String[]{"username", "firstName", "lastName", "language", "quality", "plan"}) {
            u.add(key, user.get(key));
        }
        u.addProperty("pinEnabled", true);
        response.add("user", u);
        JsonObject contact = new JsonObject();
        contact.add("email", user.get("email"));
        contact.add("phone", user.get("phone"));
        response.add("contact", contact);
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("userId", id);
        account.add("tenantId", data.get("tenantId"));
        response.add("account", account);
        response.add("profile", object("id", id));
        response.add("tenant", object("id", data.get("tenantId").getAsInt()));
        return response;
    }

    private JsonObject customer(JsonObject user, String base) {
        JsonObject customer = new JsonObject();
        customer.add("id", user.get("id"));
        customer.add("subscriptionStatus", user.get("subscriptionStatus"));
        customer.add("subscriptions", user.get("subscriptions"));
        customer.add("paymentInfo", object("url", base + "/web/subscribe.html"));
        return customer;
    }

    private Reply updateSettings(Request r, JsonObject user) {
        JsonObject change = r.json();
        for (String key : new String[]{"language", "quality", "plan"}) {
            if (change.has(key) && !change.get(key).isJsonNull()) user.add(key, change.get(key));
        }
        return Reply.json(loginResponse(user, null));
    }

    private Reply changePassword(JsonObject user, JsonObject change) {
        String old = change.has("oldPassword") && !change.get("oldPassword").isJsonNull() ? change.get("oldPassword").getAsString() : null;
        if (old != null && !old.equals(user.get("password").getAsString())) return Reply.error(403, "The old password is wrong.");
        String password = change.get("newPassword").getAsString();
        if (password.length() < 6) return Reply.error(400, "The password must have at least 6 characters.");
        user.addProperty("password", password);
        user.addProperty("mustChangePassword", false);
        return Reply.ok();
    }

    private Reply checkPin(JsonObject user, String pin) {
        return user.get("pin").getAsString().equals(pin) ? Reply.ok() : Reply.error(403, "Wrong PIN.");
    }

    private Reply changePin(JsonObject user, JsonObject change) {
        if (!user.get("pin").getAsString().equals(change.get("oldPin").getAsString())) return Reply.error(403, "Wrong PIN.");
        String pin = change.get("newPin").getAsString();
        if (!pin.matches("\\d{4}")) return Reply.error(400, "The PIN must have four digits.");
        user.addProperty("pin", pin);
        return Reply.ok();
    }

    private Reply redirectToken(Request r) {
        return Reply.json(object("url", r.base + "/web/subscribe.html?token=" + UUID.randomUUID()));
    }

    private Reply dictionary(Request r) {
        String name = r.param("name", "");
        String suffix = "_TENANT_ID_" + data.get("tenantId").getAsInt();
        JsonObject documents = data.getAsJsonObject("documents");
        String key = name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : null;
        if (key == null || !documents.has(key)) return Reply.error(404, "No document " + name + ".");
        JsonObject entry = object("name", name);
        entry.addProperty("value", r.base + "/web/" + documents.get(key).getAsString());
        return Reply.json(entry);
    }

    // ---- dashboards and carousels

    private Reply dashboards(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement each : data.getAsJsonArray("dashboards")) {
            JsonObject d = each.getAsJsonObject();
            JsonObject dashboard = new JsonObject();
            for (String key : new String[]{"id", "name", "type", "translations"}) dashboard.add(key, d.get(key));
            if (d.getAsJsonArray("rows").size() > 0) {
                dashboard.addProperty("elementsUrl", "/sb/dashboard/" + d.get("id").getAsString() + "/elements?deviceType=STB");
            }
            list.add(dashboard);
        }
        return Reply.json(list);
    }

    private JsonObject dashboard(String id) {
        for (JsonElement each : data.getAsJsonArray("dashboards")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(id)) return each.getAsJsonObject();
        }
        return null;
    }

    private Reply dashboardElements(Request r, String id) {
        JsonObject dashboard = dashboard(id);
        if (dashboard == null) return Reply.error(404, "No dashboard " + id + ".");
        JsonArray elements = new JsonArray();
        JsonArray rows = dashboard.getAsJsonArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            JsonObject element = new JsonObject();
            element.addProperty("id", Integer.parseInt(id) * 100 + i);
            element.addProperty("url", "/sb/carousel/" + id + "-" + i + "?deviceType=STB");
            element.add("contentSize", row.get("size"));
            element.add("carousel", carousel(r, row, 0, 20, true));
            elements.add(element);
        }
        return Reply.json(elements);
    }

    private Reply carouselPage(Request r, String dashboardId, int rowIndex) {
        JsonObject dashboard = dashboard(dashboardId);
        if (dashboard == null || rowIndex >= dashboard.getAsJsonArray("rows").size()) return Reply.error(404, "No carousel.");
        JsonObject row = dashboard.getAsJsonArray("rows").get(rowIndex).getAsJsonObject();
        return Reply.json(carousel(r, row, r.intParam("page", 0), r.intParam("size", 20), false));
    }

    /** A row's carousel: one page of its elements, and on the first dashboard page its "see all" entry. */
    private JsonObject carousel(Request r, JsonObject row, int page, int size, boolean withViewAll) {
        JsonObject carousel = new JsonObject();
        carousel.add("title", row.get("title"));
        if (row.has("titles")) carousel.add("localizedTitles", row.get("titles"));
        List<JsonObject> all = new ArrayList<>();
        if (row.has("banners")) {
            for (JsonElement each : row.getAsJsonArray("banners")) {
                JsonObject banner = each.getAsJsonObject();
                JsonObject element = object("id", banner.get("id").getAsInt());
                element.add("title", banner.get("title"));
                element.addProperty("image", "sb/public/image/banner-" + banner.get("id").getAsInt() + ".png");
                element.addProperty("url", r.base + "/web/" + banner.get("page").getAsString());
                element.addProperty("visibilityDetails", "VISIBLE");
                all.add(element);
            }
        } else {
            for (JsonElement item : row.getAsJsonArray("items")) all.add(carouselElement(item.getAsString()));
        }
        JsonArray elements = new JsonArray();
        for (JsonObject element : page(all, page, size)) {
            element.add("contentSize", row.get("size"));
            elements.add(element);
        }
        if (withViewAll && row.has("viewAll") && row.get("viewAll").getAsBoolean()) {
            JsonObject viewAll = object("id", 0);
            viewAll.addProperty("title", "See all");
            viewAll.addProperty("viewAll", true);
            viewAll.addProperty("image", "sb/public/image/see-all.png");
            elements.add(viewAll);
        }
        carousel.add("elements", elements);
        return carousel;
    }

    /** "movie:1001", "series:2001" or "category:301" as a carousel element. */
    private JsonObject carouselElement(String ref) {
        String[] parts = ref.split(":");
        int id = Integer.parseInt(parts[1]);
        JsonObject element = object("id", id);
        element.addProperty("visibilityDetails", "VISIBLE");
        element.addProperty("playStatus", "OK");
        if (parts[0].equals("movie")) {
            JsonObject movie = find("movies", id);
            element.add("title", movie.get("title"));
            element.addProperty("subtitle", movie.get("duration").getAsString());
            element.addProperty("image", "sb/public/image/movie-" + id + ".png");
            element.addProperty("videoType", "VOD");
            if (movie.has("visibility")) element.add("visibilityDetails", movie.get("visibility"));
            if (movie.has("price")) element.add("price", movie.get("price"));
            if (movie.has("price")) element.add("offerType", movie.get("price"));
        } else if (parts[0].equals("series")) {
            JsonObject series = find("series", id);
            element.addProperty("type", "TV_SERIES");
            element.add("title", series.get("title"));
            element.addProperty("subtitle", series.getAsJsonArray("seasons").size() + " seasons");
            element.addProperty("image", "sb/public/image/series-" + id + ".png");
        } else {
            JsonObject category = find("categories", id);
            element.addProperty("type", "VOD_CATEGORY");
            element.addProperty("categoryId", id);
            element.add("title", category.get("title"));
            element.addProperty("image", "sb/public/image/category-" + id + ".png");
            element.addProperty("assetsUrl", "/sb/category/" + id + "/assets?deviceType=STB");
        }
        return element;
    }

    private Reply categoryPage(Request r, int id) {
        JsonObject category = find("categories", id);
        if (category == null) return Reply.error(404, "No category " + id + ".");
        JsonObject carousel = new JsonObject();
        carousel.add("title", category.get("title"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement movie : category.getAsJsonArray("movies")) all.add(carouselElement("movie:" + movie.getAsInt()));
        JsonArray elements = new JsonArray();
        for (JsonObject element : page(all, r.intParam("page", 0), r.intParam("size", 20))) elements.add(element);
        carousel.add("elements", elements);
        return Reply.json(carousel);
    }

    private Reply categoryAssets(Request r, int id) {
        JsonObject category = find("categories", id);
        if (category == null) return Reply.error(404, "No category " + id + ".");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement movie : category.getAsJsonArray("movies")) all.add(movieAsset(r, find("movies", movie.getAsInt())));
        return Reply.json(object("assets", array(page(all, r.intParam("page", 0), r.intParam("size", 20)))));
    }

    // ---- assets: movies, series, seasons, episodes

    private JsonObject find(String kind, int id) {
        for (JsonElement each : data.getAsJsonArray(kind)) {
            if (each.getAsJsonObject().get("id").getAsInt() == id) return each.getAsJsonObject();
        }
        return null;
    }

    private static int episodeId(int seasonId, int index) {
        return seasonId * 100 + index + 1;
    }

    /** The series, season and index of an episode id, or null. */
    private Object[] episode(int id) {
        for (JsonElement s : data.getAsJsonArray("series")) {
            for (JsonElement season : s.getAsJsonObject().getAsJsonArray("seasons")) {
                int seasonId = season.getAsJsonObject().get("id").getAsInt();
                int count = season.getAsJsonObject().getAsJsonArray("episodes").size();
                if (id > seasonId * 100 && id <= seasonId * 100 + count) {
                    return new Object[]{s.getAsJsonObject(), season.getAsJsonObject(), id - seasonId * 100 - 1};
                }
            }
        }
        return null;
    }

    private JsonObject vod(Request r, int id, String title, String subtitle, String duration, String adStatus) {
        JsonObject asset = object("id", id);
        asset.addProperty("videoType", "VOD");
        asset.addProperty("appVideoType", "MOVIES");
        asset.addProperty("playStatus", "OK");
        asset.addProperty("visibilityDetails", "VISIBLE");
        JsonObject metadata = object("contentType", "VOD");
        metadata.addProperty("adStatus", adStatus);
        asset.add("metadata", metadata);
        asset.add("streams", object("vodUrl", r.base + "/media/vod/" + id + ".mpd"));
        JsonObject titleInfo = object("title", title);
        titleInfo.addProperty("subtitle", subtitle);
        asset.add("titleInfo", titleInfo);
        JsonObject titles = new JsonObject();
        titles.add("en", titleInfo);
        asset.add("titles", titles);
        asset.add("videoInfo", object("duration", duration));
        if (r.user != null && bookmarks.get(r.user).containsKey(id)) {
            asset.add("bookmark", object("position", bookmarks.get(r.user).get(id)));
            asset.addProperty("watchCount", 1);
        }
        return asset;
    }

    private JsonObject movieAsset(Request r, JsonObject movie) {
        int id = movie.get("id").getAsInt();
        JsonObject asset = vod(r, id, movie.get("title").getAsString(), movie.get("duration").getAsString(),
                movie.get("duration").getAsString(), movie.get("adStatus").getAsString());
        asset.add("description", movie.get("description"));
        asset.addProperty("image", "sb/public/image/movie-" + id + ".png");
        asset.addProperty("backgroundImage", "sb/public/image/movie-" + id + "-background.png");
        if (movie.has("visibility")) asset.add("visibilityDetails", movie.get("visibility"));
        if (movie.has("price")) asset.addProperty("videoType", "PREVIEW");
        return asset;
    }

    private JsonObject episodeAsset(Request r, int id) {
        Object[] found = episode(id);
        JsonObject series = (JsonObject) found[0];
        JsonObject season = (JsonObject) found[1];
        int index = (Integer) found[2];
        String name = season.getAsJsonArray("episodes").get(index).getAsString();
        JsonObject asset = vod(r, id, series.get("title").getAsString(),
                "S" + season.get("number").getAsInt() + " E" + (index + 1) + " " + name, "00:45:00", "PREROLL");
        asset.addProperty("description", name + ": an episode of " + series.get("title").getAsString() + ".");
        asset.addProperty("image", "sb/public/image/episode-" + id + ".png");
        asset.add("tvShow", object("url", "/sb/public/series/" + series.get("id").getAsInt()));
        return asset;
    }

    private JsonObject seriesAsset(Request r, JsonObject series) {
        int id = series.get("id").getAsInt();
        JsonObject asset = object("id", id);
        asset.addProperty("appVideoType", "MOVIES");
        asset.addProperty("playStatus", "OK");
        asset.addProperty("visibilityDetails", "VISIBLE");
        asset.add("titleInfo", object("title", series.get("title").getAsString()));
        asset.add("description", series.get("description"));
        asset.addProperty("image", "sb/public/image/series-" + id + ".png");
        asset.addProperty("backgroundImage", "sb/public/image/series-" + id + "-background.png");
        JsonArray seasonIds = new JsonArray();
        for (JsonElement season : series.getAsJsonArray("seasons")) seasonIds.add(season.getAsJsonObject().get("id"));
        asset.add("seasonIds", seasonIds);
        asset.add("tvShow", object("url", "/sb/public/series/" + id));
        return asset;
    }

    private JsonObject anyAsset(Request r, int id) {
        if (find("movies", id) != null) return movieAsset(r, find("movies", id));
        if (find("series", id) != null) return seriesAsset(r, find("series", id));
        if (episode(id) != null) return episodeAsset(r, id);
        return null;
    }

    private Reply asset(Request r, int id) {
        JsonObject asset = anyAsset(r, id);
        return asset == null ? Reply.error(404, "No asset " + id + ".") : Reply.json(asset);
    }

    /** The episode after this one, in its season or the next; 204 after the last. */
    private Reply nextEpisode(Request r, int id) {
        Object[] found = episode(id);
        if (found == null) return Reply.error(404, "No episode " + id + ".");
        JsonArray seasons = ((JsonObject) found[0]).getAsJsonArray("seasons");
        JsonObject season = (JsonObject) found[1];
        int index = (Integer) found[2];
        if (index + 1 < season.getAsJsonArray("episodes").size()) {
            return Reply.json(episodeAsset(r, episodeId(season.get("id").getAsInt(), index + 1)));
        }
        for (int i = 0; i + 1 < seasons.size(); i++) {
            if (seasons.get(i).getAsJsonObject().get("id").getAsInt() == season.get("id").getAsInt()) {
                return Reply.json(episodeAsset(r, episodeId(seasons.get(i + 1).getAsJsonObject().get("id").getAsInt(), 0)));
            }
        }
        return new Reply(204, "application/json", new byte[0]);
    }

    private Reply seriesSeasons(Request r, int id) {
        JsonObject series = find("series", id);
        if (series == null) return Reply.error(404, "No series " + id + ".");
        JsonObject asset = object("id", id);
        asset.add("title", series.get("title"));
        JsonArray urls = new JsonArray();
        for (JsonElement season : series.getAsJsonArray("seasons")) {
            urls.add("/sb/public/season/" + season.getAsJsonObject().get("id").getAsInt());
        }
        asset.add("seasonUrls", urls);
        return Reply.json(asset);
    }

    private JsonObject findSeason(int id) {
        for (JsonElement s : data.getAsJsonArray("series")) {
            for (JsonElement season : s.getAsJsonObject().getAsJsonArray("seasons")) {
                if (season.getAsJsonObject().get("id").getAsInt() == id) return season.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply season(Request r, int id) {
        JsonObject season = findSeason(id);
        if (season == null) return Reply.error(404, "No season " + id + ".");
        int number = season.get("number").getAsInt();
        JsonObject answer = object("id", id);
        answer.addProperty("number", number);
        answer.addProperty("position", number);
        answer.add("title", object("name", "Season " + number));
        answer.addProperty("episodesUrl", "/sb/public/asset/search?f_metadata.tvSeasonId=" + id);
        return Reply.json(answer);
    }

    private List<JsonObject> episodesOf(Request r, int seasonId) {
        List<JsonObject> episodes = new ArrayList<>();
        JsonObject season = findSeason(seasonId);
        if (season == null) return episodes;
        for (int i = 0; i < season.getAsJsonArray("episodes").size(); i++) episodes.add(episodeAsset(r, episodeId(seasonId, i)));
        return episodes;
    }

    /** Episodes of a season, a page of them wrapped ("assets") or as a plain list. */
    private Reply seasonEpisodes(Request r, boolean wrapped) {
        List<JsonObject> page = page(episodesOf(r, r.intParam("f_metadata.tvSeasonId", 0)), r.intParam("page", 0), r.intParam("size", 20));
        return Reply.json(wrapped ? object("assets", array(page)) : array(page));
    }

    private Reply videoSearch(Request r) {
        if (r.query.containsKey("f_metadata.tvSeasonId")) return seasonEpisodes(r, false);
        String type = r.param("type", "VOD_ASSET");
        String query = r.param("query", "").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (type.equals("MOVIES") || type.equals("VOD_ASSET")) {
            for (JsonElement movie : data.getAsJsonArray("movies")) {
                if (matches(movie, query)) found.add(movieAsset(r, movie.getAsJsonObject()));
            }
        }
        if (type.equals("TV_SERIES") || type.equals("VOD_ASSET")) {
            for (JsonElement series : data.getAsJsonArray("series")) {
                if (matches(series, query)) found.add(seriesAsset(r, series.getAsJsonObject()));
            }
        }
        if (type.equals("CHANNELS")) {
            for (JsonElement channel : data.getAsJsonArray("channels")) {
                JsonObject c = channel.getAsJsonObject();
                if (!c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)) continue;
                JsonObject asset = object("id", c.get("id").getAsInt());
                asset.add("channelId", c.get("id"));
                asset.addProperty("appVideoType", "LIVE");
                asset.addProperty("videoType", "CHANNEL");
                asset.addProperty("playStatus", "OK");
                asset.addProperty("visibilityDetails", "VISIBLE");
                asset.add("titleInfo", object("title", c.get("name").getAsString()));
                asset.addProperty("image", "sb/public/image/channel-" + c.get("id").getAsInt() + ".png");
                asset.add("metadata", object("contentType", "LIVE"));
                asset.add("streams", object("liveUrl", r.base + "/media/live/" + c.get("id").getAsInt() + ".mpd"));
                found.add(asset);
            }
        }
        JsonObject answer = object("total", found.size());
        answer.add("assets", array(page(found, r.intParam("page", 0), r.intParam("size", 20))));
        return Reply.json(answer);
    }

    private static boolean matches(JsonElement item, String query) {
        return item.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(query);
    }

    // ---- watchlist and bookmarks

    private Reply watchlist(Request r) {
        List<JsonObject> assets = new ArrayList<>();
        for (int id : watchlists.get(r.user)) {
            JsonObject asset = anyAsset(r, id);
            if (asset != null) assets.add(asset);
        }
        return Reply.json(array(page(assets, r.intParam("page", 0), r.intParam("size", 20))));
    }

    private Reply addToWatchlist(Request r) {
        int id = r.json().get("vodAssetId").getAsInt();
        if (anyAsset(r, id) == null) return Reply.error(404, "No asset " + id + ".");
        List<Integer> list = watchlists.get(r.user);
        if (!list.contains(id)) list.add(id);
        return Reply.ok();
    }

    private Reply removeFromWatchlist(Request r, String ids) {
        for (String id : ids.split(",")) watchlists.get(r.user).remove(Integer.valueOf(id));
        return Reply.ok();
    }

    private Reply bookmarked(Request r) {
        List<JsonObject> assets = new ArrayList<>();
        for (int id : bookmarks.get(r.user).keySet()) {
            JsonObject asset = anyAsset(r, id);
            if (asset != null) assets.add(asset);
        }
        return Reply.json(array(page(assets, r.intParam("page", 0), r.intParam("size", 20))));
    }

    /**
     * START, PLAYING and RESUME keep the device's stream open, STOP closes it; a stream past the
     * account's limit of open streams is refused with 403. VOD positions become bookmarks. A
     * guest's streams are counted on no account.
     */
    private Reply tracking(Request r) {
        if (r.user == null) return Reply.json(object("intervalMinutes", data.get("trackingIntervalMinutes").getAsDouble()));
        JsonObject event = r.json();
        String device = event.has("deviceUuid") && !event.get("deviceUuid").isJsonNull() ? event.get("deviceUuid").getAsString() : "unknown";
        String type = event.get("eventType").getAsString();
        Map<String, Long> open = streams.get(r.user);
        long now = System.currentTimeMillis();
        open.values().removeIf(seen -> now - seen > STREAM_TIMEOUT_MILLIS);
        if (type.equals("STOP")) {
            open.remove(device);
        } else {
            if (!open.containsKey(device) && open.size() >= data.get("streamLimit").getAsInt()) {
                return Reply.error(403, "Too many streams are playing on this account.");
            }
            open.put(device, now);
        }
        if (event.has("videoType") && event.get("videoType").getAsString().equals("VOD") && event.has("position")) {
            bookmarks.get(r.user).put(event.get("videoId").getAsInt(), event.get("position").getAsInt());
        }
        return Reply.json(object("intervalMinutes", data.get("trackingIntervalMinutes").getAsDouble()));
    }

    // ---- channels, programmes, favourite lists

    /** The channels; a guest may only preview them. */
    private JsonArray channels(Request r) {
        String base = r.base;
        JsonArray list = new JsonArray();
        for (JsonElement each : data.getAsJsonArray("channels")) {
            JsonObject c = each.getAsJsonObject();
            int id = c.get("id").getAsInt();
            JsonObject channel = object("id", id);
            channel.addProperty("uid", id);
            channel.add("number", c.get("number"));
            channel.add("name", c.get("name"));
            channel.addProperty("logo", "sb/public/image/channel-" + id + ".png");
            if (c.has("accessType")) channel.add("accessType", c.get("accessType"));
            if (r.user == null) channel.addProperty("accessType", "preview");
            channel.addProperty("streamUrl", base + "/media/live/" + id + ".mpd");
            channel.addProperty("detailsUrl", "sb/channel/" + id);
            list.add(channel);
        }
        return list;
    }

    /** Every programme of the asked channels (all when none are asked) that overlaps [startTime, endTime]. */
    private JsonArray schedules(Request r) {
        long now = System.currentTimeMillis();
        long start = Long.parseLong(r.param("startTime", String.valueOf(now - 3 * 3600_000L)));
        long end = Long.parseLong(r.param("endTime", String.valueOf(now + 3 * 3600_000L)));
        List<String> asked = r.param("channelIds", "").isEmpty() ? null : List.of(r.param("channelIds", "").split(","));
        JsonArray list = new JsonArray();
        JsonArray channels = data.getAsJsonArray("channels");
        for (int c = 0; c < channels.size(); c++) {
            JsonObject channel = channels.get(c).getAsJsonObject();
            if (asked != null && !asked.contains(channel.get("id").getAsString())) continue;
            long length = channel.get("programmeMinutes").getAsLong() * 60_000L;
            for (long slot = Math.floorDiv(start, length); slot * length < end; slot++) {
                JsonObject programme = programme(r.base, c, slot, now);
                if (r.user == null) programme.addProperty("accessType", "preview");
                list.add(programme);
            }
        }
        return list;
    }

    /** Programme number slot of the channel at index c: it starts at slot x its length. */
    private JsonObject programme(String base, int c, long slot, long now) {
        JsonObject channel = data.getAsJsonArray("channels").get(c).getAsJsonObject();
        int channelId = channel.get("id").getAsInt();
        long length = channel.get("programmeMinutes").getAsLong() * 60_000L;
        JsonArray titles = channel.getAsJsonArray("programmes");
        int id = (int) (slot % 10_000_000L) * 10 + c;
        JsonObject schedule = object("id", id);
        schedule.addProperty("uid", id);
        schedule.addProperty("channelId", channelId);
        schedule.add("channelName", channel.get("name"));
        String title = titles.get((int) (slot % titles.size())).getAsString();
        schedule.addProperty("title", title);
        schedule.addProperty("description", title + " on " + channel.get("name").getAsString() + ".");
        schedule.addProperty("start", slot * length);
        schedule.addProperty("end", (slot + 1) * length);
        boolean past = (slot + 1) * length <= now;
        schedule.addProperty("catchupUrl", past && channel.get("catchup").getAsBoolean() ? base + "/media/catchup/" + id + ".mpd" : "");
        schedule.addProperty("streamUrl", base + "/media/live/" + channelId + ".mpd");
        if (channel.has("accessType")) schedule.add("accessType", channel.get("accessType"));
        schedule.addProperty("detailsUrl", "sb/epg/" + id);
        return schedule;
    }

    /** Programmes of today (from 12 hours ago to 12 hours ahead) whose title holds the query. */
    private Reply epgSearch(Request r) {
        String query = r.param("query", "").toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        List<JsonObject> found = new ArrayList<>();
        JsonArray channels = data.getAsJsonArray("channels");
        for (int c = 0; c < channels.size(); c++) {
            long length = channels.get(c).getAsJsonObject().get("programmeMinutes").getAsLong() * 60_000L;
            for (long slot = Math.floorDiv(now - 12 * 3600_000L, length); slot * length < now + 12 * 3600_000L; slot++) {
                JsonObject programme = programme(r.base, c, slot, now);
                if (programme.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)) found.add(programme);
            }
        }
        JsonObject answer = object("total", found.size());
        answer.add("schedules", array(page(found, r.intParam("page", 0), r.intParam("size", 20))));
        return Reply.json(answer);
    }

    private Reply addFavoriteList(Request r) {
        JsonObject list = r.json();
        if (!list.has("name") || list.get("name").getAsString().trim().isEmpty()) return Reply.error(400, "A list needs a name.");
        list.addProperty("id", String.valueOf(nextListId++));
        if (!list.has("channelIds") || list.get("channelIds").isJsonNull()) list.add("channelIds", new JsonArray());
        favoriteLists.get(r.user).add(list);
        return Reply.ok();
    }

    private Reply changeFavoriteList(Request r, String id) {
        JsonArray lists = favoriteLists.get(r.user);
        for (int i = 0; i < lists.size(); i++) {
            if (!lists.get(i).getAsJsonObject().get("id").getAsString().equals(id)) continue;
            if (r.method.equals("DELETE")) {
                lists.remove(i);
            } else {
                JsonObject list = r.json();
                list.addProperty("id", id);
                lists.set(i, list);
            }
            return Reply.ok();
        }
        return Reply.error(404, "No list " + id + ".");
    }

    // ---- media, images, pages

    /**
     * A static DASH manifest: one video representation (which nothing here decodes), audio in two
     * languages and WebVTT subtitles in two. Live channels run for a day, catch-up for an hour.
     */
    private Reply manifest(String kind, int id) {
        int seconds = 3600;
        if (kind.equals("live")) seconds = 24 * 3600;
        if (kind.equals("vod")) {
            JsonObject movie = find("movies", id);
            seconds = movie != null ? parseDuration(movie.get("duration").getAsString()) : 45 * 60;
        }
        StringBuilder mpd = new StringBuilder();
        mpd.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" minBufferTime=\"PT2S\" ")
                .append("mediaPresentationDuration=\"PT").append(seconds).append("S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n")
                .append(" <Period id=\"0\" start=\"PT0S\">\n")
                .append("  <AdaptationSet id=\"1\" contentType=\"video\" mimeType=\"video/mp4\">\n");
        int[][] qualities = {{640, 360, 800000}, {1280, 720, 2500000}, {1920, 1080, 5000000}};
        for (int[] q : qualities) {
            mpd.append("   <Representation id=\"video-").append(q[1]).append("\" codecs=\"avc1.64001f\" width=\"").append(q[0])
                    .append("\" height=\"").append(q[1]).append("\" bandwidth=\"").append(q[2]).append("\">")
                    .append("<BaseURL>video-").append(q[1]).append(".mp4</BaseURL><SegmentBase indexRange=\"0-0\"/></Representation>\n");
        }
        mpd.append("  </AdaptationSet>\n");
        int set = 2;
        for (String lang : new String[]{"en", "lv"}) {
            mpd.append("  <AdaptationSet id=\"").append(set++).append("\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"").append(lang).append("\">\n")
                    .append("   <Representation id=\"audio-").append(lang).append("\" codecs=\"mp4a.40.2\" audioSamplingRate=\"48000\" bandwidth=\"128000\">")
                    .append("<BaseURL>audio-").append(lang).append(".mp4</BaseURL><SegmentBase indexRange=\"0-0\"/></Representation>\n")
                    .append("  </AdaptationSet>\n");
        }
        for (String lang : new String[]{"en", "ru"}) {
            mpd.append("  <AdaptationSet id=\"").append(set++).append("\" contentType=\"text\" mimeType=\"text/vtt\" lang=\"").append(lang).append("\">\n")
                    .append("   <Representation id=\"sub-").append(lang).append("\" bandwidth=\"256\"><BaseURL>/media/sub/").append(lang).append(".vtt</BaseURL></Representation>\n")
                    .append("  </AdaptationSet>\n");
        }
        mpd.append(" </Period>\n</MPD>\n");
        return Reply.text("application/dash+xml", mpd.toString());
    }

    private static int parseDuration(String duration) {
        int seconds = 0;
        for (String part : duration.split(":")) seconds = seconds * 60 + Integer.parseInt(part);
        return seconds;
    }

    private Reply subtitles(String lang) {
        String line = lang.equals("ru") ? "Добрый вечер." : "Good evening.";
        return Reply.text("text/vtt", "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\n" + line + "\n");
    }

    /** A placeholder picture: one rectangle in a colour taken from the image's name. */
    private Reply image(String name) {
        BufferedImage picture = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Reply page(String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        if (!pages.has(name)) return Reply.error(404, "No page " + name + ".");
        String text = pages.get(name).getAsString();
        return Reply.text("text/html; charset=utf-8", "<html><body><h1>" + text + "</h1></body></html>");
    }

    // ---- helpers

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, page) * Math.max(1, size));
        return all.subList(from, Math.min(all.size(), from + Math.max(1, size)));
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof Number) object.addProperty(key, (Number) value);
        else if (value instanceof JsonElement) object.add(key, (JsonElement) value);
        else object.addProperty(key, (String) value);
        return object;
    }
}
