/*
 * Covers ADataFetcher's static helpers and its Volley-based requests against a local echo server,
 * which answers with the request's Content-Type and raw body as JSON that the fetcher parses into
 * Echo. send hands each request a listener and blocks in AppHost.waitFor until an answer arrives;
 * any error response fails at once. Placeholder substitution in combinedString, type checks in
 * PostOWDRegroup validation, JSON, form and multipart bodies, and per-request retry policy are
 * tested.
 */
package valdalia.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import json.fetch.PostOWDRegroup;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class ADataFetcherTest {

    /** What the echo server saw. */
    static class Echo {
        String type;
        String body;
    }

    @Test
    public void combinedStringEscapes() {
        // "<<" gives a literal "<", "<x>" takes the first argument 7 and ">>" gives ">", so the
        // result is a<b7c>d.
        assertEquals("a<b7c>d", ADataFetcher.combinedString("a<<b<x>c>>d", 7));
        // "<<<a>" is a literal "<" followed by the first argument 1, "<b>" takes the encoded "x/y"
        // as x%2Fy, and "<<c>>" stays as the literal <c>.
        assertEquals("<1, x%2Fy/<c>", ADataFetcher.combinedString("<<<a>, <b>/<<c>>", 1, ADataFetcher.encoded("x/y")));
    }

    @Test
    public void validationRefusesWrongType() {
        PostOWDRegroup post = new PostOWDRegroup("key", 1, "21004711");
        assertTrue(post.validate());
        // Replacing GroupId with the String "1" makes validate return false, so the value's type
        // is checked, not only its presence.
        post.put("GroupId", "1");
        assertFalse(post.validate());
    }

    @Test
    public void requestSendsJsonFormAndMultipartBodiesAndReadsAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            JsonObject echo = new JsonObject();
            echo.addProperty("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            // Reads the whole body as UTF-8 so the multipart text can be compared exactly.
            echo.addProperty("body", new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] out = echo.toString().getBytes(UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/echo";
            HashMap<String, Object> body = new HashMap<>();
            body.put("Name", "a b&c");
            body.put("Count", 3);

            // requestJson sends the map as a JSON body.
            Echo json = send(l -> ADataFetcher.requestJson(ADataFetcher.POST, Echo.class, url, null, body, l));
            assertTrue(json.type.startsWith("application/json"));
            JsonObject sent = JsonParser.parseString(json.body).getAsJsonObject();
            assertEquals("a b&c", sent.get("Name").getAsString());
            assertEquals(3, sent.get("Count").getAsInt());

            // requestHttpJson sends the same map form-encoded.
            Echo form = send(l -> ADataFetcher.requestHttpJson(ADataFetcher.POST, Echo.class, url, null, body, l));
            assertTrue(form.type.startsWith("application/x-www-form-urlencoded"));
            // The space becomes "+" and "&" becomes "%26"; pair order follows HashMap iteration,
            // so the pairs are compared as a set.
            assertEquals(new HashSet<>(Arrays.asList("Name=a+b%26c", "Count=3")), new HashSet<>(Arrays.asList(form.body.split("&"))));

            Echo binary = send(l -> ADataFetcher.requestBinaryJson(url, Echo.class, null, "data".getBytes(UTF_8), l));
            // The boundary is everything after "boundary=", which is 9 characters long.
            String boundary = binary.type.substring(binary.type.indexOf("boundary=") + 9);
            assertTrue(binary.type.startsWith("multipart/form-data"));
            // One part named "key" with filename "name" and type binary/octet-stream, followed by
            // the closing boundary with its trailing "--".
            assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"key\"; filename=\"name\"\r\n"
                    + "Content-Type: binary/octet-stream\r\n\r\ndata\r\n--" + boundary + "--\r\n", binary.body);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eachRequestRetriesWithItsOwnPolicy() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // A cached pool lets a retry be served while the earlier exchange is still sleeping.
        ExecutorService executor = Executors.newCachedThreadPool();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // Sleeps 1 s, past the 200 ms timeout, then closes without a response, so every
            // attempt fails.
            try { Thread.sleep(1000); } catch (InterruptedException ignored) { }
            exchange.close();
        });
        server.start();
        // Short timeout with one retry, which the assertion below counts on.
        ADataFetcher.setDefaultRetryPolicy(200, 1, 0f);
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/slow";
            for (int request = 1; request <= 2; request++) {
                AtomicReference<VolleyError> error = new AtomicReference<>();
                ADataFetcher.requestJson(ADataFetcher.GET, Echo.class, url, null, null, new ResponseListener<Echo>() {
                    @Override public void onResponse(Echo response) { }
                    @Override public void onErrorResponse(VolleyError e) { error.set(e); }
                });
                AppHost.waitFor(() -> error.get() != null);
                // After request n the server has seen 2n hits, so the second request gets its own
                // attempt and retry and does not share a used-up budget with the first.
                assertEquals("one attempt and one retry each", 2 * request, hits.get());
            }
        } finally {
            // Restores a 10000 ms default so later requests do not inherit the short timeout.
            ADataFetcher.setDefaultRetryPolicy(10000, 1, 1);
            server.stop(0);
            executor.shutdownNow();
        }
    }

    private static Echo send(Consumer<ResponseListener<Echo>> request) {
        AtomicReference<Echo> answer = new AtomicReference<>();
        request.accept(new ResponseListener<Echo>() {
            @Override public void onResponse(Echo response) { answer.set(response); }
            // Any error response fails by throwing AssertionError from the callback.
            @Override public void onErrorResponse(VolleyError error) { throw new AssertionError(error); }
        });
        // Blocks until a response has been stored.
        AppHost.waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
