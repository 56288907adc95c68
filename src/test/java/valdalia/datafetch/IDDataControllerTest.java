/*
 * Runs the data controller against a local HTTP server on a free port, where a version source's
 * JSON maps data IDs to version strings and so decides whether a registered source is fetched or
 * served from the persister's cache. Each test calls IDDataPersister.init with the app cache dir
 * before it starts a controller, then blocks in AppHost.waitFor until the delegate records
 * "complete" or "failed". Controller records its delegate callbacks as strings in call order, so
 * the tests assert the exact event sequence. Timeouts, refused connections on the queue and Volley
 * paths, and JSON escaping of POST parameters are covered too.
 */
package valdalia.datafetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class IDDataControllerTest {

	/**
	 * Data source with a fixed URL that parses its body as a JSON object; parseData returns false
	 * for any body the JSONObject constructor rejects.
	 */
	static class Source extends IDDataSource {
		final String url;
		JSONObject json;

		Source(String id, String url) {
			super(id);
			this.url = url;
		}

		@Override
		public String getURL() {
			return url;
		}

		@Override
		protected boolean parseData(String data) {
			try {
				// json stays null until a body parses.
				json = new JSONObject(data);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Acts as its own delegate; the constructor wires the version source at base/version and one
	 * data source with ID "news" at base/news.
	 */
	static class Controller extends IDDataController implements IDDataControllerDelegateI {
		final List<String> events = new ArrayList<>();
		final Source version;
		final Source news;

		Controller(String base) {
			version = new Source("versions", base + "/version");
			news = new Source("news", base + "/news");
			setVersionSource(version);
			registerDataSource(news, "news");
			setCallbackDelegate(this);
		}

		@Override public String getNewestVersionForDataSource(IDDataSource source) {
			// Finds the newest version by the source's dataID in the parsed version JSON, so
			// {"news":"7"} gives "7" for the news source and an absent key gives null; it reads
			// version.json, so it is only usable after the version body has parsed.
			return version.json.optString(source.dataID, null);
		}
		@Override public void dataLoadComplete() { events.add("complete"); }
		@Override public void dataLoadFromCacheComplete() { events.add("cache"); }
		@Override public void dataLoadFailed() { events.add("failed"); }
		/**
		 * Only this overload records an event; the other progress and status callbacks stay empty
		 * so they add nothing to the asserted sequence.
		 */
		@Override public void OnDataLoadSuccesfull(IDAsyncDataFetcherContent content) { events.add("loaded " + content.getDataID()); }
		@Override public void OnDataLoadProgressUpdate(int progress, String source) {}
		@Override public void OnDataLoadSuccesfull(String dataID) {}
		@Override public void OnDataLoadFail() {}
	}

	static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Test
	public void fetchesCachesAndThenSatisfiesFromCache() throws Exception {
		// Counts requests to /news so the test can show the second controller never fetched it
		// again.
		AtomicInteger newsHits = new AtomicInteger();
		// Port 0 lets the OS pick a free port; a backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/version", ex -> reply(ex, "{\"news\":\"7\"}"));
		server.createContext("/news", ex -> {
			newsHits.incrementAndGet();
			reply(ex, "{\"title\":\"hello\"}");
		});
		server.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			// Every test initialises the persister before any controller starts.
			IDDataPersister.init(IDDataPersister.IDDataPersisterPath.CACHE, ctx.getCacheDir(),
					ctx.getSharedPreferences("datafetch", Context.MODE_PRIVATE), ctx);
			String base = "http://localhost:" + server.getAddress().getPort();

			Controller first = new Controller(base);
			first.startGetData();
			AppHost.waitFor(() -> first.events.contains("complete") || first.events.contains("failed"));
			// With an empty cache, the version load comes first, then the completion callback,
			// then the news load.
			assertEquals("[loaded version, complete, loaded news]", first.events.toString());
			assertEquals("hello", first.news.json.getString("title"));

			// same version: the cached data serves, nothing is fetched but the version
			Controller second = new Controller(base);
			second.startGetData();
			AppHost.waitFor(() -> second.events.contains("complete") || second.events.contains("failed"));
			// The stored version "7" matches the served one, so news comes from the cache: "cache"
			// is reported first, only the version is fetched, and newsHits stays at 1.
			assertEquals("[cache, complete, loaded version]", second.events.toString());
			assertEquals("hello", second.news.json.getString("title"));
			assertEquals(1, newsHits.get());

			// file download, once
			File file = new File(ctx.getCacheDir(), "news.bin");
			// The first call returns true and downloads /news into news.bin, reported to the
			// delegate as "loaded file"; the same call for a path that now exists returns false.
			assertTrue(second.fetchFileIfNeededAndGetBoolean(base + "/news", "file", file.getPath(),
					IDDataController.IDDataControllerDataType.PDF, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET, null));
			AppHost.waitFor(() -> second.events.contains("loaded file"));
			assertEquals("{\"title\":\"hello\"}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			assertFalse(second.fetchFileIfNeededAndGetBoolean(base + "/news", "file", file.getPath(),
					IDDataController.IDDataControllerDataType.PDF, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET, null));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void connectionTimeoutAppliesToDataSources() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/version", ex -> reply(ex, "{\"news\":\"8\"}"));
		server.createContext("/news", ex -> {
			// Sleeps 2.5 s, well beyond the 500 ms timeouts, so the news request has to fail.
			try { Thread.sleep(2500); } catch (InterruptedException ignored) { }
			reply(ex, "{}");
		});
		server.start();
		Controller slow = new Controller("http://localhost:" + server.getAddress().getPort());
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			IDDataPersister.init(IDDataPersister.IDDataPersisterPath.CACHE, ctx.getCacheDir(),
					ctx.getSharedPreferences("datafetch", Context.MODE_PRIVATE), ctx);
			slow.setConnectionTimeout(500, 500);
			slow.startGetData();
			AppHost.waitFor(() -> slow.events.contains("complete") || slow.events.contains("failed"));
			assertTrue(slow.events.toString(), slow.events.contains("failed"));
		} finally {
			// Puts the timeouts back to 20000 ms whether or not the assertion passed.
			slow.setConnectionTimeout(20000, 20000);
			server.stop(0);
		}
	}

	@Test
	public void failedRequestsReportOnlyTheFailure() throws Exception {
		int port;
		// Binds a socket to learn a free port and closes it at once, so connections to that port
		// are refused.
		try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
		Context ctx = RuntimeEnvironment.getApplication();
		IDDataPersister.init(IDDataPersister.IDDataPersisterPath.CACHE, ctx.getCacheDir(),
				ctx.getSharedPreferences("datafetch", Context.MODE_PRIVATE), ctx);
		// the queue: the refused version request ends with dataLoadFailed alone
		Controller down = new Controller("http://localhost:" + port);
		// Snapshot of running queue tasks; the wait also needs the count to fall back to at most
		// this value, so no task from this controller is still running when the assertion runs.
		int active = IDAsyncDataFetcherQueue.getInstance().activeTasksCount();
		down.startGetData();
		AppHost.waitFor(() -> down.events.contains("failed") && IDAsyncDataFetcherQueue.getInstance().activeTasksCount() <= active);
		// A refused version request must not report the version as loaded.
		assertFalse(down.events.toString(), down.events.contains("loaded version"));

		// the deprecated Volley request
		List<String> calls = new ArrayList<>();
		// The Volley path needs IDDataController.init with a context before
		// fetchJsonAndGetBoolean.
		IDDataController.init(ctx);
		down.fetchJsonAndGetBoolean("http://localhost:" + port + "/x", "{}", null, "x", null,
				IDDataController.IDDataControllerDataType.JSON, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
				new IDDownloadDelegateI() {
					@Override public void OnSucces(IDAsyncDataFetcherContent content) { calls.add("success"); }
					@Override public void OnFail(IDAsyncDataFetcherContent content) { calls.add("fail"); }
					@Override public void onProgressUpdate(IDAsyncDataFetcherContent content, int progress, String source) {}
				}, (is, content) -> {});
		AppHost.waitFor(() -> !calls.isEmpty());
		// Exactly one callback, the failure, is expected.
		assertEquals("[fail]", calls.toString());
	}

	@Test
	public void postStringEscapesStringValues() throws Exception {
		ArrayList<IDParam> params = new ArrayList<>();
		params.add(new IDParam("id", 5, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST));
		params.add(new IDParam("name", "Anna's room 21/4", IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST));
		params.add(new IDParam("note", "say \"hi\" to C:\\temp", IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST));
		String body = new IDAsyncDataFetcherContent("http://localhost/", IDDataController.IDDataControllerDataType.JSON, "x",
				IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, null, params).getPostString();
		// The INT value is written unquoted, and the apostrophe and slash in the string stay as
		// they are, in insertion order.
		assertTrue(body, body.startsWith("{\"id\":5,\"name\":\"Anna's room 21/4\","));
		// Quotes and the backslash are escaped, so the body parses back to the original note.
		assertEquals("say \"hi\" to C:\\temp", new JSONObject(body).getString("note"));
	}
}
