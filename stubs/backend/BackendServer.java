/*
 * Replacement of the app's backend for this machine (not the product's server). A small HTTP
 * server on 127.0.0.1 only (JDK com.sun.net.httpserver + Gson) that answers the paths the app
 * calls under /api/services/ from the data kept in Store.java, and, on the same port, stands in
 * for the outside web services the app calls: Google Places autocomplete and details
 * (/maps/api/place/..., from places.json beside this file), Google Directions
 * (/maps/api/directions/xml, a route between the two given points), the TV pages that hold a
 * stream address (/tv/<name>.html, from tv.json), the news pages (/news/<id>.html) and the images
 * under /nbsimages/ (plain solid-colour default pictures and the stored uploads).
 *
 * Start: BackendServer.start(port) (0 = a free port) in tests, or
 *   java -cp <test classpath> backend.BackendServer [port]   (default 18080, or -Dbackend.port)
 * Data files are read from stubs/backend, relative to the working directory. Replies are always
 * HTTP 200; errors go in the JSON. No `hs` hash is checked.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public final class BackendServer {

    /**
     * What the product's server did when a user registered or changed the password: make or
     * update the user's chat (XMPP) account. The chat part fills this in; NONE does nothing
     * (no chat server configured).
     */
    public interface ChatAccounts {
        void onUserRegistered(int userId, String password);

        void onPasswordChanged(int userId, String password);

        ChatAccounts NONE = new ChatAccounts() {
            public void onUserRegistered(int userId, String password) {
            }

            public void onPasswordChanged(int userId, String password) {
            }
        };
    }

    private static final String API_PREFIX = "/api/services/";

    /** paths whose values the app URL-encodes before the normal query encoding (null = all values) */
    private static final Map<String, Set<String>> DOUBLE_ENCODED = new HashMap<String, Set<String>>();

    static {
        DOUBLE_ENCODED.put("user/update_user_profile", null);
        DOUBLE_ENCODED.put("business/update_business", null);
        DOUBLE_ENCODED.put("user/send_feedback", null);
        DOUBLE_ENCODED.put("business/update_mob_busi_job", null);
        DOUBLE_ENCODED.put("user/record_feed_comment", null);
        DOUBLE_ENCODED.put("user/register_user", new HashSet<String>(Arrays.asList("firstName", "lastName", "dateOfBirth")));
        DOUBLE_ENCODED.put("user/report_user", new HashSet<String>(Arrays.asList("report_comment")));
        DOUBLE_ENCODED.put("user/get_target_user_full", new HashSet<String>(Arrays.asList("users_name")));
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final String serverUrl;
    private final List<JsonObject> places = new ArrayList<JsonObject>();
    private final Map<String, String> tvStreams = new HashMap<String, String>();
    private final Map<String, byte[]> defaultImages = new HashMap<String, byte[]>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        serverUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(serverUrl);
        loadData();
        executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend server could not start on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:18080 (the app's server_url) */
    public String getServerUrl() {
        return serverUrl;
    }

    /** e.g. http://127.0.0.1:18080/api/services/ (the app's primary_services_root_url) */
    public String getRootUrl() {
        return serverUrl + API_PREFIX;
    }

    public Store store() {
        return store;
    }

    public void setChatAccounts(ChatAccounts hook) {
        store.setChatAccounts(hook);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18080);
        BackendServer s = start(port);
        System.out.println("backend listening on " + s.getRootUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith(API_PREFIX)) {
                String name = path.substring(API_PREFIX.length());
                while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                String body = dispatch(name, Params.read(ex, name));
                boolean json = body.startsWith("{") || body.startsWith("[") || body.equals("null");
                send(ex, 200, json ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8", body);
            } else if (path.startsWith("/nbsimages/")) {
                byte[] img = image(path);
                if (img == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
                }
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                send(ex, 200, "application/json; charset=UTF-8", autocomplete(Params.read(ex, null)));
            } else if (path.equals("/maps/api/place/details/json")) {
                send(ex, 200, "application/json; charset=UTF-8", placeDetails(Params.read(ex, null)));
            } else if (path.equals("/maps/api/directions/xml")) {
                send(ex, 200, "application/xml; charset=UTF-8", directions(Params.read(ex, null)));
            } else if (path.startsWith("/tv/") && path.endsWith(".html") && tvStreams.containsKey(page(path, 4))) {
                String page = "<!DOCTYPE html>\n<html><head><title>" + xml(page(path, 4)) + "</title></head><body>\n"
                        + "<video id=\"player\" controls autoplay>\n"
                        + "<source src=\"" + tvStreams.get(page(path, 4)) + "\" type=\"application/x-mpegURL\">\n"
                        + "</video>\n</body></html>\n";
                send(ex, 200, "text/html; charset=UTF-8", page);
            } else if (path.startsWith("/news/") && path.endsWith(".html") && store.article(page(path, 6)) != null) {
                Store.Article a = store.article(page(path, 6));
                String page = "<!DOCTYPE html>\n<html><head><title>" + xml(a.title) + "</title></head><body>\n<h1>"
                        + xml(a.title) + "</h1>\n<p>" + xml(a.articleDate) + " - " + xml(a.auther) + "</p>\n<p>"
                        + xml(a.summary) + "</p>\n</body></html>\n";
                send(ex, 200, "text/html; charset=UTF-8", page);
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=UTF-8", store.error("invalid_request"));
        }
    }

    /** the file name without ".html" of a path whose directory part is `prefix` characters long */
    private static String page(String path, int prefix) {
        return path.substring(prefix, path.length() - 5);
    }

    private String dispatch(String name, Params p) {
        if (name.equals("user/login")) return store.login(p);
        if (name.equals("user/register_user")) return store.registerUser(p);
        if (name.equals("user/check_user_existance")) return store.checkUserExists(p);
        if (name.equals("user/request_pwd")) return store.requestPassword(p);
        if (name.equals("user/logout")) return store.logout(p);
        if (name.equals("user/dl_user")) return store.closeAccount(p);
        if (name.equals("user/update_user_profile")) return store.updateProfile(p);
        if (name.equals("user/get_target_user_full")) return store.targetUser(p, true);
        if (name.equals("user/get_target_user_simple")) return store.targetUser(p, false);
        if (name.equals("user/make_friend")) return store.makeFriend(p);
        if (name.equals("user/is_fr")) return store.isFriend(p);
        if (name.equals("user/like_someone")) return store.like(p);
        if (name.equals("user/block_user")) return store.block(p);
        if (name.equals("user/report_user")) return store.report(p);
        if (name.equals("user/bl_user_devices")) return store.blacklistDevices(p);
        if (name.equals("user/get_user_lat_long")) return store.getUserLatLong(p);
        if (name.equals("user/get_users")) return store.users(p);
        if (name.equals("user/get_home_feeds")) return store.homeFeeds(p);
        if (name.equals("user/get_comments")) return store.getComments(p);
        if (name.equals("user/record_feed_comment")) return store.recordComment(p);
        if (name.equals("user/common_api")) return store.commonApi(p);
        if (name.equals("user/send_feedback")) return store.sendFeedback(p);
        if (name.equals("user/record_coords")) return store.recordCoords(p);
        if (name.equals("user/update_user_online_status")) return store.updateOnlineStatus(p);
        if (name.equals("user/upload_user_photos")) return store.uploadPhoto(p);
        if (name.equals("user/check_chat_history")) return store.chatHistory(p, false);
        if (name.equals("user/load_chat_history")) return store.chatHistory(p, true);
        if (name.equals("business/get_businesses")) return store.businesses(p);
        if (name.equals("business/get_single_business")) return store.business(p);
        if (name.equals("business/get_suggest_business_keywords")) return store.suggestKeywords(p);
        if (name.equals("business/get_articles")) return store.articles(p);
        if (name.equals("business/update_business")) return store.updateBusiness(p);
        if (name.equals("business/dl_business")) return store.deleteBusiness(p);
        if (name.equals("business/bookmark_business")) return store.bookmark(p);
        if (name.equals("business/alter_bus_ownership")) return store.alterOwnership(p);
        if (name.equals("business/add_business_keyword")) return store.addKeyword(p);
        if (name.equals("business/update_bus_coords")) return store.updateBusinessCoords(p);
        if (name.equals("business/get_mob_busi_job_list")) return store.jobs(p);
        if (name.equals("business/update_mob_busi_job")) return store.updateJob(p);
        if (name.equals("business/register_business")) return store.registerBusiness(p);
        if (name.equals("business/register_business_category")) return store.registerBusinessCategory(p);
        if (name.equals("common/send_message")) return store.sendMessage(p);
        return store.error("invalid_request");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found");
    }

    static String decode(String s) {
        if (s == null) return null;
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's values: query string, form body or multipart parts. */
    static final class Params {
        private final Map<String, String> values = new LinkedHashMap<String, String>();
        private final Map<String, byte[]> files = new HashMap<String, byte[]>();

        static Params read(HttpExchange ex, String path) throws IOException {
            Params p = new Params();
            p.parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/")) {
                    p.parseMultipart(body, type);
                } else {
                    p.parseForm(new String(body, "UTF-8"));
                }
            }
            // the one form post of update_user_profile (StateManager.updateAlternativeEmail) is not pre-encoded
            if (DOUBLE_ENCODED.containsKey(path) && !"RequestID83838".equals(p.values.get("requestId"))) {
                Set<String> keys = DOUBLE_ENCODED.get(path);
                for (Map.Entry<String, String> e : p.values.entrySet()) {
                    if (keys == null || keys.contains(e.getKey())) {
                        e.setValue(decode(e.getValue()));
                    }
                }
            }
            return p;
        }

        private void parseForm(String raw) {
            if (raw == null) return;
            for (String pair : raw.split("&")) {
                if (pair.length() == 0) continue;
                int eq = pair.indexOf('=');
                values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** the app's parts: text values (ASCII) and image files */
        private void parseMultipart(byte[] body, String contentType) throws UnsupportedEncodingException {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
                int next = indexOf(body, delim, start);
                if (headerEnd < 0 || next < 0) break;
                String headers = new String(body, start, headerEnd - start, "ISO-8859-1");
                byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2)); // CRLF before the delimiter
                String name = headerParam(headers, "name");
                if (name != null && headerParam(headers, "filename") != null) {
                    files.put(name, data);
                } else if (name != null) {
                    values.put(name, new String(data, "UTF-8"));
                }
                pos = next;
            }
        }

        private static String headerParam(String headers, String param) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.US).startsWith("content-disposition")) continue;
                for (String part : line.split(";")) {
                    part = part.trim();
                    if (part.startsWith(param + "=")) {
                        return part.substring(param.length() + 1).replace("\"", "");
                    }
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        /** the first of the names that has a non-empty value ("null" counts as empty) */
        public String get(String... names) {
            for (String n : names) {
                String v = values.get(n);
                if (v != null && v.length() > 0 && !"null".equals(v)) return v;
            }
            return null;
        }

        public int integer(String name, int def) {
            String v = get(name);
            if (v == null) return def;
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double dbl(String name, double def) {
            String v = get(name);
            if (v == null) return def;
            try {
                return Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public boolean bool(String name, boolean def) {
            String v = get(name);
            return v == null ? def : Store.isTrue(v);
        }

        public byte[] file(String name) {
            return files.get(name);
        }

        public Map<String, String> all() {
            return values;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- data files

    private void loadData() throws IOException {
        SimpleDateFormat display = new SimpleDateFormat("EEE, d MMM yyyy 'at' HH:mm", Locale.US);
        display.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JsonElement e : readJson("articles.json")) {
            JsonObject o = e.getAsJsonObject();
            Store.Article art = new Store.Article();
            art.section = str(o, "section");
            art.title = str(o, "title");
            art.summary = str(o, "summary");
            art.auther = str(o, "auther");
            art.publishedDate = new Date(System.currentTimeMillis() - (long) (o.get("hoursAgo").getAsDouble() * 3600000L));
            art.articleDate = display.format(art.publishedDate);
            art.imageUrl = str(o, "imageUrl").replace("{server}", serverUrl);
            store.addArticle(art);
            art.fullSummaryUrl = serverUrl + "/news/" + art.id + ".html";
        }
        for (JsonElement e : readJson("places.json")) {
            places.add(e.getAsJsonObject());
        }
        for (JsonElement e : readJson("tv.json")) {
            tvStreams.put(str(e.getAsJsonObject(), "page"), str(e.getAsJsonObject(), "stream").replace("{server}", serverUrl));
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : null;
    }

    private static JsonArray readJson(String name) throws IOException {
        InputStream in = new FileInputStream(new File("stubs/backend", name));
        return JsonParser.parseString(new String(readAll(in), "UTF-8")).getAsJsonArray();
    }

    // ---------------------------------------------------------------- images

    private static final Map<String, Integer> DEFAULT_COLOURS = new HashMap<String, Integer>();

    static {
        DEFAULT_COLOURS.put("ic_contact_picture.png", 0x9E9E9E); // grey: no photo
        DEFAULT_COLOURS.put("business.jpg", 0x1565C0);           // blue: business
        DEFAULT_COLOURS.put("just_joined.jpg", 0x2E7D32);        // green: new member
        DEFAULT_COLOURS.put("news.png", 0xEF6C00);               // orange: news
    }

    private byte[] image(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!path.equals("/nbsimages/userimages/default_user_images/" + name) || !DEFAULT_COLOURS.containsKey(name)) {
            return store.file(path);
        }
        synchronized (defaultImages) {
            if (!defaultImages.containsKey(name)) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 64; y++) {
                    for (int x = 0; x < 64; x++) {
                        img.setRGB(x, y, DEFAULT_COLOURS.get(name));
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
                defaultImages.put(name, out.toByteArray());
            }
            return defaultImages.get(name);
        }
    }

    // ---------------------------------------------------------------- Google Places and Directions stand-ins

    /** a place's reference: "ref" + its place in places.json, from 1 */
    private static String reference(int index) {
        return "ref" + (index + 1);
    }

    /** the predictions (description, id, reference) whose text holds the input, of the type asked for */
    private String autocomplete(Params p) {
        // This stub matches a place when the input is a case-insensitive substring of "name,
        // address" in places.json, and the reply holds only predictions, with no status field.
        // Google Places autocomplete searches real places and always adds a status such as OK or
        // ZERO_RESULTS.
        String input = p.get("input");
        String type = p.get("types");
        JsonArray predictions = new JsonArray();
        for (int i = 0; input != null && i < places.size(); i++) {
            JsonObject place = places.get(i);
            String name = str(place, "name");
            String address = str(place, "formatted_address");
            String description = address.startsWith(name) ? address : name + ", " + address;
            if (!description.toLowerCase(Locale.US).contains(input.toLowerCase(Locale.US))) continue;
            if (type != null && !place.getAsJsonArray("types").contains(new JsonPrimitive(type))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("description", description);
            o.addProperty("id", reference(i));
            o.addProperty("reference", reference(i));
            predictions.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("predictions", predictions);
        return out.toString();
    }

    /** the result's address components, location, name and phone number */
    private String placeDetails(Params p) {
        // An unknown reference gives {} in this stub, with no result and no status, unlike Google
        // Place Details, which always answers with a status such as NOT_FOUND or INVALID_REQUEST.
        JsonObject out = new JsonObject();
        for (int i = 0; i < places.size(); i++) {
            if (!reference(i).equals(p.get("reference"))) continue;
            JsonObject d = places.get(i);
            JsonObject r = new JsonObject();
            JsonArray components = new JsonArray();
            for (Map.Entry<String, JsonElement> c : d.getAsJsonObject("components").entrySet()) {
                JsonObject comp = new JsonObject();
                // Each component gets only a long_name and exactly one type taken from its key.
                // Google's address components also carry a short_name and often several types.
                comp.addProperty("long_name", c.getValue().getAsString());
                JsonArray t = new JsonArray();
                t.add(c.getKey());
                comp.add("types", t);
                components.add(comp);
            }
            r.add("address_components", components);
            JsonObject location = new JsonObject();
            location.addProperty("lat", d.get("lat").getAsDouble());
            location.addProperty("lng", d.get("lng").getAsDouble());
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            r.add("geometry", geometry);
            r.addProperty("name", str(d, "name"));
            if (d.has("phone")) {
                r.addProperty("formatted_phone_number", str(d, "phone"));
            }
            out.add("result", r);
        }
        return out.toString();
    }

    /** a driving route of two steps: along the meridian to the destination's latitude, then along the parallel */
    private String directions(Params p) {
        // This stub ignores roads and travel mode. The route is two straight legs meeting at the
        // corner (destination latitude, origin longitude), and the duration assumes 50 km/h: 100
        // km gives 7200 s. Unlike Google Directions, the duration here has no <text> and the
        // distance no <value>.
        double[] from = latLng(p.get("origin"));
        double[] to = latLng(p.get("destination"));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
        if (from == null || to == null) {
            return x.append(" <status>NOT_FOUND</status>\n</DirectionsResponse>\n").toString();
        }
        double[] corner = {to[0], from[1]};
        x.append(" <status>OK</status>\n <route>\n  <leg>\n");
        step(x, from, corner);
        step(x, corner, to);
        double km = Store.haversineKm(from[0], from[1], corner[0], corner[1])
                + Store.haversineKm(corner[0], corner[1], to[0], to[1]);
        x.append("   <duration><value>").append(Math.round(km / 50 * 3600)).append("</value></duration>\n");
        x.append("   <distance><text>").append(km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km))
                .append("</text></distance>\n");
        x.append("   <start_address>").append(from[0]).append(",").append(from[1]).append("</start_address>\n");
        x.append("  </leg>\n  <copyrights>local route</copyrights>\n </route>\n</DirectionsResponse>\n");
        return x.toString();
    }

    private static double[] latLng(String s) {
        String[] parts = s == null ? new String[0] : s.split(",");
        try {
            return parts.length != 2 ? null : new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** a step from a to b: its ends and a polyline of five points */
    private static void step(StringBuilder x, double[] a, double[] b) {
        List<double[]> pts = new ArrayList<double[]>();
        for (int k = 0; k <= 4; k++) {
            pts.add(new double[]{a[0] + (b[0] - a[0]) * k / 4, a[1] + (b[1] - a[1]) * k / 4});
        }
        x.append("   <step>\n");
        location(x, "start_location", a);
        x.append("    <polyline><points>").append(encodePolyline(pts)).append("</points></polyline>\n");
        location(x, "end_location", b);
        x.append("   </step>\n");
    }

    private static void location(StringBuilder x, String tag, double[] ll) {
        x.append("    <").append(tag).append("><lat>").append(String.format(Locale.US, "%.7f", ll[0]))
                .append("</lat><lng>").append(String.format(Locale.US, "%.7f", ll[1])).append("</lng></")
                .append(tag).append(">\n");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Google's encoded polyline algorithm */
    private static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] pt : points) {
            long lat = Math.round(pt[0] * 1e5);
            long lng = Math.round(pt[1] * 1e5);
            encodeValue(lat - prevLat, sb);
            encodeValue(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : (v << 1);
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
