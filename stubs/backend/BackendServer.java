/*
 * Replacement of the app's backend for this machine (not the product's server). A small HTTP
 * server on 127.0.0.1 only (JDK com.sun.net.httpserver + Gson) that answers the app's 45 paths
 * under /api/services/ from the data kept in Store.java, and, on the same port, stands in for the
 * outside web services the app calls: Google Places autocomplete and details
 * (/maps/api/place/..., from places.json beside this file), Google Directions
 * (/maps/api/directions/xml, a route between the two given points), the TV pages that hold a
 * stream address (/tv/<name>.html, from tv.json), the news pages (/news/<id>.html) and the images
 * under /nbsimages/ (plain solid-colour default pictures and the stored uploads).
 *
 * Start: BackendServer.start(port) (0 = a free port) in tests, or
 *   java -cp <test classpath> backend.BackendServer [port]   (default 18080, or -Dbackend.port)
 * Data files are read from -Dbackend.data (default stubs/backend, relative to the working
 * directory). Replies are always HTTP 200; errors go in the JSON. No `hs` hash is checked.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.nio.charset.Charset;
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

    public static final String API_PREFIX = "/api/services/";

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
    private final List<Place> places = new ArrayList<Place>();
    private final Map<String, String> tvStreams = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> defaultImages = new HashMap<String, byte[]>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        int actual = http.getAddress().getPort();
        serverUrl = System.getProperty("backend.serverUrl", "http://127.0.0.1:" + actual);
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

    /** e.g. http://127.0.0.1:18080/maps/api/ (the app's google_maps_api_root_url) */
    public String getMapsApiUrl() {
        return serverUrl + "/maps/api/";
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
                Params p = Params.read(ex, DOUBLE_ENCODED.containsKey(name) ? name : null);
                String body = dispatch(name, p);
                boolean json = body.startsWith("{") || body.startsWith("[") || body.equals("null");
                send(ex, 200, json ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8", body.getBytes("UTF-8"));
            } else if (path.startsWith("/nbsimages/")) {
                byte[] img = image(path);
                if (img == null) {
                    send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
                }
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                send(ex, 200, "application/json; charset=UTF-8", autocomplete(Params.read(ex, null)).getBytes("UTF-8"));
            } else if (path.equals("/maps/api/place/details/json")) {
                send(ex, 200, "application/json; charset=UTF-8", placeDetails(Params.read(ex, null)).getBytes("UTF-8"));
            } else if (path.equals("/maps/api/directions/xml")) {
                send(ex, 200, "application/xml; charset=UTF-8", directions(Params.read(ex, null)).getBytes("UTF-8"));
            } else if (path.startsWith("/tv/")) {
                tv(ex, path.substring(4));
            } else if (path.startsWith("/news/") && path.endsWith(".html")) {
                newsPage(ex, path.substring(6, path.length() - 5));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=UTF-8",
                    store.error("invalid_request").getBytes("UTF-8"));
        }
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
        if (name.equals("user/get_user_sum_simple")) return store.targetUser(p, false);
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
        if (name.equals("common/register_user")) return store.registerPush(p, true);
        if (name.equals("common/unregister_user")) return store.registerPush(p, false);
        return store.error("invalid_request");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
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

    /** The request's values: query string, form body or multipart parts, keys without the extra prefix. */
    public static final class Params {
        private final Map<String, String> values = new LinkedHashMap<String, String>();
        private final Map<String, byte[]> files = new HashMap<String, byte[]>();
        private final Map<String, String> fileNames = new HashMap<String, String>();

        static Params read(HttpExchange ex, String doubleEncodedPath) throws IOException {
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
            if (doubleEncodedPath != null) {
                Set<String> keys = DOUBLE_ENCODED.get(doubleEncodedPath);
                // the one form post of update_user_profile (StateManager.updateAlternativeEmail) is not pre-encoded
                boolean plainHit = "RequestID83838".equals(p.values.get("requestId"));
                for (Map.Entry<String, String> e : p.values.entrySet()) {
                    if (!plainHit && (keys == null || keys.contains(e.getKey()))) {
                        e.setValue(decode(e.getValue()));
                    }
                }
            }
            return p;
        }

        private void put(String key, String value) {
            if (key.startsWith(Store.EXTRA_PREFIX)) {
                key = key.substring(Store.EXTRA_PREFIX.length());
            }
            values.put(key, value);
        }

        private void parseForm(String raw) {
            if (raw == null) return;
            for (String pair : raw.split("&")) {
                if (pair.length() == 0) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                put(k, v);
            }
        }

        private void parseMultipart(byte[] body, String contentType) throws UnsupportedEncodingException {
            String boundary = null;
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("boundary=")) {
                    boundary = part.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) return;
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
                int dataEnd = next - 2; // CRLF before the delimiter
                byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, data);
                        fileNames.put(name, fileName);
                    } else {
                        String charset = "UTF-8";
                        int cs = headers.toLowerCase(Locale.US).indexOf("charset=");
                        if (cs >= 0) {
                            charset = headers.substring(cs + 8).split("[;\\r\\n]")[0].trim();
                        }
                        put(name, new String(data, Charset.isSupported(charset) ? charset : "UTF-8"));
                    }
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

        public String fileName(String name) {
            return fileNames.get(name);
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

    private void loadData() {
        JsonElement a = readJson("articles.json");
        if (a != null) {
            SimpleDateFormat display = new SimpleDateFormat("EEE, d MMM yyyy 'at' HH:mm", Locale.US);
            display.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (JsonElement e : a.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Store.Article art = new Store.Article();
                art.section = str(o, "section");
                art.title = str(o, "title");
                art.summary = str(o, "summary");
                art.auther = str(o, "auther");
                art.publishedDate = new Date(System.currentTimeMillis() - (long) (o.get("hoursAgo").getAsDouble() * 3600000L));
                art.articleDate = display.format(art.publishedDate);
                store.addArticle(art);
                art.fullSummaryUrl = o.has("fullSummaryUrl") ? local(str(o, "fullSummaryUrl"))
                        : serverUrl + "/news/" + art.id + ".html";
                art.imageUrl = local(str(o, "imageUrl"));
            }
        }
        JsonElement pl = readJson("places.json");
        if (pl != null) {
            for (JsonElement e : pl.getAsJsonArray()) {
                Place place = new Place();
                place.data = e.getAsJsonObject();
                place.reference = "ref" + (places.size() + 1);
                places.add(place);
            }
        }
        JsonElement tv = readJson("tv.json");
        if (tv != null) {
            for (JsonElement e : tv.getAsJsonArray()) {
                tvStreams.put(str(e.getAsJsonObject(), "page"), local(str(e.getAsJsonObject(), "stream")));
            }
        }
    }

    private String local(String s) {
        return s == null ? null : s.replace("{server}", serverUrl);
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static JsonElement readJson(String name) {
        try {
            File f = new File(System.getProperty("backend.data", "stubs/backend"), name);
            InputStream in = f.isFile() ? new FileInputStream(f) : BackendServer.class.getResourceAsStream(name);
            if (in == null) return null;
            return JsonParser.parseString(new String(readAll(in), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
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
        String prefix = "/nbsimages/userimages/default_user_images/";
        if (path.startsWith(prefix) && DEFAULT_COLOURS.containsKey(path.substring(prefix.length()))) {
            synchronized (defaultImages) {
                String name = path.substring(prefix.length());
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
        return store.file(path);
    }

    // ---------------------------------------------------------------- Google Places and Directions stand-ins

    static final class Place {
        JsonObject data;
        String reference;
    }

    private String autocomplete(Params p) {
        String input = p.get("input");
        String types = p.get("types");
        JsonArray predictions = new JsonArray();
        if (input != null) {
            String needle = input.toLowerCase(Locale.US);
            for (Place place : places) {
                String name = str(place.data, "name");
                String address = str(place.data, "formatted_address");
                String description = address.startsWith(name) ? address : name + ", " + address;
                if (!description.toLowerCase(Locale.US).contains(needle)) continue;
                JsonArray placeTypes = place.data.getAsJsonArray("types");
                if (types != null && !anyType(placeTypes, types)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("description", description);
                o.addProperty("id", place.reference);
                o.addProperty("place_id", place.reference);
                o.addProperty("reference", place.reference);
                JsonArray matched = new JsonArray();
                JsonObject m = new JsonObject();
                m.addProperty("offset", description.toLowerCase(Locale.US).indexOf(needle));
                m.addProperty("length", needle.length());
                matched.add(m);
                o.add("matched_substrings", matched);
                JsonArray terms = new JsonArray();
                int offset = 0;
                for (String t : description.split(", ")) {
                    JsonObject term = new JsonObject();
                    term.addProperty("offset", offset);
                    term.addProperty("value", t);
                    terms.add(term);
                    offset += t.length() + 2;
                }
                o.add("terms", terms);
                o.add("types", placeTypes);
                predictions.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("predictions", predictions);
        out.addProperty("status", input == null ? "INVALID_REQUEST" : predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        return out.toString();
    }

    /** types=geocode|establishment|(cities)|(regions), several joined with '|' */
    private static boolean anyType(JsonArray placeTypes, String types) {
        for (String t : types.split("\\|")) {
            String want = t.equals("(cities)") ? "locality" : t.equals("(regions)") ? "political" : t;
            for (JsonElement e : placeTypes) {
                if (e.getAsString().equals(want)) return true;
            }
        }
        return false;
    }

    private String placeDetails(Params p) {
        String ref = p.get("reference", "placeid", "place_id");
        JsonObject out = new JsonObject();
        out.add("html_attributions", new JsonArray());
        for (Place place : places) {
            if (place.reference.equals(ref)) {
                JsonObject d = place.data;
                JsonObject r = new JsonObject();
                JsonArray components = new JsonArray();
                JsonObject comps = d.getAsJsonObject("components");
                for (Map.Entry<String, JsonElement> c : comps.entrySet()) {
                    JsonObject comp = new JsonObject();
                    comp.addProperty("long_name", c.getValue().getAsString());
                    comp.addProperty("short_name", c.getValue().getAsString());
                    JsonArray t = new JsonArray();
                    t.add(c.getKey());
                    if (!c.getKey().equals("street_number") && !c.getKey().equals("route") && !c.getKey().equals("postal_code")) {
                        t.add("political");
                    }
                    comp.add("types", t);
                    components.add(comp);
                }
                r.add("address_components", components);
                r.addProperty("formatted_address", str(d, "formatted_address"));
                if (d.has("phone")) {
                    r.addProperty("formatted_phone_number", str(d, "phone"));
                    r.addProperty("international_phone_number", str(d, "phone"));
                }
                JsonObject location = new JsonObject();
                location.addProperty("lat", d.get("lat").getAsDouble());
                location.addProperty("lng", d.get("lng").getAsDouble());
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                r.add("geometry", geometry);
                r.addProperty("name", str(d, "name"));
                r.addProperty("place_id", place.reference);
                r.addProperty("reference", place.reference);
                r.add("types", d.get("types"));
                if (d.has("website")) {
                    r.addProperty("website", str(d, "website"));
                }
                out.add("result", r);
                out.addProperty("status", "OK");
                return fixedDoubles(out.toString());
            }
        }
        out.addProperty("status", ref == null ? "INVALID_REQUEST" : "NOT_FOUND");
        return out.toString();
    }

    /** lat/lng always with a decimal point: the app's parser casts them to Double */
    private static String fixedDoubles(String json) {
        return json.replaceAll("(\"(?:lat|lng)\":-?\\d+)([,}])", "$1.0$2");
    }

    private String directions(Params p) {
        double[] from = latLng(p.get("origin"));
        double[] to = latLng(p.get("destination"));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
        if (from == null || to == null) {
            x.append(" <status>").append(p.get("origin") == null || p.get("destination") == null ? "INVALID_REQUEST" : "NOT_FOUND")
                    .append("</status>\n</DirectionsResponse>\n");
            return x.toString();
        }
        String mode = p.get("mode") == null ? "driving" : p.get("mode").toLowerCase(Locale.US);
        double speedKmh = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : 50;
        // two legs of the way: along the meridian to the destination's latitude, then along the parallel
        double[] corner = {to[0], from[1]};
        List<double[][]> steps = new ArrayList<double[][]>();
        steps.add(new double[][]{from, corner});
        steps.add(new double[][]{corner, to});
        x.append(" <status>OK</status>\n <route>\n  <summary>").append("straight roads").append("</summary>\n  <leg>\n");
        double totalKm = 0;
        List<double[]> overview = new ArrayList<double[]>();
        for (int i = 0; i < steps.size(); i++) {
            double[] a = steps.get(i)[0];
            double[] b = steps.get(i)[1];
            double km = Store.haversineKm(a[0], a[1], b[0], b[1]);
            totalKm += km;
            List<double[]> pts = new ArrayList<double[]>();
            for (int k = 0; k <= 4; k++) {
                pts.add(new double[]{a[0] + (b[0] - a[0]) * k / 4, a[1] + (b[1] - a[1]) * k / 4});
            }
            overview.addAll(i == 0 ? pts : pts.subList(1, pts.size()));
            String heading = i == 0 ? (b[0] >= a[0] ? "Head north" : "Head south") : (b[1] >= a[1] ? "Turn east" : "Turn west");
            x.append("   <step>\n    <travel_mode>").append(mode.toUpperCase(Locale.US)).append("</travel_mode>\n");
            location(x, "start_location", a);
            location(x, "end_location", b);
            x.append("    <polyline><points>").append(xml(encodePolyline(pts))).append("</points></polyline>\n");
            valueText(x, "duration", (int) Math.round(km / speedKmh * 3600), durationText(km / speedKmh * 3600));
            x.append("    <html_instructions>").append(xml(heading)).append("</html_instructions>\n");
            valueText(x, "distance", (int) Math.round(km * 1000), distanceText(km));
            x.append("   </step>\n");
        }
        valueText(x, "duration", (int) Math.round(totalKm / speedKmh * 3600), durationText(totalKm / speedKmh * 3600));
        valueText(x, "distance", (int) Math.round(totalKm * 1000), distanceText(totalKm));
        location(x, "start_location", from);
        location(x, "end_location", to);
        x.append("   <start_address>").append(from[0]).append(",").append(from[1]).append("</start_address>\n");
        x.append("   <end_address>").append(to[0]).append(",").append(to[1]).append("</end_address>\n");
        x.append("  </leg>\n  <copyrights>local route</copyrights>\n  <overview_polyline><points>")
                .append(xml(encodePolyline(overview))).append("</points></overview_polyline>\n  <bounds>\n");
        location(x, "southwest", new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])});
        location(x, "northeast", new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])});
        x.append("  </bounds>\n </route>\n</DirectionsResponse>\n");
        return x.toString();
    }

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void location(StringBuilder x, String tag, double[] ll) {
        x.append("    <").append(tag).append(">\n     <lat>").append(String.format(Locale.US, "%.7f", ll[0]))
                .append("</lat>\n     <lng>").append(String.format(Locale.US, "%.7f", ll[1])).append("</lng>\n    </")
                .append(tag).append(">\n");
    }

    private static void valueText(StringBuilder x, String tag, int value, String text) {
        x.append("    <").append(tag).append(">\n     <value>").append(value).append("</value>\n     <text>")
                .append(text).append("</text>\n    </").append(tag).append(">\n");
    }

    private static String durationText(double seconds) {
        long mins = Math.max(1, Math.round(seconds / 60));
        return mins < 60 ? mins + " mins" : (mins / 60) + " hours " + (mins % 60) + " mins";
    }

    private static String distanceText(double km) {
        return km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Google's encoded polyline algorithm */
    static String encodePolyline(List<double[]> points) {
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

    // ---------------------------------------------------------------- TV pages and news pages

    private void tv(HttpExchange ex, String file) throws IOException {
        if (file.endsWith(".html") && tvStreams.containsKey(file.substring(0, file.length() - 5))) {
            String stream = tvStreams.get(file.substring(0, file.length() - 5));
            String page = "<!DOCTYPE html>\n<html><head><title>" + xml(file) + "</title></head><body>\n"
                    + "<video id=\"player\" controls autoplay>\n"
                    + "<source src=\"" + stream + "\" type=\"application/x-mpegURL\">\n"
                    + "</video>\n</body></html>\n";
            send(ex, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
        } else if (file.endsWith(".m3u8") && tvStreams.containsValue(serverUrl + "/tv/" + file)) {
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n";
            send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes("UTF-8"));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private void newsPage(HttpExchange ex, String id) throws IOException {
        for (Store.Article a : store.articles()) {
            if (String.valueOf(a.id).equals(id)) {
                String page = "<!DOCTYPE html>\n<html><head><title>" + xml(a.title) + "</title></head><body>\n<h1>"
                        + xml(a.title) + "</h1>\n<p>" + xml(a.articleDate) + " - " + xml(a.auther) + "</p>\n<p>"
                        + xml(a.summary) + "</p>\n</body></html>\n";
                send(ex, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
    }
}
