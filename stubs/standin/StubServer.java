package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside servers the app talks to (their hosts are placeholders that no machine
 * reaches): one small HTTP server on this machine. The app reaches it as its HTTP proxy
 * (http.proxyHost / http.proxyPort), so the URLs in the code stay as they are; each stand-in
 * service registers a handler for its host and path prefix.
 */
public final class StubServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final URI uri;
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public final byte[] body;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            URI u = ex.getRequestURI();
            uri = u.getHost() != null || host == null ? u : URI.create("http://" + host + u.toString());
            body = readAll(ex.getRequestBody());
            parseForm(uri.getRawQuery(), query);
        }

        /** The body read as application/x-www-form-urlencoded fields. */
        public Map<String, String> form() {
            Map<String, String> m = new LinkedHashMap<String, String>();
            parseForm(new String(body), m);
            return m;
        }
    }

    /** What a handler answers. */
    public static final class Response {
        public int status = 200;
        public String contentType = "text/plain; charset=utf-8";
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];

        public static Response text(String s) {
            Response r = new Response();
            r.body = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return r;
        }

        public static Response bytes(byte[] b, String contentType) {
            Response r = new Response();
            r.body = b;
            r.contentType = contentType;
            return r;
        }

        public static Response status(int status) {
            Response r = new Response();
            r.status = status;
            return r;
        }
    }

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free local port; {@link #useAsProxy()} points the JVM's HTTP at it. */
    public static StubServer start() throws IOException {
        final StubServer s = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        s.server.createContext("/", ex -> s.serve(ex));
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sets http.proxyHost/http.proxyPort so that every plain-HTTP request of this JVM comes here. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** Serves requests for host (any host when "*") whose path starts with pathPrefix. */
    public synchronized StubServer register(String host, String pathPrefix, Handler handler) {
        handlers.put(host + pathPrefix, handler);
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private synchronized Handler find(URI uri) {
        String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : handlers.entrySet()) {
            for (String host : new String[] {uri.getHost(), "*"}) {
                String key = host + path;
                if (key.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
        }
        return best;
    }

    private void serve(HttpExchange ex) throws IOException {
        Response r;
        try {
            Request req = new Request(ex);
            Handler h = find(req.uri);
            r = h == null ? Response.status(404) : h.handle(req);
        } catch (Exception e) {
            r = Response.text(String.valueOf(e));
            r.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", r.contentType);
        for (Map.Entry<String, String> e : r.headers.entrySet()) {
            ex.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.status, head ? -1 : r.body.length == 0 ? -1 : r.body.length);
        if (!head && r.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(r.body);
        }
        ex.close();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(k, v);
            }
        }
    }
}
