/*
 * Stand-in for the feed server (Tumblr's API v2), which can't be reached here: an HTTP server on
 * 127.0.0.1 that the app reaches through the JVM's proxy settings, so its URLs stay as written.
 * GET /v2/blog/{blog}/posts pages through its posts, newest first, with limit and offset;
 * POST /v2/blog/{blog}/post stores a text post from the form fields type and title.
 */
package com.cyrora.dsemu.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {
    private final HttpServer server;
    private final List<JSONObject> posts = new ArrayList<>();

    /** Starts with the posts of postsFile (a JSON array, newest first) and points the proxy here. */
    public FeedServer(String postsFile) throws Exception {
        JSONArray sample = new JSONArray(new String(Files.readAllBytes(Paths.get(postsFile)), StandardCharsets.UTF_8));
        for (int i = 0; i < sample.length(); i++) {
            posts.add(sample.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a text post as the newest, with a new id and reblog key and the current time. */
    public synchronized long addTextPost(String title) throws Exception {
        long id = posts.stream().mapToLong(p -> p.optLong("id")).max().orElse(0) + 1;
        posts.add(0, new JSONObject().put("type", "text").put("id", id).put("reblog_key", "k" + id)
                .put("timestamp", System.currentTimeMillis() / 1000).put("title", title)
                .put("reblog", new JSONObject().put("comment", "")));
        return id;
    }

    public synchronized List<JSONObject> posts() {
        return new ArrayList<>(posts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        JSONObject response = new JSONObject();
        try {
            // Any blog name and api_key pass here, unlike Tumblr, which answers an unknown blog
            // with 404 and needs OAuth to post.
            if (path.matches("/v2/blog/[^/]+/posts")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                List<JSONObject> all = posts();
                int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), all.size());
                // Any limit is served here, unlike Tumblr, which allows 1 to 20 per page.
                int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
                response.put("posts", new JSONArray(all.subList(offset, Math.min(offset + limit, all.size()))));
                status = 200;
            } else if (path.matches("/v2/blog/[^/]+/post")) {
                Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                status = "text".equals(fields.get("type")) && fields.containsKey("title") ? 201 : 400;
                if (status == 201) {
                    response.put("id", addTextPost(fields.get("title")));
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] body = ("{\"meta\":{\"status\":" + status + "},\"response\":" + response + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field.length > 1 ? field[1] : "", StandardCharsets.UTF_8));
        }
        return fields;
    }
}
