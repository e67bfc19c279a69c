/*
 * Checks how RequestApiController reports results to its ResponseListener. Each callback appends
 * either "type response" or "error code" to calls, so one string shows which method ran and with
 * what. Requests finish in the background, so every assertion first waits for calls to grow.
 */
package com.cyrora.dsemu.controller;

import static org.junit.Assert.assertEquals;

import com.cyrora.dsemu.host.FeedServer;
import com.cyrora.dsemu.host.Host;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestApiControllerTest {
    private final List<String> calls = new ArrayList<>();

    private void request(String url) throws Exception {
        new RequestApiController(RuntimeEnvironment.getApplication(), new ResponseListener() {
            @Override
            public void onResponse(ApiAction type, JSONObject response) {
                calls.add(type + " " + response);
            }

            @Override
            public void onError(String error, int code) {
                calls.add(error + " " + code);
            }
        }).requestApi(url, "test", ApiAction.GET_NEW_FEED);
    }

    @Test
    public void failedRequestReachesOnErrorWithLabelAndCode() throws Exception {
        FeedServer feed = new FeedServer("stubs/host/posts.json");
        // An unknown path gets a 404 and must come back as ServerError with that code; once the
        // server stops, the failed connection must come back as NetworkError -1.
        request("http://api.tumblr.com/v2/unknown");
        Host.waitFor(() -> !calls.isEmpty());
        assertEquals("[ServerError 404]", calls.toString());
        feed.stop();
        calls.clear();
        request("http://api.tumblr.com/v2/blog/sample-blog.example/posts");
        Host.waitFor(() -> !calls.isEmpty());
        assertEquals("[NetworkError -1]", calls.toString());
    }

    @Test
    public void bodyThatIsNotAJsonObjectReachesOnErrorAsParseError() throws Exception {
        // Port 0 picks a free port, and the proxy properties then route the request's host name to
        // this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // /array answers with a JSON array, which must be reported as ParseError -1; any other
            // path answers with an empty object, which must reach onResponse.
            byte[] body = (exchange.getRequestURI().getPath().equals("/array") ? "[]" : "{}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        request("http://api.tumblr.com/array");
        Host.waitFor(() -> !calls.isEmpty());
        // The second request starts only after the first has answered, so the order in calls is
        // fixed.
        request("http://api.tumblr.com/object");
        Host.waitFor(() -> calls.size() == 2);
        server.stop(0);
        assertEquals("[ParseError -1, GET_NEW_FEED {}]", calls.toString());
    }
}
