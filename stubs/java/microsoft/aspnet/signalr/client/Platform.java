/*
 * Stand-in for the SignalR Java client (written for this project): holds the loaded
 * PlatformComponent, which Connection asks for its HTTP connection.
 */
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.HttpConnection;

public class Platform {
    private static PlatformComponent sComponent;

    public static void loadPlatformComponent(PlatformComponent component) {
        sComponent = component;
    }

    public static HttpConnection createDefaultHttpConnection(Logger logger) {
        return new HttpConnection(logger, sComponent != null ? sComponent.getOSName() : System.getProperty("os.name"));
    }

    static HttpConnection createHttpConnection(Logger logger) {
        return sComponent != null ? sComponent.createHttpConnection(logger) : createDefaultHttpConnection(logger);
    }
}
