/*
 * Stand-in for the SignalR Java client (written for this project): gets each element of a hub
 * message's "M" array.
 */
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
