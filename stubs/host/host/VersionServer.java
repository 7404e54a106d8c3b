// Stand-in for the app's version server, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers POST .../index.php with the JSON of the settings it was started with
// (the latest version "ver", the status "success" 0, 1 or 2, and the ad placement id "fbid").
package host;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer implements Closeable {
    private final HttpServer server;

    public VersionServer(String version, int status, String placementId) throws IOException {
        JsonObject settings = new JsonObject();
        settings.addProperty("ver", version);
        settings.addProperty("success", status);
        settings.addProperty("fbid", placementId);
        byte[] json = settings.toString().getBytes(StandardCharsets.UTF_8);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = "POST".equals(exchange.getRequestMethod())
                    && exchange.getRequestURI().getPath().endsWith("/index.php");
            byte[] body = found ? json : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL to put in AppConstants.baseUrl, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/photo_effect_dslr_blur/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
