// Stand-in for the song server behind songs.example (raw/music_xml, userUploads) and
// songpages.example, which cannot be had. A loopback HTTP server: a PUT stores its body under the
// request path, a GET serves what is stored there (404 when nothing is). The app reaches it when the
// system property "songServer" holds its address (chrome.SongHosts). Run it alone with
// `java -cp target/classes songserver.SongServer [port]`.
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SongServer {
    /** What was stored, by path (query left out). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Test seam: when set, every PUT is refused with 403 and nothing is stored. */
    public volatile boolean refusesUploads;

    private final HttpServer server;

    /** Starts serving on 127.0.0.1:port; port 0 picks a free one. */
    public SongServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the "songServer" property: http://127.0.0.1:port */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] body = readAll(exchange.getRequestBody());
            if (refusesUploads) {
                reply(exchange, 403, "refused".getBytes("UTF-8"));
            } else {
                files.put(path, body);
                reply(exchange, 200, new byte[0]);
            }
        } else if (method.equals("GET")) {
            byte[] body = files.get(path);
            if (body == null) reply(exchange, 404, "not found".getBytes("UTF-8"));
            else reply(exchange, 200, body);
        } else {
            reply(exchange, 405, new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        SongServer s = new SongServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("song server at " + s.getAddress() + " (set -DsongServer=" + s.getAddress() + ")");
    }
}
