// Stand-in for the SDK's own servers (account, pay, config, log/track upload, heartbeat, web
// pages), which are the maker's and unreachable here: one HTTP server on loopback, built on the
// JDK's com.sun.net.httpserver, at 127.0.0.1:18080 (where assets/dh_config.json points). It
// records and prints every request and answers through the handler registered for the path,
// from what the request carries and what earlier requests stored; an unknown path gets a 404 JSON.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

public class ServerStandIn {
    public static final int PORT = 18080;

    /** One request as the server saw it. */
    public static final class Request {
        public final String method, path, query, body;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }

        /** The query parameters, then those of a form-encoded body. */
        public Map<String, String> params() {
            Map<String, String> m = new LinkedHashMap<>();
            parse(query, m);
            String type = headers.get("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parse(body, m);
            }
            return m;
        }

        private static void parse(String s, Map<String, String> m) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    /** What a handler answers. */
    public static final class Reply {
        public final int status;
        public final String contentType, body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String body) { return new Reply(200, "application/json; charset=utf-8", body); }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** Handlers by exact path, or by path prefix for a key ending in '*'. */
    public static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** State that handlers keep between requests. */
    public static final Map<String, Object> store = new ConcurrentHashMap<>();
    /** Every request seen, in order. */
    public static final List<Request> seen = new CopyOnWriteArrayList<>();
    public static volatile Consumer<String> log = s -> System.out.println("server: " + s);
    private static HttpServer server;

    public static void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * Starts the server, or takes the port over from the copy of this class in another Robolectric
     * sandbox (a test class with its own config loads its own copy); the JVM-wide system property
     * holds whichever copy serves now.
     */
    public static synchronized void start() throws IOException {
        Object serving = System.getProperties().get("standin.server");
        if (server != null && serving == server) return;
        if (serving instanceof HttpServer) ((HttpServer) serving).stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ServerStandIn::serve);
        ToolsRoutes.install();
        GooglePayRoutes.install();
        LogRoutes.install();
        FaqRoutes.install();
        PayTypeRoutes.install();
        AccountRoutes.install();
        GuestRoutes.install();
        LinkRoutes.install(); // after the account routes: it passes their actions on
        server.start();
        System.getProperties().put("standin.server", server);
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    static Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) return h;
        String best = "";
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1)) && key.length() > best.length()) {
                best = key;
            }
        }
        return routes.get(best);
    }

    private static void serve(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body);
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k, v.get(0)));
        seen.add(req);
        Handler h = find(req.path);
        Reply reply;
        try {
            reply = h != null ? h.handle(req)
                    : new Reply(404, "application/json", "{\"code\":404,\"msg\":\"no handler for " + quote(req.path) + "\"}");
        } catch (Exception e) {
            reply = new Reply(500, "application/json", "{\"code\":500,\"msg\":\"" + quote(String.valueOf(e)) + "\"}");
        }
        log.accept(req + " -> " + reply.status + " " + reply.body);
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
