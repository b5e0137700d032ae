/*
 * A stand-in for the app's backend: a small HTTP server on 127.0.0.1 and a free port, run by the
 * tests and the start, with ApiConstants.setHost(server.getHost()) pointing the app at it. It
 * answers the app's form POSTs in the app's envelope {"status","message","data","serverTime"}
 * from the data files in stubs/backend/data, and serves data/images/ under /images/. Each
 * endpoint is one entry of the handler table (routes); add new ones there.
 * What the app sends (accounts, users' own filters and their changes, favourites, filter order,
 * shared filters, uploaded photos served under /photo/<etag>) is kept in memory while it runs.
 * Sign-in (LoginConfig.HOST = getHost()) is a plain stand-in: it checks passwords and tokens only,
 * and its phone codes are only told through /api/mobile/getCode, as the app asks for them.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    /** One endpoint: returns the envelope's data (a JsonElement, String or null), or throws Fail. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A request: its query and form fields, its raw body, and the base URL it was sent to. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public byte[] body;
        public String contentType;
        /** e.g. "http://127.0.0.1:34567", for links back to this server. */
        public String host;

        public String get(String key) {
            return params.get(key);
        }
    }

    /** A refused request: answered with this envelope status and message. */
    public static class Fail extends Exception {
        final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The handler table: URL path to endpoint. */
    public final Map<String, Handler> routes = new HashMap<>();
    public final File dataDir;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    /** Serves the data files in stubs/backend/data (relative to the project folder). */
    public BackendServer() {
        this(new File("stubs/backend/data"));
    }

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
        routes.put("/api/v2/pack/newest", this::packList);
        routes.put("/api/v2/pack/get", r -> packDetails(pack(r, r.get("packId"))));
        routes.put("/api/v2/pack/purchase", this::purchase);
        routes.put("/api/v2/pack/restore", this::restore);
        routes.put("/api/ad/get", r -> load(r, "ads.json"));
        routes.put("/api/app/update", r -> load(r, "update.json"));
        routes.put("/api/photo/uploadAuth", this::uploadAuth);
        routes.put("/api/photo/upload", this::upload);
        routes.put("/api/filter/add", this::addFilter);
        routes.put("/api/v2/filter/add", this::addFilter);
        routes.put("/api/filter/update", r -> filter(r, details(r)).get("id"));
        routes.put("/api/filter/details", this::details);
        routes.put("/api/filter/download", this::download);
        routes.put("/api/filter/delete", this::deleteFilter);
        routes.put("/api/filter/rename", this::renameFilter);
        routes.put("/api/filter/sync", this::syncFilters);
        routes.put("/api/favourite/get", this::favourites);
        routes.put("/api/favourite/update", this::updateFavourites);
        routes.put("/api/filter/userList", this::order);
        routes.put("/api/filter/userOrder", this::updateOrder);
        routes.put("/api/filter/userJudge", this::judge);
        routes.put("/api/share/effect", this::shareLink);
        routes.put("/api/v2/mailRegister", r -> register(r.get("email"), "email", r.get("password"), 10512));
        routes.put("/api/v2/mailLogin", r -> login(r.get("email"), r.get("password")));
        routes.put("/api/v2/mobRegister", this::phoneRegister);
        routes.put("/api/mobile/sendverifycode", r -> code(r, true));
        routes.put("/api/mobile/getCode", r -> code(r, false));
        routes.put("/api/v2/mobVerify", this::phoneVerify);
        routes.put("/api/v2/mobLogin", r -> login(r.get("mobile"), r.get("password")));
        routes.put("/api/v2/ssoLogin", this::ssoLogin);
        routes.put("/api/user/info", r -> userInfo(signedIn(r)));
        routes.put("/api/user/updateInfo", this::updateInfo);
        routes.put("/api/v2/changePassword", this::changePassword);
        routes.put("/api/user/forgetpassword", r -> {
            account(r.get("email")); // no mail goes out: only the account is checked
            return null;
        });
    }

    /** Starts on a free port of 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::serve);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
        return getPort();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The base URL to give ApiConstants.setHost and LoginConfig.HOST. */
    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if (path.startsWith("/images/") || path.startsWith("/photo/")) {
                File file = new File(dataDir, path.substring(1));
                synchronized (this) {
                    out = path.startsWith("/photo/") ? photos.get(path.substring(7))
                            : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                }
                if (out != null) {
                    type = path.startsWith("/photo/") ? "image/jpeg" : "image/png";
                } else {
                    code = 404;
                    out = ("no image " + path).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            } else if (routes.containsKey(path)) {
                out = envelope(routes.get(path), read(ex)).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                out = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        } catch (IOException e) {
            code = 500;
            out = e.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Runs the handler and wraps its answer; failures become a non-200 status with a message. */
    private String envelope(Handler handler, Req req) {
        JsonObject env = new JsonObject();
        try {
            Object data;
            synchronized (this) {
                data = handler.handle(req);
            }
            env.addProperty("status", 200);
            env.addProperty("message", "");
            if (data instanceof JsonElement) {
                env.add("data", (JsonElement) data);
            } else if (data != null) {
                env.addProperty("data", data.toString());
            }
        } catch (Fail f) {
            env.addProperty("status", f.status);
            env.addProperty("message", f.getMessage());
        } catch (Exception e) {
            env.addProperty("status", 500);
            env.addProperty("message", e.toString());
        }
        env.addProperty("serverTime", System.currentTimeMillis() / 1000);
        return env.toString();
    }

    private Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.host = "http://" + ex.getRequestHeaders().getFirst("Host");
        req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        req.body = buf.toByteArray();
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        if (req.contentType == null || req.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Reads a data file as JSON, with "{host}" in it replaced by this server's base URL. */
    public JsonElement load(Req req, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{host}", req.host));
    }

    // ---- store: packs are the files data/packs/<packId>.json, newest "created" first ----

    private List<JsonObject> packs(Req req) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        File[] files = new File(dataDir, "packs").listFiles();
        for (File f : files == null ? new File[0] : files) {
            list.add(load(req, "packs/" + f.getName()).getAsJsonObject());
        }
        list.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
        return list;
    }

    private JsonObject pack(Req req, String packId) throws Exception {
        if (packId == null || packId.isEmpty() || !new File(dataDir, "packs/" + packId + ".json").isFile()) {
            throw new Fail(404, "No filter pack " + packId);
        }
        return load(req, "packs/" + packId + ".json").getAsJsonObject();
    }

    /** The page of pack summaries after "skip" packs, at most "limit" long. */
    private Object packList(Req req) throws Exception {
        int skip = Integer.parseInt(req.get("skip"));
        int limit = Integer.parseInt(req.get("limit"));
        List<JsonObject> all = packs(req);
        JsonArray page = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + limit; i++) {
            JsonObject pack = all.get(i);
            JsonObject item = new JsonObject();
            for (String key : new String[]{"packId", "packName", "desc", "coverUrl", "original", "created",
                    "downloadCnt", "status", "is_price", "googlePlayPrice", "productIdGooglePlay"}) {
                item.add(key, pack.get(key));
            }
            JsonArray filters = new JsonArray();
            for (JsonElement f : pack.getAsJsonArray("filters")) {
                JsonObject filter = new JsonObject();
                filter.add("filterId", f.getAsJsonObject().get("id"));
                filter.add("version", f.getAsJsonObject().get("version"));
                filter.add("effect_checklist", f.getAsJsonObject().get("effect_checklist"));
                filters.add(filter);
            }
            item.add("filters", filters);
            page.add(item);
        }
        return page;
    }

    /** A pack's details as the app reads them: each filter's composite JSON goes as a string. */
    private static JsonObject packDetails(JsonObject pack) {
        for (JsonElement f : pack.getAsJsonArray("filters")) {
            JsonObject filter = f.getAsJsonObject();
            filter.addProperty("data", filter.get("data").toString());
        }
        return pack;
    }

    /**
     * The details of the pack sold as sku, marked bought, if receipt (Google Play's purchase JSON)
     * is a completed purchase of it.
     */
    private JsonObject bought(Req req, String sku, String receipt) throws Exception {
        for (JsonObject pack : packs(req)) {
            if (!sku.isEmpty() && sku.equals(pack.get("productIdGooglePlay").getAsString())) {
                if (!paid(receipt, sku)) {
                    throw new Fail(402, "Purchase of " + sku + " not verified");
                }
                pack.addProperty("isPurchase", true);
                return packDetails(pack);
            }
        }
        throw new Fail(404, "No filter pack for product " + sku);
    }

    /** True when receipt is a completed purchase (purchaseState 0) of sku. */
    private static boolean paid(String receipt, String sku) {
        try {
            JsonObject json = JsonParser.parseString(receipt).getAsJsonObject();
            return sku.equals(json.get("productId").getAsString()) && json.get("purchaseState").getAsInt() == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Object purchase(Req req) throws Exception {
        return bought(req, req.get("productId"), req.get("receipt"));
    }

    /**
     * productIds, receipt and signature are JSON arrays of strings in the same order (as the
     * billing helper sends them); answers one pack per sku, or "" where the sku is unknown or
     * its receipt is not a completed purchase.
     */
    private Object restore(Req req) throws Exception {
        JsonArray skus = JsonParser.parseString(req.get("productIds")).getAsJsonArray();
        JsonArray receipts = JsonParser.parseString(req.get("receipt")).getAsJsonArray();
        JsonArray result = new JsonArray();
        for (int i = 0; i < skus.size(); i++) {
            try {
                result.add(bought(req, skus.get(i).getAsString(), receipts.get(i).getAsString()));
            } catch (Fail unknownOrUnpaid) {
                result.add("");
            }
        }
        return result;
    }

    // ---- cloud: what each user's installs share, kept per userId while the server runs ----

    /**
     * One user's own filters by key, the log of their changes that the installs sync from (entry
     * i has action version i + 1), the favourites and the filter order with their versions.
     */
    private static class Cloud {
        final Map<String, JsonObject> filters = new HashMap<>();
        final List<JsonObject> actions = new ArrayList<>();
        JsonArray favourites = new JsonArray();
        JsonArray order = new JsonArray();
        int favouriteVersion;
        int orderVersion;
    }

    private static final String[] FILTER_FIELDS = {"filterKey", "filterName", "description", "tag", "data", "info",
            "userId", "avatar", "nickName", "originEtag", "editEtag", "originColor", "editColor", "locale", "created",
            "version", "effect_checklist"};

    private final Map<String, Cloud> clouds = new HashMap<>();
    /** Every filter sent to the server; its id is its position + 1. */
    private final List<JsonObject> shared = new ArrayList<>();
    /** Uploaded photos and avatars by etag. */
    private final Map<String, byte[]> photos = new HashMap<>();
    /** Upload tokens handed out, with the second they expire. */
    private final Map<String, Long> uploadTokens = new HashMap<>();

    /** A JSON object of key, value pairs. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], new Gson().toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    private Cloud cloud(Req req) throws Fail {
        if (req.get("userId") == null || req.get("userId").isEmpty()) {
            throw new Fail(400, "No userId");
        }
        return clouds.computeIfAbsent(req.get("userId"), k -> new Cloud());
    }

    /**
     * Copies the filter fields of an add or update request into f (the v2 names authorId and desc
     * too). The one name, description and tag list sent serve both languages.
     */
    private static JsonObject filter(Req req, JsonObject f) {
        for (String key : FILTER_FIELDS) {
            if (req.get(key) != null) {
                f.addProperty(key, req.get(key));
            }
        }
        if (req.get("authorId") != null) {
            f.addProperty("userId", req.get("authorId"));
        }
        if (req.get("desc") != null) {
            f.addProperty("description", req.get("desc"));
        }
        for (String key : new String[]{"plaza", "hot", "hide"}) {
            if (req.get(key) != null) {
                f.addProperty(key, req.get(key).matches("-?\\d{1,18}") ? Long.parseLong(req.get(key)) : 0);
            }
        }
        for (String key : new String[]{"filterName", "description", "tag"}) {
            if (f.has(key)) {
                f.add(key + "En", f.get(key));
            }
        }
        return f;
    }

    /** Appends a change of filter f to the user's log; answers its action version. */
    private static JsonObject log(Cloud cloud, int status, JsonObject f) {
        JsonObject action = obj("status", status);
        for (String key : new String[]{"filterKey", "filterName", "data", "editEtag", "locale"}) {
            action.add(key, f.get(key));
        }
        cloud.actions.add(action);
        return obj("actionVersion", cloud.actions.size());
    }

    /**
     * Keeps a filter under a new id with its share link. Sent without a siteCode (a sync, not a
     * share) it becomes the user's own: a new key is logged as added (1), a known one as renamed
     * (4, which also adds).
     */
    private Object addFilter(Req req) throws Fail {
        JsonObject f = filter(req, new JsonObject());
        shared.add(f);
        f.addProperty("id", String.valueOf(shared.size()));
        f.addProperty("downloadCnt", 0);
        if (!f.has("created")) {
            f.addProperty("created", String.valueOf(System.currentTimeMillis() / 1000));
        }
        JsonObject out = obj("actionVersion", 0);
        if (req.get("siteCode") == null && req.get("userId") != null) {
            Cloud cloud = cloud(req);
            out = log(cloud, cloud.filters.containsKey(req.get("filterKey")) ? 4 : 1, f);
            cloud.filters.put(req.get("filterKey"), f);
        }
        out.add("id", f.get("id"));
        out.addProperty("url", req.host + "/filter/info/share?filterid=" + shared.size());
        return out;
    }

    /** The share link of one of the user's own filters, by key. */
    private Object shareLink(Req req) throws Fail {
        JsonObject f = cloud(req).filters.get(req.get("filterKey"));
        if (f == null) {
            throw new Fail(404, "No filter " + req.get("filterKey"));
        }
        return obj("url", req.host + "/filter/info/share?filterid=" + f.get("id").getAsString());
    }

    /** The filter with the given id. */
    private JsonObject details(Req req) throws Fail {
        String id = req.get("id");
        int i = id != null && id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0;
        if (i < 1 || i > shared.size()) {
            throw new Fail(404, "No filter " + id);
        }
        return shared.get(i - 1);
    }

    /** A user took the filter: it is counted and, if new to the user, logged as downloaded (2). */
    private Object download(Req req) throws Fail {
        JsonObject f = details(req);
        f.addProperty("downloadCnt", f.get("downloadCnt").getAsLong() + 1);
        Cloud cloud = cloud(req);
        if (!cloud.filters.containsKey(f.get("filterKey").getAsString())) {
            cloud.filters.put(f.get("filterKey").getAsString(), f.deepCopy());
            log(cloud, 2, f);
        }
        return f;
    }

    /** Removes the user's filter (logged as 3); an unknown key changes nothing. */
    private Object deleteFilter(Req req) throws Fail {
        Cloud cloud = cloud(req);
        JsonObject f = cloud.filters.remove(req.get("filterKey"));
        return f == null ? obj("actionVersion", cloud.actions.size()) : log(cloud, 3, f);
    }

    /** Renames the user's filter (logged as 4); an unknown key changes nothing. */
    private Object renameFilter(Req req) throws Fail {
        Cloud cloud = cloud(req);
        JsonObject f = cloud.filters.get(req.get("filterKey"));
        if (f == null) {
            return obj("actionVersion", cloud.actions.size());
        }
        f.addProperty("filterName", req.get("newFilterName"));
        f.addProperty("filterNameEn", req.get("newFilterName"));
        return log(cloud, 4, f);
    }

    /** The user's changes after version actionVersion, at most step of them, and the latest version. */
    private Object syncFilters(Req req) throws Fail {
        Cloud cloud = cloud(req);
        int from = Math.max(0, Integer.parseInt(req.get("actionVersion")));
        int to = Math.min(cloud.actions.size(), from + Integer.parseInt(req.get("step")));
        return obj("actionVersion", cloud.actions.size(),
                "filterInfo", from < to ? cloud.actions.subList(from, to) : new JsonArray());
    }

    private Object favourites(Req req) throws Fail {
        Cloud cloud = cloud(req);
        JsonArray list = new JsonArray();
        for (JsonElement e : cloud.favourites) {
            list.add(obj("filterKey", e.getAsJsonObject().get("filterKey"), "userId", req.get("userId"),
                    "sort", list.size(), "id", String.valueOf(list.size() + 1)));
        }
        return obj("acVersion", cloud.favouriteVersion, "filterInfo", list);
    }

    /** filterInfo: [{filterKey, invisible}] replaces the user's favourites, as a new version. */
    private Object updateFavourites(Req req) throws Fail {
        Cloud cloud = cloud(req);
        cloud.favourites = JsonParser.parseString(req.get("filterInfo")).getAsJsonArray();
        return obj("acVersion", ++cloud.favouriteVersion);
    }

    /** The page of the user's filter order after "skip" entries, at most "limit" long. */
    private Object order(Req req) throws Fail {
        Cloud cloud = cloud(req);
        int skip = Math.max(0, Integer.parseInt(req.get("skip")));
        int to = Math.min(cloud.order.size(), skip + Integer.parseInt(req.get("limit")));
        JsonArray page = new JsonArray();
        for (int i = skip; i < to; i++) {
            page.add(cloud.order.get(i));
        }
        return page;
    }

    /**
     * filterInfo: [{filterKey, invisible}] becomes the user's filter order, as a new version; keys
     * that are not the user's own count as system filters.
     */
    private Object updateOrder(Req req) throws Fail {
        Cloud cloud = cloud(req);
        cloud.orderVersion++;
        cloud.order = new JsonArray();
        for (JsonElement e : JsonParser.parseString(req.get("filterInfo")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("userId", req.get("userId"));
            item.addProperty("sort", cloud.order.size());
            item.addProperty("system", !cloud.filters.containsKey(item.get("filterKey").getAsString()));
            item.addProperty("acVersion", cloud.orderVersion);
            cloud.order.add(item);
        }
        return obj("acVersion", cloud.orderVersion);
    }

    /** filterKey: a JSON array of keys; answers for each whether it is one of the user's own filters. */
    private Object judge(Req req) throws Fail {
        Cloud cloud = cloud(req);
        JsonObject out = new JsonObject();
        for (JsonElement key : JsonParser.parseString(req.get("filterKey")).getAsJsonArray()) {
            out.addProperty(key.getAsString(), cloud.filters.containsKey(key.getAsString()));
        }
        return out;
    }

    // ---- photo upload: a token valid for an hour, then multipart posts of "file" with it ----

    private Object uploadAuth(Req req) {
        String token = UUID.randomUUID().toString().replace("-", "");
        uploadTokens.put(token, System.currentTimeMillis() / 1000 + 3600);
        return obj("url", req.host + "/api/photo/upload", "token", token, "expires", uploadTokens.get(token));
    }

    /** Keeps the photo under its etag; answers the etag and, last, the photo's average colour. */
    private Object upload(Req req) throws Exception {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(req.contentType);
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        Long expires = parts.containsKey("token") ? uploadTokens.get(new String(parts.get("token"), StandardCharsets.UTF_8)) : null;
        if (expires == null || expires < System.currentTimeMillis() / 1000) {
            throw new Fail(401, "Upload token unknown or expired");
        }
        if (parts.get("file") == null) {
            throw new Fail(400, "No file");
        }
        // the app takes the value written after "color":
        return obj("etag", keep(parts.get("file")), "color", color(parts.get("file")));
    }

    /** Keeps a photo under its etag and returns the etag. */
    private String keep(byte[] photo) throws Exception {
        String etag = etag(photo);
        photos.put(etag, photo);
        return etag;
    }

    /**
     * The etag the app computes (EncryptUtils.getQETAG): SHA-1 per 4 MB block; one block gives
     * 0x16 + its hash, more give 0x96 + the hash of the block hashes; URL-safe Base64.
     */
    static String etag(byte[] data) throws Exception {
        int block = 4 << 20;
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        byte[] last = null;
        int blocks = 0;
        for (int off = 0; off < data.length || blocks == 0; off += block, blocks++) {
            MessageDigest one = MessageDigest.getInstance("SHA-1");
            one.update(data, off, Math.min(block, data.length - off));
            last = one.digest();
            all.update(last);
        }
        byte[] etag = new byte[21];
        etag[0] = (byte) (blocks > 1 ? 0x96 : 0x16);
        System.arraycopy(blocks > 1 ? all.digest() : last, 0, etag, 1, 20);
        return Base64.getUrlEncoder().encodeToString(etag);
    }

    /** The average colour of an image as "#rrggbb", or "" when the bytes are no image. */
    private static String color(byte[] image) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            long[] sum = new long[3];
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    for (int c = 0; c < 3; c++) {
                        sum[c] += img.getRGB(x, y) >> (16 - 8 * c) & 255;
                    }
                }
            }
            long n = (long) img.getWidth() * img.getHeight();
            return String.format("#%02x%02x%02x", sum[0] / n, sum[1] / n, sum[2] / n);
        } catch (Exception notAnImage) {
            return "";
        }
    }

    // ---- sign-in: accounts kept while the server runs ----

    /** Accounts by email, mobile or siteCode:uid, with the password's MD5 as the app sends it. */
    private final Map<String, JsonObject> accounts = new HashMap<>();
    /** Phone numbers registered and not yet verified, with their password and code. */
    private final Map<String, JsonObject> unverified = new HashMap<>();
    private final Random random = new Random();

    private JsonObject account(String login) throws Fail {
        if (login == null || !accounts.containsKey(login)) {
            throw new Fail(10510, "This account does not exist");
        }
        return accounts.get(login);
    }

    /** A new account for login, answered as the app reads it; mode is "email", "mobile" or a site code. */
    private JsonObject register(String login, String mode, String password, int takenStatus) throws Fail {
        if (login == null || login.isEmpty() || accounts.containsKey(login)) {
            throw new Fail(takenStatus, "This account is already registered");
        }
        String userId = String.valueOf(10001 + accounts.size());
        String nickname = login.split("@")[0];
        JsonObject a = obj("userId", userId, "token", UUID.randomUUID().toString().replace("-", ""),
                "nickname", nicknameTaken(nickname, null) ? nickname + userId : nickname, "avatar", "",
                "loginmode", mode, "forgetPass", 0, "setPass", 1, "password", password);
        if (mode.equals("email") || mode.equals("mobile")) {
            a.addProperty(mode, login);
        }
        accounts.put(login, a);
        return userInfo(a);
    }

    private boolean nicknameTaken(String nickname, JsonObject except) {
        for (JsonObject a : accounts.values()) {
            if (a != except && nickname.equals(a.get("nickname").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The account as the app reads it, without the password. */
    private static JsonObject userInfo(JsonObject account) {
        JsonObject info = account.deepCopy();
        info.remove("password");
        return info;
    }

    private Object login(String login, String password) throws Fail {
        JsonObject a = account(login);
        if (!a.get("password").getAsString().equals(password)) {
            throw new Fail(10511, "Wrong password");
        }
        return userInfo(a);
    }

    /** The account whose userId and token came with the request. */
    private JsonObject signedIn(Req req) throws Fail {
        for (JsonObject a : accounts.values()) {
            if (a.get("userId").getAsString().equals(req.get("userId")) && a.get("token").getAsString().equals(req.get("token"))) {
                return a;
            }
        }
        throw new Fail(401, "Please log in again");
    }

    /** A new nickname (unless another account has it) and/or avatar (Base64 JPEG, then served by URL). */
    private Object updateInfo(Req req) throws Exception {
        JsonObject a = signedIn(req);
        String nickname = req.get("nickname");
        if (nickname != null && !nickname.isEmpty()) {
            if (nicknameTaken(nickname, a)) {
                throw new Fail(10012, "This nickname is already taken");
            }
            a.addProperty("nickname", nickname);
        }
        if (req.get("avatar") != null && !req.get("avatar").isEmpty()) {
            byte[] jpeg;
            try {
                jpeg = Base64.getMimeDecoder().decode(req.get("avatar"));
            } catch (IllegalArgumentException e) {
                throw new Fail(10013, "The avatar could not be saved");
            }
            a.addProperty("avatar", req.host + "/photo/" + keep(jpeg));
        }
        return userInfo(a);
    }

    /** A new password and a new token, which signs the other installs out. */
    private Object changePassword(Req req) throws Fail {
        JsonObject a = signedIn(req);
        a.addProperty("password", req.get("password"));
        a.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        a.addProperty("forgetPass", 0);
        return obj("token", a.get("token"));
    }

    /** tokenData: {"uid", "access_token"} of the site; the first sign-in makes the account. */
    private Object ssoLogin(Req req) throws Fail {
        String login = req.get("siteCode") + ":"
                + JsonParser.parseString(req.get("tokenData")).getAsJsonObject().get("uid").getAsString();
        return accounts.containsKey(login) ? userInfo(accounts.get(login)) : register(login, req.get("siteCode"), "", 10000);
    }

    /** A phone number registers unverified, with a code sent to verify it by. */
    private Object phoneRegister(Req req) throws Fail {
        if (accounts.containsKey(req.get("mobile"))) {
            throw new Fail(10531, "This phone number is already registered");
        }
        unverified.put(req.get("mobile"), obj("password", req.get("password")));
        return code(req, true);
    }

    /** Sends a new code (renew) or tells the code of an unverified number. */
    private Object code(Req req, boolean renew) throws Fail {
        JsonObject pending = unverified.get(req.get("mobile"));
        if (pending == null) {
            throw new Fail(10532, "This phone number is not registered");
        }
        if (renew) {
            pending.addProperty("verifyCode", String.format("%06d", random.nextInt(1000000)));
            return new JsonPrimitive(true);
        }
        return obj("verifyCode", pending.get("verifyCode"));
    }

    private Object phoneVerify(Req req) throws Fail {
        JsonObject pending = unverified.get(req.get("mobile"));
        if (pending == null || !pending.get("verifyCode").getAsString().equals(req.get("verifyCode"))) {
            throw new Fail(10000, "Wrong verification code");
        }
        unverified.remove(req.get("mobile"));
        return register(req.get("mobile"), "mobile", pending.get("password").getAsString(), 10531);
    }
}
