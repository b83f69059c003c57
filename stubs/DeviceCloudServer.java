/*
 * Stand-in for the remote device cloud, which can't be had here: keeps devices in memory by uid at
 * /devices on 127.0.0.1. POST adds the body's device lines, a known uid replacing its entry; GET
 * answers all of them, one line each. Alone: java stubs/DeviceCloudServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceCloudServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("device cloud at http://127.0.0.1:" + args[0]);
    }

    /** Port 0 takes a free port; server.stop(0) stops it. */
    public static HttpServer start(int port) throws IOException {
        Map<String, String> devices = new LinkedHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/devices", exchange -> {
            StringBuilder answer = new StringBuilder();
            synchronized (devices) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    for (String line : body.split("\n")) {
                        if (!line.isEmpty()) {
                            devices.put(line.split("\t")[0], line);
                        }
                    }
                } else {
                    devices.values().forEach(line -> answer.append(line).append('\n'));
                }
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
