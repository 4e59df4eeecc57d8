package com.telvaria.efpe.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the game-info server: serves the JSON file it is given, read afresh on each
 * request, at /api/gameinfo.android.json on this machine.
 * Run: java stubs/com/telvaria/efpe/stubs/GameInfoStandIn.java PORT FILE
 */
public class GameInfoStandIn {
    public static final String PATH = "/api/gameinfo.android.json";

    public static HttpServer start(int port, final Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Game info on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }
}
