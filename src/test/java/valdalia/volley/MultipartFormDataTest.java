/*
 * Starts a local HTTP server that answers every request with a JSON echo of its raw query string
 * and body. It then sends a multipart upload through ADataFetcher's requestJsonFormData, using the
 * Uploads subclass, and waits for the parsed Echo. Finally it asserts that the query string
 * carries only the given map and that the file went as a form-data part.
 */
package valdalia.volley;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.IDMultipartRequest;
import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.AppHost;
import testsupport.AppRunner;
import valdalia.network.ADataFetcher;

@RunWith(AppRunner.class)
public class MultipartFormDataTest {

	/**
	 * The field names match the two keys the echo handler writes, so the response JSON can fill
	 * them.
	 */
	static class Echo {
		String query;
		String body;
	}

	/** requestJsonFormData is for subclasses */
	static class Uploads extends ADataFetcher {
		static void upload(String url, Map<String, String> query, Map<String, IDMultipartRequest.DataPart> parts, ResponseListener<Echo> listener) {
			requestJsonFormData(url, Echo.class, new HashMap<>(), query, parts, listener);
		}
	}

	@Test
	public void formDataGoesAsPartsWithTheValuesInTheQuery() throws Exception {
		// Port 0 lets the system pick a free port, which the URL later reads back from
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			JsonObject echo = new JsonObject();
			// getRawQuery keeps the percent-escapes, so the assertion sees the encoding exactly as
			// sent.
			echo.addProperty("query", exchange.getRequestURI().getRawQuery());
			echo.addProperty("body", new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			byte[] out = echo.toString().getBytes(UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		// The finally block stops the server even when an assertion fails.
		try {
			ADataFetcher.init(RuntimeEnvironment.getApplication());
			Map<String, String> query = new LinkedHashMap<>();
			// "a b&c" tests two cases: the space must arrive as %20, not +, and the & must arrive
			// escaped as %26.
			query.put("title", "a b&c");
			Map<String, IDMultipartRequest.DataPart> parts = new HashMap<>();
			parts.put("photo", new IDMultipartRequest.DataPart("p.jpg", new byte[]{'J', 'P', 'G'}, "image/jpeg"));
			AtomicReference<Echo> answer = new AtomicReference<>();
			Uploads.upload("http://localhost:" + server.getAddress().getPort() + "/upload?old=1", query, parts, new ResponseListener<Echo>() {
				@Override public void onResponse(Echo response) { answer.set(response); }
				@Override public void onErrorResponse(VolleyError error) { throw new AssertionError(error); }
			});
			// Blocks until the listener has stored a response.
			AppHost.waitFor(() -> answer.get() != null);

			// The URL's own old=1 must be gone, leaving only the encoded title.
			assertEquals("title=a%20b%26c", answer.get().query);
			// The body is the failure message, so a mismatch shows what was actually sent.
			assertTrue(answer.get().body, answer.get().body.contains("Content-Disposition: form-data; name=\"photo\"; filename=\"p.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\nJPG\r\n"));
		} finally {
			server.stop(0);
		}
	}
}
