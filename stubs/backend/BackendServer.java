/*
 * Stand-in for the app's backend (client.lexicon.example, audio.lexicon.example, files.example):
 * a small HTTP server on this machine. Tests and the start run it in-process on 127.0.0.1:80 and
 * map the host names to it with a hosts file (-Djdk.net.hosts.file).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private final HttpServer server;
    private final File soundDir;
    private final AtomicInteger lastCid = new AtomicInteger(1000);
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final byte[] apk = new byte[64 * 1024];
    private volatile String latestVersion;
    private volatile boolean packageChunked;
    // the salt the app signs its feedback and error reports with
    private volatile String salt = "SIGNING_SALT_PLACEHOLDER";

    public BackendServer(int port, File soundDir, String latestVersion) throws IOException {
        this.soundDir = soundDir;
        this.latestVersion = latestVersion;
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // each exchange on its own thread: a request cut off half-way holds up only its own
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** The update package goes out chunked, with no Content-Length, from now on. */
    public void setPackageChunked(boolean chunked) {
        packageChunked = chunked;
    }

    /** Tokens are checked against this salt from now on. */
    public void setSalt(String salt) {
        this.salt = salt;
    }

    /** The parameters of every request that reached the path (feedback only when accepted), oldest first. */
    public List<Map<String, String>> received(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.put("method", exchange.getRequestMethod());
        if (!path.equals("/feedback.php")) {
            record(path, params);
        }
        switch (path) {
            case "/getcid.php":
                String cid = "c" + lastCid.incrementAndGet();
                reply(exchange, 200, ("<result><cid>" + cid + "</cid></result>").getBytes(StandardCharsets.UTF_8));
                break;
            case "/tongji/api.php":
                reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
                break;
            case "/update.php":
                reply(exchange, 200, ("<dict><version>" + latestVersion + "</version></dict>").getBytes(StandardCharsets.UTF_8));
                break;
            case "/feedback.php":
                String target = params.getOrDefault("target", "");
                String token = sign(salt + target + params.getOrDefault("cid", ""));
                boolean ok = token.equals(params.get("t")) && !params.getOrDefault("message", "").isEmpty();
                if (ok) {
                    record(path, params);
                }
                reply(exchange, 200, ("<result><status>" + (ok ? "OK" : "FAIL") + "</status></result>").getBytes(StandardCharsets.UTF_8));
                break;
            case "/mp3.php":
                Path sound = Paths.get(soundDir.getPath(), params.getOrDefault("q", "") + ".mp3");
                boolean found = sound.getParent().equals(soundDir.toPath()) && Files.isRegularFile(sound);
                reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(sound) : new byte[0]);
                break;
            case "/phone/files/dictcn_gdh.apk":
                exchange.sendResponseHeaders(200, packageChunked ? 0 : apk.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(apk);
                }
                break;
            default:
                reply(exchange, 404, new byte[0]);
        }
    }

    private void record(String path, Map<String, String> params) {
        synchronized (received) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    // 'd' and the lowercase hex MD5 of the text, as the app signs
    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder("d");
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server alone: java -cp target/classes backend.BackendServer [port] [sound folder] [latest version] */
    public static void main(String[] args) throws IOException {
        String version = args.length > 2 ? args[2] : manifestVersion();
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 80,
                new File(args.length > 1 ? args[1] : "stubs/backend/sounds"), version);
        backend.start();
        System.out.println("backend on 127.0.0.1, latest version " + version);
    }

    // the app's own versionName, from its manifest
    public static String manifestVersion() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
        return m.find() ? m.group(1) : "";
    }
}
