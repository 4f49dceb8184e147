package com.welmerex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * The replacement server: a program of its own that answers the requests the app sends, on 127.0.0.1.
 * Each answer is computed from the request and the server's in-memory {@link State}, seeded from
 * stubs/server/data/seed.json. Run: {@code StubServer [port] [seed.json]} (port 18001 by default, the
 * port that the app's assets/sys/setting.xml names). It also listens on 127.0.0.1:80 (or the port of
 * the property stubserver.hostsPort), the port of the outside hosts that the test JVM's hosts file
 * (stubs/server/hosts) points here: the map geocoder and the forum.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18001;
    /** The port of the outside hosts' URLs (http://api.map.baidu.com/..., http://bbs.forum.example/...). */
    public static final int HOSTS_PORT = 80;

    /** The paths whose form values the app sends URL-encoded (customers, their select dialog, visits, attendance, login server). */
    static final String[] ENCODED_FORMS = {"/app/cm/client/", "/app/visit/gaea/client/", "/app/attendance/client/",
            "/app/std_attendance_bas/gaea/v1/", "/client/clientAuth.action", "/client/cache_", "/platform/gaea/",
            "/doJsonSaveTenant.action", "/app/tellimobii/"};

    /** One request, as the handlers see it. */
    public static class Request {
        public String method;
        public String path;
        public String query;
        public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body;
        /**
         * Query and form-body parameters, split on '&' and the first '='. Values are URL-decoded only on the
         * paths of {@link StubServer#ENCODED_FORMS}, whose senders encode them; elsewhere they are kept as sent
         * (the app's other senders do not encode, or the handler decodes them itself).
         */
        public final Map<String, String> params = new LinkedHashMap<String, String>();

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public String header(String key) {
            return headers.get(key);
        }

        public String bodyText() {
            return body == null ? "" : new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One answer. */
    public static class Response {
        public int status = 200;
        public String contentType = "text/plain;charset=UTF-8";
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];

        public static Response text(String contentType, String text) {
            Response r = new Response();
            r.contentType = contentType;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response json(Object json) {
            return text("application/json;charset=UTF-8", String.valueOf(json));
        }
    }

    /** Answers the requests under one path. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final HttpServer hostsServer;
    public final State state;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();

    public StubServer(int port, State state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        hostsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubserver.hostsPort", HOSTS_PORT)), 0);
        hostsServer.setExecutor(Executors.newCachedThreadPool());
        hostsServer.createContext("/", this::dispatch);
        LoginApi.register(this);
        GatewayApi.register(this);
        OfflineApi.register(this);
        PushApi.register(this);
        UploadApi.register(this);
        LocationApi.register(this);
        ReportApi.register(this);
        CustomerApi.register(this);
        VisitApi.register(this);
        AttendanceApi.register(this);
        GeocoderApi.register(this);
        ForumApi.register(this);
    }

    /** Routes a path (exact, or a prefix ending in '/') to a handler. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public StubServer start() {
        server.start();
        hostsServer.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        hostsServer.stop(0);
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        String best = null;
        for (String p : routes.keySet()) {
            if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Response rsp;
        try {
            Request req = read(ex);
            Handler h = find(req.path);
            if (h == null) {
                rsp = Response.text("text/plain;charset=UTF-8", "no such service: " + req.path);
                rsp.status = 404;
            } else {
                synchronized (state) {
                    rsp = h.handle(req);
                }
            }
        } catch (Exception e) {
            rsp = Response.text("text/plain;charset=UTF-8", "server error: " + e);
            rsp.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", rsp.contentType);
        for (Map.Entry<String, String> e : rsp.headers.entrySet()) {
            ex.getResponseHeaders().add(e.getKey(), e.getValue());
        }
        ex.sendResponseHeaders(rsp.status, rsp.body.length == 0 ? -1 : rsp.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(rsp.body);
        os.close();
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.query = ex.getRequestURI().getRawQuery();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            r.headers.put(e.getKey(), String.join(";", e.getValue()));
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        r.body = bos.toByteArray();
        split(r.query, r.params);
        String type = r.header("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            split(r.bodyText(), r.params);
        }
        if (Arrays.stream(ENCODED_FORMS).anyMatch(r.path::startsWith)) {
            r.params.replaceAll((k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return r;
    }

    static void split(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
        State state = args.length > 1 ? State.load(new java.io.FileInputStream(args[1])) : State.seed();
        new StubServer(port, state).start();
        System.out.println("replacement server on 127.0.0.1:" + port);
    }
}
