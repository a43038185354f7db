// Stand-in for the level server: serves the files of stubs/levels (diff/index.json and each
// level's diff/<Id>/1.png and 2.png) over HTTP on 127.0.0.1, on a free port.
package org.torvotro.difference.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelServer {

    private final HttpServer server;

    /**
     * The paths asked for, in order.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public LevelServer() throws IOException {
        final File root = new File("stubs/levels");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            File file = new File(root, path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type",
                        path.endsWith(".json") ? "application/json" : "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * The base of the index and image URLs, for the setting org.torvotro.difference.levels_url.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/diff/";
    }

    public void stop() {
        server.stop(0);
    }
}
