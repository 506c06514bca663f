// Stand-in for the ad network's server, not the real one: it serves the banner data file it is
// given to BService on GET and prints each stat (a JSON POST) that it receives.
// Run: java stubs/AdServer.java stubs/banners.json [port, default 8765]

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AdServer {

    public static void main(String[] args) throws Exception {
        String file = args[0];
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = new byte[0];
            if ("POST".equals(exchange.getRequestMethod())) {
                System.out.println("stat " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                System.out.println("banners " + exchange.getRequestURI());
                answer = Files.readAllBytes(Paths.get(file));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        System.out.println("Ad server stand-in on http://localhost:" + port + " serving " + file);
    }
}
