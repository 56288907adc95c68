/*
 * Stand-in for the SignalR Java client (written for this project): the states of a Connection.
 */
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
