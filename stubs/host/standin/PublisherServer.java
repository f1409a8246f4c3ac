/*
 * Stand-in for the publisher's servers (login, billing, events, tool list, ...), which can't be had here.
 * stubs/hosts points the code's host names at this machine; this server answers on 127.0.0.1:443 (HTTPS, key made
 * by the build) and 127.0.0.1:80 (HTTP). Each server area registers its paths; state is kept in memory.
 * Tests set and read that state through requests under /standin/, so that every Robolectric sandbox (each loads its
 * own copy of this class) talks to the one server that bound the ports.
 * Test routes: /standin/reply (body "<path> <reply>": that path answers the reply instead; "<path>" alone undoes it),
 * /standin/plain (the paths that came over plain HTTP, one a line).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PublisherServer {

    /** A request as the stand-in sees it: query and form parameters together, and the raw body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Answers one path: a String (sent as UTF-8 text), a byte[] (sent as is), or an Integer (an HTTP status). */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    // path -> the reply that /standin/reply set for it instead of its route's
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    /** The paths that came over plain HTTP (port 80), read through /standin/plain. */
    private static final Set<String> plain = ConcurrentHashMap.newKeySet();
    private static boolean started;

    private PublisherServer() {
    }

    public static void route(String path, Route route) {
        routes.put(path.toLowerCase(), route);
    }

    /** Binds 127.0.0.1:443 and :80 once a JVM; a second sandbox finds the ports taken and uses the running server. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", PublisherServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "publisher-standin");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            }
            registerAreas();
        } catch (BindException taken) {
            // another sandbox of this JVM runs the server already
        } catch (Exception e) {
            throw new IllegalStateException("publisher stand-in did not start", e);
        }
    }

    private static void registerAreas() {
        route("/standin/ping", request -> "pong");
        // body "<path> <reply>": <path> answers <reply> until "<path>" alone gives it back its own answer
        route("/standin/reply", request -> {
            String[] reply = request.text().trim().split(" ", 2);
            if (reply.length == 2) {
                replies.put(reply[0].toLowerCase(), reply[1]);
            } else {
                replies.remove(reply[0].toLowerCase());
            }
            return "ok";
        });
        route("/standin/plain", request -> String.join("\n", plain));
        BillingArea.register();
        EventArea.register();
        FiveStarArea.register();
        AuthArea.register();
        WebAccountArea.register();
        StatsArea.register();
        GameHostArea.register();
        ToolListArea.register();
        VIPArea.register();
        MemberArea.register();
        ServiceArea.register();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if (!(exchange instanceof HttpsExchange)) {
                plain.add(path);
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Route route = replies.containsKey(path.toLowerCase())
                    ? request -> replies.get(path.toLowerCase()) : routes.get(path.toLowerCase());
            Object answer = route == null ? 404 : route.answer(new Request(exchange.getRequestMethod(), path, params, body));
            int status = 200;
            byte[] out;
            if (answer instanceof Integer) {
                status = (Integer) answer;
                out = new byte[0];
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
            } else {
                out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Tests' and the start's way to set or read the stand-in's state: POSTs to http://127.0.0.1/standin/<path>. */
    public static String standin(String path, String body) {
        start();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/standin/" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException("publisher stand-in unreachable", e);
        }
    }
}
