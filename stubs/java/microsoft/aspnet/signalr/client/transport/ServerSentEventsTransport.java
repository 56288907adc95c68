/*
 * Stand-in for the SignalR Java client (written for this project): the server-sent-events transport
 * of the hub protocol (connect or reconnect a stream, read its events, send, abort).
 */
package microsoft.aspnet.signalr.client.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.http.HttpConnection;

public class ServerSentEventsTransport {
    private final Logger mLogger;
    private volatile HttpURLConnection mStream;

    public ServerSentEventsTransport(Logger logger) {
        mLogger = logger;
    }

    private static String query(String connectionToken) {
        return "?transport=serverSentEvents&connectionToken=" + URLEncoder.encode(connectionToken, StandardCharsets.UTF_8);
    }

    /** Opens the event stream ("connect" or "reconnect") and waits for its "initialized" event. */
    public BufferedReader open(HttpConnection http, String url, String connectionToken, boolean reconnect) throws IOException {
        mStream = http.request("GET", url + (reconnect ? "/reconnect" : "/connect") + query(connectionToken), null);
        BufferedReader reader = new BufferedReader(new InputStreamReader(mStream.getInputStream(), StandardCharsets.UTF_8));
        if (!"initialized".equals(next(reader))) {
            throw new IOException("stream not initialized");
        }
        return reader;
    }

    /** Hands each event's data to the handler until the stream ends. */
    public void read(BufferedReader reader, Consumer<String> handler) throws IOException {
        String data;
        while ((data = next(reader)) != null) {
            handler.accept(data);
        }
        mLogger.log("stream ended");
    }

    /** The next event's data lines, joined; null at the end of the stream. */
    private static String next(BufferedReader reader) throws IOException {
        StringBuilder data = null;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.isEmpty()) {
                if (data != null) return data.toString();
            } else if (line.startsWith("data:")) {
                String value = line.substring(5).startsWith(" ") ? line.substring(6) : line.substring(5);
                data = data == null ? new StringBuilder(value) : data.append('\n').append(value);
            }
        }
        return null;
    }

    public void send(HttpConnection http, String url, String connectionToken, String text) throws IOException {
        http.text("POST", url + "/send" + query(connectionToken), "data=" + URLEncoder.encode(text, StandardCharsets.UTF_8));
    }

    /** Tells the server the connection ends, and closes the stream. */
    public void abort(HttpConnection http, String url, String connectionToken) {
        try {
            http.text("POST", url + "/abort" + query(connectionToken), "");
        } catch (IOException e) {
            mLogger.log("abort: " + e);
        }
        HttpURLConnection stream = mStream;
        if (stream != null) stream.disconnect();
    }
}
