/*
 * Stand-in for the SignalR Java client (written for this project): told of each state change of a
 * Connection, old state first.
 */
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
