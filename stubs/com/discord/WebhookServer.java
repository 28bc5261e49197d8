// Stand-in for Discord's webhook endpoint: an HTTP server on 127.0.0.1 that prints the content of each posted message and answers 204.
package com.discord;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class WebhookServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), content -> System.out.println("[discord] " + content));
        System.out.println("Webhook stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/webhook");
    }

    /** Port 0 takes a free port. Each posted message's content goes to the consumer. */
    public static HttpServer start(int port, Consumer<String> contents) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                try {
                    contents.accept(JsonParser.parseString(body).getAsJsonObject().get("content").getAsString());
                } catch (RuntimeException e) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
                exchange.sendResponseHeaders(204, -1);
            }
        });
        server.start();
        return server;
    }
}
