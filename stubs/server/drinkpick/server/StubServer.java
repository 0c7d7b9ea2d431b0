// Stand-in for the app's server: serves Data's replies over the JDK HTTP server, plus the image files.
package drinkpick.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    static final Path DIR = Paths.get("stubs", "server");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Data data;

    private StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        data = new Data(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8), url());
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("DrinkPick stub server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("Stub server did not start: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("Documents/") && "GET".equals(ex.getRequestMethod())) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] img = data.photo(name);
                Path file = DIR.resolve("images").resolve(name);
                if (img == null && !name.isEmpty() && !name.startsWith(".") && Files.isRegularFile(file)) img = Files.readAllBytes(file);
                send(ex, img == null ? 404 : 200, name.endsWith(".png") ? "image/png" : "image/jpeg", img == null ? new byte[0] : img);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            Object reply = data.call(path, form(ex.getRequestBody()));
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    // The app hand-builds k=v&k=v bodies; Base64 images arrive raw (with + and line breaks), so they are kept undecoded.
    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String k = pair.substring(0, eq), v = pair.substring(eq + 1);
            if (!Data.RAW.contains(k)) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (IllegalArgumentException ignored) {
                }
            }
            f.put(k, v);
        }
        return f;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
