// Backend stand-in: the community app's server, a small HTTP server on the JDK's com.sun.net.httpserver.
// Each path the app calls is routed to a handler over in-memory tables loaded from the JSON seed
// files in stubs/server/data; what the app posts is kept for the next list. Replies use the
// envelope the app reads: {"code":200|500,"msg":...,"message":...,"data":...}; a web page (Page) goes out as it is.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class StubServer {

    /** A request: its path, its form fields (query string, urlencoded or multipart) and its uploaded files. */
    public static class Req {
        public String path, method;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, List<byte[]>> files = new HashMap<>();

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** Thrown by a handler to answer with another code (500 by default) and a message. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(String msg) {
            this(500, msg);
        }

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A handler's answer sent as it is: a web page rather than the envelope. */
    public static class Page {
        final String html;

        public Page(String html) {
            this.html = html;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Store store;
    private HttpServer http;
    private String base;

    public StubServer(File dataDir) throws IOException {
        store = new Store(dataDir);
        Routes.register(this);
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** The handler registered for a path, or null. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://localhost:" + port;
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Keeps an uploaded file and gives the path it is served under. */
    public String keepUpload(byte[] data) {
        String name = "/upload/" + (uploads.size() + 1) + "_" + System.nanoTime() + ".png";
        uploads.put(name, data);
        return name;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                reply(ex, 200, "image/png", placeholder(path));
                return;
            }
            // The image loader asks for thumbnails at <address>!100, !300 or !500.
            String upload = path.replaceFirst("!(100|300|500)$", "");
            if (path.startsWith("/upload/") && uploads.containsKey(upload)) {
                reply(ex, 200, "image/png", uploads.get(upload));
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                reply(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = parse(ex);
            r.path = path;
            r.method = ex.getRequestMethod();
            Map<String, Object> env = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (store) {
                    data = h.handle(r);
                }
                if (data instanceof Page) {
                    reply(ex, 200, "text/html; charset=utf-8", ((Page) data).html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                env.put("code", 200);
                env.put("msg", "成功");
                env.put("message", "成功");
                env.put("data", data == null ? "" : data);
            } catch (Fail f) {
                env.put("code", f.code);
                env.put("msg", f.getMessage());
                env.put("message", f.getMessage());
                env.put("data", f.getMessage());
            }
            reply(ex, 200, "application/json; charset=utf-8", Json.write(absolute(env)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Image paths in the data ("/img/..", "/upload/..") go out as full URLs of this server. */
    @SuppressWarnings("unchecked")
    private Object absolute(Object v) {
        if (v instanceof String && (((String) v).startsWith("/img/") || ((String) v).startsWith("/upload/"))) {
            return base + v;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), absolute(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(absolute(o));
            return l;
        }
        return v;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim(), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static void form(String query, Req r) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2;
            String name = attr(head, "name");
            if (name != null) {
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                if (attr(head, "filename") != null) {
                    r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(data);
                } else {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A plain solid placeholder picture whose colour follows its name. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Runs the stand-in alone: args [port] [dataDir]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8920;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        new StubServer(data).start(port);
        System.out.println("stub server on http://localhost:" + port);
    }
}
