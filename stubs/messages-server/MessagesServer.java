/*
 * Stand-in for the restaurant's messages server, for runs and tests on this machine; it is not
 * part of the app. JDK only. It answers GET /messages with the JSON array held in the file it is
 * given, read anew on each request, and 404 to anything else.
 *
 *   java stubs/messages-server/MessagesServer.java PORT FILE
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MessagesServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String file = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/messages", exchange -> {
            byte[] body = "GET".equals(exchange.getRequestMethod()) && "/messages".equals(exchange.getRequestURI().getPath())
                    ? Files.readAllBytes(Paths.get(file)) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Messages server on http://127.0.0.1:" + port + "/messages serving " + file);
    }
}
