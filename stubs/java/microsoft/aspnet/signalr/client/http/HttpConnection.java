/*
 * Stand-in for the SignalR Java client (written for this project): makes the hub's HTTPS requests.
 */
package microsoft.aspnet.signalr.client.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import microsoft.aspnet.signalr.client.Logger;

public class HttpConnection {
    private final Logger mLogger;
    private final String mUserAgent;

    public HttpConnection(Logger logger, String osName) {
        mLogger = logger;
        mUserAgent = "SignalR (lang=Java; os=" + osName + ")";
    }

    /** Opens a request, with a form body when one is given, and fails unless the answer is 200. */
    public HttpURLConnection request(String method, String url, String form) throws IOException {
        mLogger.log(method + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("User-Agent", mUserAgent);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != 200) {
            connection.disconnect();
            throw new IOException(method + " " + url + ": " + connection.getResponseCode());
        }
        return connection;
    }

    /** A request whose answer is read whole. */
    public String text(String method, String url, String form) throws IOException {
        HttpURLConnection connection = request(method, url, form);
        try {
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
