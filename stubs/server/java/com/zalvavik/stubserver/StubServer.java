/*
 * Each request enters through handle, a synchronized method, so the in-memory maps and the shared
 * nextId counter change under the same lock that lastCode, setPlan and lastHeaders take. handle
 * parses the exchange into a Req, records its headers by path, serves GET /files/ directly, and
 * otherwise lets route pick a handler by method and path. A handler returns a message and data
 * pair that handle wraps in the 200 envelope, or throws a Refusal that becomes the error body. Any
 * other runtime exception is answered with status 500 and the exception's class name.
 */
package com.zalvavik.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's API server, which is not reachable here: a small working HTTP server written
 * from the app's own Retrofit calls (api/ApiService and the models), using only the JDK's HttpServer and
 * Gson. It keeps everything in memory, seeded from seed.json in the folder named by the system property
 * {@code stub.dir} (default "stubs/server"), and starts clean each time: accounts (sign-up, login with a
 * random token read back from the Authorization header, 4-digit password codes, reset and change of the
 * password, profile with photo), the catalogue (companies, categories, images with accessTo 1 free / 2
 * premium, tags, image search) and saved watermarks per user. Answers use the app's envelope: HTTP 200 with
 * {"status":200,"message":...,"data":...}, refusals HTTP 400/401/404 with {"status":N,"msg":...}. Files it
 * lists or stores are served at http://localhost:&lt;port&gt;/files/&lt;name&gt;. Users' plans change only
 * through {@link #setPlan}, which only test code calls; {@link #lastCode} and {@link #lastHeaders} let tests
 * read the issued code and the headers the app sent.
 */
public class StubServer {

    // ---- data, as seed.json holds it (JSON names = field names) ----
    static class Company { String id; String name; }
    static class User { String id; String name; String email; String password; String company_id; String farmasi_code; int plan; String photo; }
    static class Category { String id; String name; String image; int accessTo; boolean newRelease; }
    static class Image { String id; String categoryId; String name; String image; int accessTo; List<String> tags; }
    static class Seed { List<Company> companies; List<User> users; List<Category> categories; List<Image> images; }
    static class Watermark { final String id; final String userId; final String image;
        Watermark(String id, String userId, String image) { this.id = id; this.userId = userId; this.image = image; } }

    /** A refused request: answered with its HTTP status and {"status":N,"msg":...}. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Refusal(int status, String msg) { super(msg); this.status = status; }
    }

    /** A multipart part that carried a file. */
    static class FilePart { final String filename; final byte[] bytes;
        FilePart(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; } }

    /** One parsed request: query, form fields (urlencoded or multipart text parts), file parts, raw body. */
    static class Req {
        String method, path;
        Map<String, String> headers;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final Map<String, FilePart> files = new HashMap<>();
        byte[] body;
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");
    private static final int DEFAULT_LIMIT = 20;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Path dir;
    private final List<Company> companies;
    private final List<Category> categories;
    private final List<Image> images;
    private final Map<String, User> users = new LinkedHashMap<>();          // id -> user
    private final Map<String, String> tokens = new HashMap<>();             // token -> user id
    private final Map<String, String> codes = new HashMap<>();              // lower-case email -> code
    private final Set<String> verified = new HashSet<>();                   // user ids allowed to reset
    private final List<Watermark> watermarks = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();            // file name -> bytes
    private final Map<String, Map<String, String>> headersByPath = new HashMap<>();
    private Map<String, String> lastHeaders = Collections.emptyMap();
    private int nextId = 1;

    /** A server on the given port (0 = any free port), seeded from {@code stub.dir}; call start(). */
    public StubServer(int port) {
        dir = Paths.get(System.getProperty("stub.dir", "stubs/server"));
        try (Reader in = Files.newBufferedReader(dir.resolve("seed.json"), StandardCharsets.UTF_8)) {
            Seed seed = gson.fromJson(in, Seed.class);
            companies = seed.companies;
            categories = seed.categories;
            images = seed.images;
            for (User u : seed.users) users.put(u.id, u);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    /** The code last issued to this email by forgotPassword (null if none is pending). */
    public synchronized String lastCode(String email) { return codes.get(email.trim().toLowerCase(Locale.ROOT)); }

    /** Test-only: sets the stored plan (1 free, 2 pro) of the user with this email. */
    public synchronized void setPlan(String email, int plan) {
        User u = userByEmail(email);
        if (u == null) throw new IllegalArgumentException("no user " + email);
        u.plan = plan;
    }

    /** Headers of the most recent request (names case-insensitive). */
    public synchronized Map<String, String> lastHeaders() { return lastHeaders; }

    /** Headers of the last request to this path, e.g. "/user/profile" (empty if none came). */
    public synchronized Map<String, String> lastHeaders(String path) {
        return headersByPath.getOrDefault(path, Collections.emptyMap());
    }

    /** Starts on the port of system property api.port (default 18080) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        StubServer stub = new StubServer(Integer.getInteger("api.port", 18080));
        stub.start();
        System.out.println("[stub-server] listening on http://localhost:" + stub.getPort() + "/");
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            headersByPath.put(r.path, r.headers);
            lastHeaders = r.headers;
            if (r.method.equals("GET") && r.path.startsWith("/files/")) {
                serveFile(ex, r.path.substring("/files/".length()));
                return;
            }
            Object[] answer = route(r);
            System.out.println("[stub-server] " + r.method + " " + r.path + " -> 200");
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("status", 200);
            env.put("message", answer[0]);
            env.put("data", answer[1]);
            send(ex, 200, gson.toJson(env).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Refusal e) {
            System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                    + " -> " + e.status + " " + e.getMessage());
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("status", e.status);
            err.put("msg", e.getMessage());
            send(ex, e.status, gson.toJson(err).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, ("{\"status\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}")
                    .getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    /** Answers {message, data} for a request, or throws a Refusal. */
    private Object[] route(Req r) {
        String m = r.method, p = r.path;
        if (m.equals("POST") && p.equals("/user/login")) return login(r);
        if (m.equals("POST") && p.equals("/user/signup")) return signup(r);
        if (m.equals("POST") && p.equals("/user/forgotPassword")) return forgotPassword(r);
        if (m.equals("POST") && p.equals("/user/verifyOtp")) return verifyOtp(r);
        if (m.equals("POST") && p.equals("/user/resetPassword")) return resetPassword(r);
        if (m.equals("POST") && p.equals("/user/changePassword")) return changePassword(r);
        if (m.equals("GET") && p.equals("/user/profile")) return ok("Profile", userModel(auth(r), token(r)));
        if (m.equals("POST") && p.equals("/user/editProfile")) return editProfile(r);
        if (m.equals("GET") && p.equals("/company/list")) return ok("Companies", map("companyList", companies));
        if (m.equals("GET") && p.equals("/home/categories")) return homeCategories();
        if (m.equals("GET") && p.equals("/category/list"))
            return ok("Categories", map("categoryList", page(categories, r, this::categoryModel)));
        if (m.equals("GET") && p.equals("/category/images")) return categoryImages(r);
        if (m.equals("GET") && p.equals("/tags")) return tags(r);
        if (m.equals("POST") && p.equals("/image/search")) return searchImages(r);
        if (m.equals("GET") && p.equals("/watermark/list")) return watermarkList(r);
        if (m.equals("POST") && p.equals("/watermark/save")) return saveWatermark(r);
        if (m.equals("DELETE") && p.startsWith("/watermark/")) return deleteWatermark(r, p.substring("/watermark/".length()));
        throw new Refusal(404, "Not found: " + m + " " + p);
    }

    // ---- accounts ----

    private Object[] login(Req r) {
        User u = userByEmail(required(r, "email"));
        if (u == null || !u.password.equals(required(r, "password"))) {
            throw new Refusal(400, "Invalid email or password");
        }
        return ok("Login successful", userModel(u, newToken(u)));
    }

    private Object[] signup(Req r) {
        String name = required(r, "name"), email = validEmail(required(r, "email"));
        String password = validPassword(required(r, "password"));
        String companyId = required(r, "company_id"), code = required(r, "farmasi_code");
        if (userByEmail(email) != null) throw new Refusal(400, "This email is already registered");
        if (companies.stream().noneMatch(c -> c.id.equals(companyId))) throw new Refusal(400, "Unknown company");
        User u = new User();
        do {
            u.id = "u" + (nextId++);
        } while (users.containsKey(u.id)); // past the seeded ids
        u.name = name;
        u.email = email;
        u.password = password;
        u.company_id = companyId;
        u.farmasi_code = code;
        u.plan = 1;
        FilePart photo = r.files.get("image");
        if (photo != null) u.photo = store(photo);
        users.put(u.id, u);
        return ok("Signup successful", userModel(u, newToken(u)));
    }

    private Object[] forgotPassword(Req r) {
        String email = required(r, "email");
        User u = userByEmail(email);
        if (u == null) throw new Refusal(404, "No account is registered with this email");
        String key = u.email.toLowerCase(Locale.ROOT);
        String previous = codes.get(key), code;
        do {
            code = String.format("%04d", random.nextInt(10000));
        } while (code.equals(previous));
        codes.put(key, code);
        System.out.println("[stub-server] password code for " + u.email + ": " + code);
        return ok("Code sent", map("message", "A verification code was sent to " + u.email));
    }

    private Object[] verifyOtp(Req r) {
        User u = userByEmail(required(r, "email"));
        String otp = required(r, "otp");
        String key = u == null ? "" : u.email.toLowerCase(Locale.ROOT);
        if (u == null || !otp.equals(codes.get(key))) throw new Refusal(400, "Invalid verification code");
        codes.remove(key);
        verified.add(u.id);
        return ok("Code verified", map("id", u.id, "message", "Code verified"));
    }

    private Object[] resetPassword(Req r) {
        User u = users.get(required(r, "userId"));
        String password = validPassword(required(r, "password"));
        if (u == null) throw new Refusal(404, "User not found");
        if (!verified.remove(u.id)) throw new Refusal(400, "Verify the code sent to your email first");
        u.password = password;
        return ok("Password reset", map("id", u.id, "message", "Your password has been reset"));
    }

    private Object[] changePassword(Req r) {
        User u = auth(r);
        u.password = validPassword(required(r, "password"));
        return ok("Password changed", userModel(u, token(r)));
    }

    private Object[] editProfile(Req r) {
        User u = auth(r);
        String name = required(r, "name"), email = validEmail(required(r, "email"));
        String code = required(r, "farmasi_code");
        User other = userByEmail(email);
        if (other != null && other != u) throw new Refusal(400, "This email is already registered");
        u.name = name;
        u.email = email;
        u.farmasi_code = code;
        FilePart photo = r.files.get("image");
        if (photo != null) u.photo = store(photo);
        return ok("Profile updated", userModel(u, token(r)));
    }

    /** The logged-in user of the Authorization header, or a 401 refusal. */
    private User auth(Req r) {
        String token = token(r);
        if (token == null || token.isEmpty()) throw new Refusal(401, "Please log in first");
        User u = users.get(tokens.get(token));
        if (u == null) throw new Refusal(401, "Your session has expired, please log in again");
        return u;
    }

    private String token(Req r) { return r.headers.get("Authorization"); }

    private String newToken(User u) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), u.id);
        return token.toString();
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** UserModel as the app reads it; "website" carries the user's code (the app stores it as such). */
    private Map<String, Object> userModel(User u, String token) {
        return map("id", u.id, "name", u.name, "email", u.email, "token", token, "website", u.farmasi_code,
                "profile_pic", u.photo == null ? null : url(u.photo), "subscription_plan", u.plan);
    }

    // ---- catalogue ----

    private Object[] homeCategories() {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> newRelease = null;
        for (Category c : categories) {
            list.add(categoryModel(c));
            if (c.newRelease) newRelease = categoryModel(c);
        }
        return ok("Home categories", map("list", list, "newRelease", newRelease));
    }

    private Object[] categoryImages(Req r) {
        String id = required(r, "categoryId");
        if (categories.stream().noneMatch(c -> c.id.equals(id))) throw new Refusal(404, "Category not found");
        List<Image> found = new ArrayList<>();
        for (Image i : images) if (i.categoryId.equals(id) && allowed(i, r)) found.add(i);
        return ok("Category images", map("images", page(found, r, this::imageModel)));
    }

    private Object[] tags(Req r) {
        String keyword = r.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        for (Image i : images) for (String t : i.tags) if (t.toLowerCase(Locale.ROOT).contains(keyword)) found.add(t);
        List<String> sorted = new ArrayList<>(found);
        Collections.sort(sorted);
        return ok("Tags", map("tags", page(sorted, r, t -> map("tag", t))));
    }

    private Object[] searchImages(Req r) {
        List<String> wanted = new ArrayList<>();
        try {
            JsonElement list = gson.fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class).get("tagtsList");
            if (list instanceof JsonArray) for (JsonElement t : (JsonArray) list) wanted.add(t.getAsString().toLowerCase(Locale.ROOT));
        } catch (RuntimeException e) {
            throw new Refusal(400, "The body must be JSON {\"tagtsList\":[...]}");
        }
        List<Image> found = new ArrayList<>();
        for (Image i : images) {
            Set<String> has = new HashSet<>();
            for (String t : i.tags) has.add(t.toLowerCase(Locale.ROOT));
            if (has.containsAll(wanted) && allowed(i, r)) found.add(i);
        }
        return ok("Images", map("images", page(found, r, this::imageModel)));
    }

    /** accessTo -1 (or absent) lists every image; 1 or 2 only those of that access. */
    private boolean allowed(Image i, Req r) {
        int accessTo = number(r, "accessTo", -1);
        return accessTo == -1 || i.accessTo == accessTo;
    }

    private Map<String, Object> categoryModel(Category c) {
        return map("id", c.id, "name", c.name, "image", url(c.image), "accessTo", c.accessTo);
    }

    private Map<String, Object> imageModel(Image i) {
        return map("id", i.id, "name", i.name, "image", url(i.image), "accessTo", i.accessTo);
    }

    // ---- saved watermarks ----

    private Object[] watermarkList(Req r) {
        User u = auth(r);
        List<Watermark> mine = new ArrayList<>();
        for (Watermark w : watermarks) if (w.userId.equals(u.id)) mine.add(0, w); // newest first
        return ok("Saved watermarks", map("watermarkList", page(mine, r, w -> map("id", w.id, "image", url(w.image)))));
    }

    private Object[] saveWatermark(Req r) {
        User u = auth(r);
        FilePart part = r.files.get("image");
        if (part == null || part.bytes.length == 0) throw new Refusal(400, "image is required");
        watermarks.add(new Watermark("wm" + (nextId++), u.id, store(part)));
        return ok("Watermark saved", map("message", "Watermark saved"));
    }

    private Object[] deleteWatermark(Req r, String id) {
        User u = auth(r);
        boolean removed = watermarks.removeIf(w -> w.id.equals(id) && w.userId.equals(u.id));
        if (!removed) throw new Refusal(404, "Watermark not found");
        return ok("Watermark deleted", map("message", "Watermark deleted"));
    }

    // ---- files ----

    /** Keeps an uploaded file under a new name (its extension kept) and returns the name. */
    private String store(FilePart part) {
        String ext = "png";
        int dot = part.filename.lastIndexOf('.');
        if (dot >= 0 && SAFE_NAME.matcher(part.filename.substring(dot + 1)).matches()) {
            ext = part.filename.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        String name = "upload-" + (nextId++) + "." + ext;
        uploads.put(name, part.bytes);
        return name;
    }

    private String url(String name) { return "http://localhost:" + getPort() + "/files/" + name; }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        if (bytes == null && SAFE_NAME.matcher(name).matches() && Files.isRegularFile(dir.resolve("files").resolve(name))) {
            bytes = Files.readAllBytes(dir.resolve("files").resolve(name));
        }
        if (bytes == null) throw new Refusal(404, "No file " + name);
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, bytes, type);
    }

    // ---- request parsing ----

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getPath();
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
        r.headers = Collections.unmodifiableMap(headers);
        decodePairs(ex.getRequestURI().getRawQuery(), r.query);
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        String type = headers.getOrDefault("Content-Type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodePairs(new String(r.body, StandardCharsets.UTF_8), r.form);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!b.find()) throw new Refusal(400, "multipart body without boundary");
            parseMultipart(r, b.group(1));
        }
        return r;
    }

    private static void decodePairs(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits the body at "--boundary"; each part: headers, blank line, content, CRLF. */
    private static void parseMultipart(Req r, String boundary) {
        byte[] body = r.body, delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
        Pattern filePattern = Pattern.compile("filename=\"([^\"]*)\"");
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) throw new Refusal(400, "malformed multipart body");
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + blank.length, Math.max(headerEnd + blank.length, next - 2));
            String disposition = "";
            for (String line : partHeaders.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = line.substring(20);
            }
            Matcher name = namePattern.matcher(disposition.trim());
            if (name.find()) {
                Matcher file = filePattern.matcher(disposition);
                if (file.find()) r.files.put(name.group(1), new FilePart(file.group(1), content));
                else r.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) if (data[i + j] != target[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- small helpers ----

    /** A form field (or, for a GET, a query parameter) that must be present and non-blank. */
    private static String required(Req r, String field) {
        String value = r.form.containsKey(field) ? r.form.get(field) : r.query.get(field);
        if (value == null || value.trim().isEmpty()) throw new Refusal(400, field + " is required");
        return value.trim();
    }

    private static String validEmail(String email) {
        if (!EMAIL.matcher(email).matches()) throw new Refusal(400, "Please enter a valid email");
        return email;
    }

    private static String validPassword(String password) {
        if (password.length() < 6) throw new Refusal(400, "The password must have at least 6 characters");
        return password;
    }

    private static int number(Req r, String name, int fallback) {
        String value = r.query.get(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Refusal(400, name + " must be a number");
        }
    }

    /** The skip/limit page of a list (limit absent or below 1: 20), each item mapped for the answer. */
    private static <T> List<Object> page(List<T> all, Req r, Function<T, Object> model) {
        int skip = Math.max(0, number(r, "skip", 0));
        int limit = number(r, "limit", DEFAULT_LIMIT);
        if (limit < 1) limit = DEFAULT_LIMIT;
        List<Object> out = new ArrayList<>();
        for (int i = skip; i < all.size() && i < skip + limit; i++) out.add(model.apply(all.get(i)));
        return out;
    }

    private static Object[] ok(String message, Object data) { return new Object[] {message, data}; }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
