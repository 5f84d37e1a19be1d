/*
 * Stand-in for the more-games panel's server, which is the maker's and cannot be had.
 * Run: java stubs/server/MoreGamesServer.java PORT FOLDER
 * GET /app/sdk/api.php answers FOLDER/games.json; GET /app/log/ answers 200 and prints its query on
 * a line of standard output; any other path answers that file under FOLDER, or 404.
 * The code's fixed host reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MoreGamesServer {
    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int status = 200;
            if (path.startsWith("/app/log/")) {
                System.out.println(exchange.getRequestURI().getQuery());
            } else {
                Path file = folder.resolve(path.equals("/app/sdk/api.php") ? "games.json" : path.substring(1));
                if (Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                } else {
                    status = 404;
                }
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("listening on " + server.getAddress());
    }
}
