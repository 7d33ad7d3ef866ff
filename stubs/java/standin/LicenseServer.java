// Stand-in for the licence server: a small HTTP server on 127.0.0.1 that refuses every key it is
// asked about. Nothing makes it accept one.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseServer {

    /** Listens on 127.0.0.1:port (0 picks a free port) and answers every request "rejected". */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"rejected\",\"message\":\"Licence key refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Start: PORT */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Licence server stand-in: http://127.0.0.1:" + server.getAddress().getPort()
            + "/services/core/verify.php (refuses every key)");
    }
}
