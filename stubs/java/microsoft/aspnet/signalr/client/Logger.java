/*
 * Stand-in for the SignalR Java client (written for this project): where a Connection and its
 * transport tell what they do.
 */
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message);
}
