/*
 * Stand-in for the SignalR Java client (written for this project): a persistent connection to the
 * notification hub. start negotiates and reads the event stream on its own thread, hands each element
 * of a message's "M" array to the received handler, tries "reconnect" once when the stream drops
 * (then runs the reconnected callback), and else goes to Disconnected.
 */
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;

import microsoft.aspnet.signalr.client.http.HttpConnection;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class Connection {
    private final String mUrl;
    private final Logger mLogger = message -> java.util.logging.Logger.getLogger("signalr").fine(message);
    private MessageReceivedHandler mReceived;
    private StateChangedCallback mStateChanged;
    private Runnable mReconnected;
    private Runnable mConnected;
    private volatile ConnectionState mState = ConnectionState.Disconnected;
    private volatile Thread mThread;
    private HttpConnection mHttp;
    private ServerSentEventsTransport mTransport;
    private String mToken;

    public Connection(String url) {
        mUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public void received(MessageReceivedHandler handler) {
        mReceived = handler;
    }

    public void stateChanged(StateChangedCallback callback) {
        mStateChanged = callback;
    }

    public void reconnected(Runnable callback) {
        mReconnected = callback;
    }

    public void connected(Runnable callback) {
        mConnected = callback;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public synchronized void start(ServerSentEventsTransport transport) {
        if (mThread != null) {
            return;
        }
        mTransport = transport;
        mHttp = Platform.createHttpConnection(mLogger);
        setState(ConnectionState.Connecting);
        mThread = new Thread(this::run, "signalr-connection");
        mThread.setDaemon(true);
        mThread.start();
    }

    private void run() {
        Thread me = Thread.currentThread();
        try {
            mToken = JsonParser.parseString(mHttp.text("GET", mUrl + "/negotiate", null))
                    .getAsJsonObject().get("ConnectionToken").getAsString();
            BufferedReader reader = mTransport.open(mHttp, mUrl, mToken, false);
            if (mThread != me) {
                // Stopped while connecting: the stream just opened is ended too.
                mTransport.abort(mHttp, mUrl, mToken);
                return;
            }
            setState(ConnectionState.Connected);
            callback(mConnected);
            while (true) {
                // A stopped connection hands on nothing more, though its stream may still be open.
                mTransport.read(reader, data -> {
                    if (mThread == me) message(data);
                });
                if (mThread != me) return;
                setState(ConnectionState.Reconnecting);
                reader = mTransport.open(mHttp, mUrl, mToken, true);
                if (mThread != me) return;
                setState(ConnectionState.Connected);
                callback(mReconnected);
            }
        } catch (Exception e) {
            mLogger.log("connection: " + e);
        }
        synchronized (this) {
            if (mThread != me) return;
            mThread = null;
        }
        setState(ConnectionState.Disconnected);
    }

    private void message(String data) {
        JsonElement message = JsonParser.parseString(data);
        if (message.isJsonObject() && message.getAsJsonObject().has("M")) {
            for (JsonElement element : message.getAsJsonObject().getAsJsonArray("M")) {
                try {
                    mReceived.onMessageReceived(element);
                } catch (RuntimeException e) {
                    mLogger.log("received: " + e);
                }
            }
        }
    }

    private void callback(Runnable callback) {
        if (callback != null) callback.run();
    }

    private void setState(ConnectionState state) {
        ConnectionState old = mState;
        mState = state;
        if (old != state && mStateChanged != null) {
            mStateChanged.stateChanged(old, state);
        }
    }

    /** Sends a text to the hub (form field data); the answer is not read. */
    public void send(String data) {
        try {
            mTransport.send(mHttp, mUrl, mToken, data);
        } catch (Exception e) {
            mLogger.log("send: " + e);
        }
    }

    /** Ends the connection: the server is told on another thread and the state goes to Disconnected. */
    public void disconnect() {
        final ServerSentEventsTransport transport;
        synchronized (this) {
            if (mThread == null) return;
            mThread = null;
            transport = mTransport;
        }
        final HttpConnection http = mHttp;
        final String token = mToken;
        if (token != null) {
            new Thread(() -> transport.abort(http, mUrl, token), "signalr-abort").start();
        }
        setState(ConnectionState.Disconnected);
    }

    public void stop() {
        disconnect();
    }
}
