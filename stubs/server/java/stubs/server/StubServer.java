// Part of the server stand-in: the HTTP server that the app's fixed http:// addresses reach through
// the JVM's proxy setting; it routes on the absolute request URI.
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * {@link #start()} listens on 127.0.0.1 (a free port), loads the seed, and points
 * http.proxyHost / http.proxyPort at itself; {@link #stop()} undoes that; {@link #reset()} reloads
 * the seed. Requests are routed by {@link Routes}: first path segment = back end, rest = endpoint.
 */
public final class StubServer {

    private static StubServer instance;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Routes routes;
    private final String[] savedProxy = new String[3];

    private StubServer() throws IOException {
        routes = Routes.all();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    /** Starts the stand-in once (later calls return the running one) and sets the JVM's http proxy to it. */
    public static synchronized StubServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            StubServer s = new StubServer();
            Store.get().reload();
            s.server.start();
            s.savedProxy[0] = System.getProperty("http.proxyHost");
            s.savedProxy[1] = System.getProperty("http.proxyPort");
            s.savedProxy[2] = System.getProperty("http.nonProxyHosts");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
            System.setProperty("http.nonProxyHosts", "");
            instance = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** Stops the running stand-in (if any) and restores the proxy properties it replaced. */
    public static synchronized void stop() {
        if (instance == null) {
            return;
        }
        instance.server.stop(0);
        instance.executor.shutdownNow();
        restore("http.proxyHost", instance.savedProxy[0]);
        restore("http.proxyPort", instance.savedProxy[1]);
        restore("http.nonProxyHosts", instance.savedProxy[2]);
        instance = null;
    }

    /** Drops all data, sessions and uploads and loads the seed again. */
    public static synchronized void reset() {
        Store.get().reload();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        String what = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        try {
            Req req = new Req(exchange);
            reply = dispatch(req);
            if (reply == null) {
                System.err.println("[stub-server] 404 no endpoint: " + what);
                reply = Reply.notFound("no endpoint: " + req.path);
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println("[stub-server] 500 " + what + "\n" + trace);
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("msg", "server error: " + e);
            reply = Reply.json(500, o);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private Reply dispatch(Req req) throws Exception {
        if ("GET".equals(req.method)) {
            Reply picture = Uploads.picture(req);
            if (picture != null) {
                return picture;
            }
        }
        String backend = Routes.backendOf(req.backend);
        if (backend == null) {
            return null;
        }
        Handler handler = routes.find(backend, req.endpoint);
        if (handler == null) {
            return null;
        }
        String sign = req.param("sign");
        if (sign != null && !Crypto.signOk(sign, req.param("timestamp"), req.token(), Store.get().liveTokens())) {
            System.err.println("[stub-server] sign error: " + req.method + " " + req.uri);
            return Reply.fail("sign error");
        }
        return handler.handle(req);
    }

    /** Starts the stand-in and prints its port, for trying it by hand (curl -x http://127.0.0.1:PORT …). */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println("StubServer listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
