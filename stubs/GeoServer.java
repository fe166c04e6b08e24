// Stand-in for the geo IP server, which can't be had here. It is not part of the library.
// Start: java stubs/GeoServer.java PORT ADDRESS=COUNTRY ...
// For a GET it looks up the caller's address among the pairs and answers 200 with {"country":"…"},
// or 200 with an empty body where the address isn't among them.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GeoServer {

    public static void main(String[] args) throws Exception {
        Map<String, String> countries = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            countries.put(pair[0], pair[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String country = countries.get(exchange.getRemoteAddress().getAddress().getHostAddress());
            byte[] body = country == null ? new byte[0] : ("{\"country\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("GeoServer listening on port " + args[0] + " with " + countries);
    }
}
