/*
 * Stand-in for the SignalR Java client (written for this project): what the host platform supplies,
 * the HTTP connection and its name.
 */
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.HttpConnection;

public interface PlatformComponent {
    HttpConnection createHttpConnection(Logger logger);

    String getOSName();
}
