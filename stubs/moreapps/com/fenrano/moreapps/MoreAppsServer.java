// Stand-in for the more-apps service, which can't be had here: a small server on this machine's
// loopback. A POST of the form field page_no gets that page of the apps in apps.json beside it,
// "limit" apps a page, with page_no set to the next page, or "-1" on the last; each app_logo is the
// placeholder logo.png, which it serves too. A page it doesn't have gets status 404.
package com.fenrano.moreapps;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MoreAppsServer {
    public static final File DIR = new File("stubs/moreapps");

    // starts the server on 127.0.0.1 at the given port (0: any free one); the list is at /moreapps
    public static HttpServer start(int port) throws IOException {
        final JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(new File(DIR, "apps.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/moreapps", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                int page = -1;
                for (String field : body.split("&")) {
                    String[] pair = field.split("=", 2);
                    if (pair.length == 2 && pair[0].equals("page_no")) {
                        try {
                            page = Integer.parseInt(URLDecoder.decode(pair[1], "UTF-8"));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                JsonArray apps = data.getAsJsonArray("app_list");
                int limit = data.get("limit").getAsInt();
                int from = (page - 1) * limit;
                if (page < 1 || from >= apps.size()) {
                    send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonArray list = new JsonArray();
                String logo = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
                for (int i = from; i < Math.min(apps.size(), from + limit); i++) {
                    JsonObject app = apps.get(i).getAsJsonObject().deepCopy();
                    app.addProperty("app_logo", logo);
                    list.add(app);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("limit", String.valueOf(limit));
                answer.addProperty("page_no", from + limit < apps.size() ? String.valueOf(page + 1) : "-1");
                answer.add("app_list", list);
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/logo.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(DIR, "logo.png").toPath()));
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(8089);
    }
}
