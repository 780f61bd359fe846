/*
 * Stand-in for the Dropbox service (api.dropboxapi.com, content.dropboxapi.com and the www.dropbox.com sign-in page),
 * which cannot be reached here: a small HTTP server on loopback that keeps one account's files in a folder it is
 * given and answers, in Dropbox's own forms, just the routes the app reaches through the Dropbox SDK 7.0.0. Paths are
 * case-insensitive and keep the casing they were made with; ids, revs and timestamps come from the files themselves.
 * The SDK reaches it through an HttpRequestor that sends "https://<any Dropbox host>/..." to http://127.0.0.1:<port>.
 * Tokens live only as long as the server: ones it never issued, or revoked, get 401 invalid_access_token.
 */
package standin.dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public final class DropboxServer {
    private static final String ACCOUNT_ID = "dbid:AAD0standin0account0000000000000000";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Entries in one list_folder page; the rest follow through list_folder/continue. */
    public int pageSize = 100;

    private final Path root;
    private final HttpServer http;
    /** Access token to the refresh token it came with ("" for none). */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();
    /** Authorization code to the PKCE code challenge it was given for. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Cursor to the entries still to be listed. */
    private final Map<String, List<String>> cursors = new ConcurrentHashMap<>();

    private DropboxServer(Path root, HttpServer http) {
        this.root = root;
        this.http = http;
    }

    /** Serves the files of folder (made if missing) on 127.0.0.1:port; port 0 takes a free one, see port(). */
    public static DropboxServer start(File folder, int port) throws IOException {
        Files.createDirectories(folder.toPath());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DropboxServer server = new DropboxServer(folder.toPath().toRealPath(), http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** An access token for a test, as a finished sign-in would give (without a refresh token). */
    public String issueToken() {
        String token = newToken();
        tokens.put(token, "");
        return token;
    }

    /** Start command: java standin.dropbox.DropboxServer FOLDER [PORT]; prints the port and a token to use. */
    public static void main(String[] args) throws IOException {
        DropboxServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Dropbox stand-in on http://127.0.0.1:" + server.port() + " keeping " + args[0]
                + "; access token " + server.issueToken());
    }

    private static final class Failure extends Exception {
        final int status;
        final String body;

        Failure(int status, String body) {
            super(body, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath();
        try {
            if (route.equals("/1/connect")) {
                connect(exchange);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (route.equals("/oauth2/token")) {
                reply(exchange, 200, "application/json", oauthToken(form(new String(body, StandardCharsets.UTF_8))));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            if (!tokens.containsKey(token)) {
                throw new Failure(401, error("{\".tag\":\"invalid_access_token\"}", "invalid_access_token"));
            }
            boolean content = route.equals("/2/files/upload") || route.equals("/2/files/download");
            Map<String, Object> arg = new Json(content ? exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")
                    : new String(body, StandardCharsets.UTF_8)).object();
            switch (route) {
                case "/2/auth/token/revoke":
                    String refresh = tokens.remove(token);
                    if (refresh != null && !refresh.isEmpty()) {
                        refreshTokens.remove(refresh);
                        tokens.values().removeIf(refresh::equals);
                    }
                    reply(exchange, 200, "application/json", "null");
                    return;
                case "/2/files/download":
                    Path file = existing(find(arg.get("path")), "path");
                    if (Files.isDirectory(file)) {
                        throw conflict("path", "not_file");
                    }
                    exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file));
                    reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                    return;
                default:
                    reply(exchange, 200, "application/json", files(route, arg, body));
            }
        } catch (Failure failure) {
            String type = failure.body.startsWith("{") ? "application/json" : "text/plain; charset=utf-8";
            String body = failure.status == 400 && route.startsWith("/2/")
                    ? "Error in call to API function \"" + route.substring(3) + "\": " + failure.body : failure.body;
            reply(exchange, failure.status, type, body);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", "Internal Server Error");
        }
    }

    private String files(String route, Map<String, Object> arg, byte[] body) throws Failure, IOException {
        switch (route) {
            case "/2/files/list_folder": {
                Path folder = "".equals(arg.get("path")) ? root : existing(find(arg.get("path")), "path");
                if (!Files.isDirectory(folder)) {
                    throw conflict("path", "not_folder");
                }
                List<String> entries = new ArrayList<>();
                // A recursive listing starts with the folder itself, unless it is the root.
                try (Stream<Path> paths = Boolean.TRUE.equals(arg.get("recursive")) ? Files.walk(folder) : Files.list(folder)) {
                    for (Path path : (Iterable<Path>) paths::iterator) {
                        if (!path.equals(root)) {
                            entries.add(metadata(path));
                        }
                    }
                }
                return page(entries);
            }
            case "/2/files/list_folder/continue": {
                // A cursor here works only once, and one is kept only while entries remain, so
                // list_folder/continue with a final page's cursor gives reset; Dropbox accepts
                // such a cursor and returns the changes made since.
                List<String> rest = cursors.remove(String.valueOf(arg.get("cursor")));
                if (rest == null) {
                    throw conflict("reset");
                }
                return page(rest);
            }
            case "/2/files/get_metadata":
                return metadata(existing(find(arg.get("path")), "path"));
            case "/2/files/upload": {
                Path file = find(arg.get("path"));
                // Only mode overwrite replaces an existing file, and autorename and
                // client_modified are ignored; Dropbox also overwrites under an update mode whose
                // rev matches, renames on conflict when autorename is set, and records the
                // client_modified it is sent.
                String clash = Files.isDirectory(file) ? "folder" : fileAncestor(file) ? "file_ancestor"
                        : Files.exists(file) && !"overwrite".equals(arg.get("mode")) ? "file" : null;
                if (clash != null) {
                    throw new Failure(409, error("{\".tag\":\"path\",\"reason\":" + tags("conflict", clash)
                            + ",\"upload_session_id\":\"" + newToken() + "\"}", "path", "conflict", clash));
                }
                Files.createDirectories(file.getParent());
                Files.write(file, body);
                return metadata(file);
            }
            case "/2/files/move": {
                String toPath = String.valueOf(arg.get("to_path"));
                Path from = find(arg.get("from_path")), to = find(toPath);
                if (!Files.exists(from)) {
                    throw conflict("from_lookup", "not_found");
                }
                if (Files.isDirectory(from) && to.startsWith(from) && !to.equals(from)) {
                    throw conflict("cant_move_folder_into_itself");
                }
                if (Files.exists(to) && !to.equals(from)) {
                    throw conflict("to", "conflict", Files.isDirectory(to) ? "folder" : "file");
                }
                if (fileAncestor(to)) {
                    throw conflict("to", "conflict", "file_ancestor");
                }
                // The name takes the casing asked for, also when only its casing changes.
                to = to.resolveSibling(toPath.substring(toPath.lastIndexOf('/') + 1));
                Files.createDirectories(to.getParent());
                Files.move(from, to);
                return metadata(to);
            }
            case "/2/files/create_folder": {
                Path folder = find(arg.get("path"));
                if (Files.exists(folder) || fileAncestor(folder)) {
                    throw conflict("path", "conflict",
                            Files.isDirectory(folder) ? "folder" : Files.exists(folder) ? "file" : "file_ancestor");
                }
                Files.createDirectories(folder);
                return metadata(folder);
            }
            case "/2/files/delete": {
                Path path = find(arg.get("path"));
                if (!Files.exists(path)) {
                    throw conflict("path_lookup", "not_found");
                }
                String deleted = metadata(path);
                try (Stream<Path> paths = Files.walk(path)) {
                    for (Path each : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                        Files.delete(each);
                    }
                }
                return deleted;
            }
            default:
                throw new Failure(404, "Unknown API function " + route);
        }
    }

    /** The browser's part of sign-in: gives a code for the PKCE challenge and sends it back to the app. */
    private void connect(HttpExchange exchange) throws IOException, Failure {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String challenge = form(query.getOrDefault("extra_query_params", "")).get("code_challenge");
        if (challenge == null || query.get("k") == null || query.get("state") == null) {
            throw new Failure(400, "{\"error\":\"invalid_request\",\"error_description\":\"no code_challenge\"}");
        }
        String code = newToken();
        codes.put(code, challenge);
        exchange.getResponseHeaders().set("Location", "db-" + query.get("k") + "://1/connect?oauth_token=oauth2code%3A"
                + "&oauth_token_secret=" + code + "&uid=1&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private String oauthToken(Map<String, String> form) throws Failure {
        String refresh;
        boolean exchange = "authorization_code".equals(form.get("grant_type"));
        if (exchange) {
            String challenge = codes.remove(String.valueOf(form.get("code")));
            if (challenge == null || !challenge.equals(s256(String.valueOf(form.get("code_verifier"))))) {
                throw new Failure(400, "{\"error\":\"invalid_grant\",\"error_description\":\"code doesn't exist or has expired\"}");
            }
            refresh = newToken();
            refreshTokens.put(refresh, true);
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            refresh = String.valueOf(form.get("refresh_token"));
            if (!refreshTokens.containsKey(refresh)) {
                throw new Failure(400, "{\"error\":\"invalid_grant\",\"error_description\":\"refresh token is invalid or revoked\"}");
            }
        } else {
            throw new Failure(400, "{\"error\":\"unsupported_grant_type\"}");
        }
        String token = "sl." + newToken();
        tokens.put(token, refresh);
        // expires_in says four hours, but tokens here never expire; Dropbox rejects a short-lived
        // token once that time has passed.
        String reply = "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":14400";
        return !exchange ? reply + "}" : reply + ",\"refresh_token\":\"" + refresh
                + "\",\"uid\":\"1\",\"account_id\":\"" + ACCOUNT_ID + "\"}";
    }

    private String page(List<String> entries) {
        int size = Math.min(pageSize, entries.size());
        String cursor = "AAH" + newToken();
        if (size < entries.size()) {
            cursors.put(cursor, new ArrayList<>(entries.subList(size, entries.size())));
        }
        return "{\"entries\":[" + String.join(",", entries.subList(0, size)) + "],\"cursor\":\"" + cursor
                + "\",\"has_more\":" + (size < entries.size()) + "}";
    }

    /** The file or folder a Dropbox path names, matching existing names without regard to case; it may not exist. */
    private Path find(Object path) throws Failure, IOException {
        String text = String.valueOf(path);
        if (!text.startsWith("/")) {
            throw new Failure(400, "request body: path: '" + text + "' did not match pattern '(/(.|[\\r\\n])*)'");
        }
        Path found = root;
        for (String name : text.substring(1).split("/", -1)) {
            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                throw new Failure(400, "request body: path: malformed path '" + text + "'");
            }
            Path match = found.resolve(name);
            if (Files.isDirectory(found)) {
                try (Stream<Path> children = Files.list(found)) {
                    match = children.filter(c -> c.getFileName().toString().equalsIgnoreCase(name)).findFirst().orElse(match);
                }
            }
            found = match;
        }
        return found;
    }

    private static Path existing(Path path, String tag) throws Failure {
        if (!Files.exists(path)) {
            throw conflict(tag, "not_found");
        }
        return path;
    }

    private boolean fileAncestor(Path path) {
        for (Path parent = path.getParent(); !parent.equals(root); parent = parent.getParent()) {
            if (Files.isRegularFile(parent)) {
                return true;
            }
        }
        return false;
    }

    private String metadata(Path path) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
        String display = "/" + root.relativize(path).toString().replace(File.separatorChar, '/');
        Object key = attributes.fileKey() != null ? attributes.fileKey() : display.toLowerCase(Locale.ROOT);
        String id = UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        String common = ",\"name\":" + quote(path.getFileName().toString()) + ",\"id\":\"id:" + id + "\",\"path_lower\":"
                + quote(display.toLowerCase(Locale.ROOT)) + ",\"path_display\":" + quote(display);
        if (attributes.isDirectory()) {
            return "{\".tag\":\"folder\"" + common + "}";
        }
        String time = "\"" + DateTimeFormatter.ISO_INSTANT.format(attributes.lastModifiedTime().toInstant().truncatedTo(ChronoUnit.SECONDS)) + "\"";
        // No content_hash is given, unlike in Dropbox's file metadata, and client_modified and
        // server_modified are both the file's modification time.
        return "{\".tag\":\"file\"" + common + ",\"client_modified\":" + time + ",\"server_modified\":" + time
                + ",\"rev\":\"" + String.format("%015x", attributes.lastModifiedTime().to(TimeUnit.MICROSECONDS))
                + "\",\"size\":" + attributes.size() + ",\"is_downloadable\":true}";
    }

    /** A 409 route error whose union tags nest as given, e.g. path/not_found. */
    private static Failure conflict(String... tags) {
        return new Failure(409, error(tags(tags), tags));
    }

    private static String error(String error, String... tags) {
        return "{\"error_summary\":\"" + String.join("/", tags) + "/..\",\"error\":" + error + "}";
    }

    private static String tags(String... tags) {
        String union = "{\".tag\":\"" + tags[tags.length - 1] + "\"}";
        for (int i = tags.length - 2; i >= 0; i--) {
            union = "{\".tag\":\"" + tags[i] + "\",\"" + tags[i] + "\":" + union + "}";
        }
        return union;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON string; all but printable ASCII escaped, as headers need. */
    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    /** Reads the JSON the SDK sends: objects, strings, literals and numbers (kept as text). */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text == null ? "null" : text;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> object() throws Failure {
            try {
                Object value = value();
                return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
            } catch (RuntimeException e) {
                throw new Failure(400, "request body: could not decode input as JSON");
            }
        }

        private Object value() throws Failure {
            skip();
            if (at >= text.length()) {
                throw new Failure(400, "request body: could not decode input as JSON");
            }
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new HashMap<>();
                at++;
                skip();
                if (text.charAt(at) == '}') {
                    at++;
                    return map;
                }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    at++; // ':'
                    map.put(key, value());
                    skip();
                } while (text.charAt(at++) == ',');
                return map;
            }
            if (c == '"') {
                StringBuilder string = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char d = text.charAt(at);
                    if (d == '\\') {
                        d = text.charAt(++at);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else {
                            d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                        }
                    }
                    string.append(d);
                }
                at++;
                return string.toString();
            }
            int start = at;
            while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null : word;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }
}
