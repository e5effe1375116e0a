// A stand-in for the delivery app's backend, which can't be had: a small HTTP server that keeps its
// state in memory (seeded from seed.json) and answers each call the app makes, as Backend says.
// This file is the transport: it binds the port, reads query, form and multipart fields, and hands
// each request to Backend under one lock.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class DeliveryServer {

    /** Where the seed lies when it is not on the classpath (Maven copies no resources from a source root). */
    static final Path SEED_FILE = Path.of("stubs/server/src/stubserver/seed.json");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final Map<String, Backend.Reply> answers = new HashMap<>();

    private DeliveryServer(HttpServer http) {
        this.http = http;
        this.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-delivery-server");
            t.setDaemon(true);
            return t;
        });
        this.backend = new Backend(base());
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed loaded. */
    public static DeliveryServer start(int port) {
        try {
            DeliveryServer server = new DeliveryServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the seed and forgets tokens, SMS codes, cards, records and avatars. */
    public synchronized void reset() {
        backend.load();
        answers.clear();
    }

    /**
     * For tests: until reset, every request for that action gets this reply in place of Backend's,
     * as a server in trouble might send; a null body makes it a 204 with no body at all.
     */
    public synchronized void answer(String action, int status, String body) {
        answers.put(action, body == null ? new Backend.Reply(204, "text/plain", new byte[0])
                : new Backend.Reply(status, "application/json; charset=utf-8", body.getBytes(UTF_8)));
    }

    /** The last SMS code sent to that phone (any type), or null. */
    public synchronized String lastSmsCode(String phone) {
        return backend.lastSmsCode(phone);
    }

    public static void main(String[] args) {
        DeliveryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in delivery server at " + server.base() + "/appapi.php?c=Deliver&a=<action>");
        try {
            Thread.currentThread().join(); // the pool's threads are daemons: keep the JVM alive
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    static String readSeed() {
        try (InputStream in = DeliveryServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), UTF_8);
            if (Files.exists(SEED_FILE)) return Files.readString(SEED_FILE, UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("seed.json is neither a resource beside stubserver.DeliveryServer nor at "
                + SEED_FILE.toAbsolutePath());
    }

    private void exchange(HttpExchange ex) {
        try {
            Backend.Reply reply;
            try {
                reply = route(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Backend.Reply.json(500, Backend.obj("code", 500, "msg", "服务器内部错误: " + e));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.status() == 204 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Backend.Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/avatar/")) {
            synchronized (this) {
                return backend.avatarFile(path.substring("/avatar/".length()));
            }
        }
        if (!path.equals("/appapi.php")) {
            return Backend.Reply.json(404, Backend.obj("code", 404, "msg", "没有这个地址: " + path));
        }
        String rawQuery = ex.getRequestURI().getRawQuery();
        Backend.Req req = new Backend.Req(ex.getRequestMethod(), actionOf(rawQuery), ex.getRequestHeaders()::getFirst);
        parseForm(rawQuery, req);
        req.params.remove("c");
        req.params.remove("a");
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, boundary.group(1), req);
        } else if (body.length > 0) {
            parseForm(new String(body, UTF_8), req);
        }
        synchronized (this) {
            Backend.Reply given = answers.get(req.action);
            if (given != null) return given;
            return backend.handle(req);
        }
    }

    /** The raw text after "a=", percent-decoded only (a '+' stays a '+', slashes stay slashes). */
    static String actionOf(String rawQuery) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("a=")) return URLDecoder.decode(pair.substring(2).replace("+", "%2B"), UTF_8);
        }
        return "";
    }

    static void parseForm(String text, Backend.Req req) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            req.params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Text parts become params, parts with a filename become uploads. Works on bytes via ISO-8859-1. */
    static void parseMultipart(byte[] body, String boundary, Backend.Req req) {
        String s = new String(body, ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = s.indexOf(delimiter);
        while (pos >= 0 && !s.startsWith("--", pos + delimiter.length())) {
            int headStart = s.indexOf("\r\n", pos) + 2;
            int headEnd = s.indexOf("\r\n\r\n", headStart);
            int next = s.indexOf("\r\n" + delimiter, headStart);
            if (headStart < 2 || headEnd < 0 || next < 0 || headEnd > next) break;
            String head = s.substring(headStart, headEnd);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (name != null && filename != null) {
                req.files.put(name, new Backend.Upload(filename, content));
            } else if (name != null) {
                req.params.put(name, new String(content, UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(ISO_8859_1), UTF_8) : null;
    }
}
