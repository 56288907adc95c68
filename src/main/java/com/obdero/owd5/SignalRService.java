/*
 * Bound service that keeps one static SignalR connection alive for the app's screens. On the first
 * bind it signs in when there is no session id, or otherwise fetches groups. A successful group
 * fetch with start set opens the connection over server-sent events, and once connected the
 * service sends the session id. Each incoming JSON object updates thermostats, groups and
 * real-time readings through ThermostatHelper, then triggers a single notification. Failures and
 * disconnects retry after 15 s; onDestroy clears the session and tears the connection down.
 */
package com.obdero.owd5;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obdero.owd5.activity.ActStart;
import com.obdero.owd5.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;

import json.DataFetcherOWD;
import json.fetch.PostOWDSignIn;
import json.groups.OWDGroup;
import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;
import json.signIn.OWDSignIn;
import json.signalr.OWDResponse;
import json.signalr.OWDThermostatRealTimes;

import microsoft.aspnet.signalr.client.Connection;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.PlatformComponent;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.HttpConnection;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class SignalRService extends Service implements PlatformComponent
{

    /**
     * Placeholder only; onCreate replaces it with the baseurl resource before any bind can use it.
     */
    String HUB_URL = "https://notify.example:443/ocd5notification";

    /**
     * Static, so it outlives a single service instance. A null value means nothing has been
     * started, which startSignalR checks so that repeated binds build only one connection.
     */
    private static Connection mConnection;

    private static final String TAG = "Service";

    private SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();
        HUB_URL = "https://" + getString(R.string.baseurl) + "/ocd5notification";
        sp = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind calls this, but only the call that finds mConnection null does any work.
        startSignalR();
        return new Binder();
    }

    // add call back when using microsoft libraries
    @Override
    public HttpConnection createHttpConnection(Logger logger) {
        // Called by the SignalR library once this service is registered as the platform component.
        return Platform.createDefaultHttpConnection(logger);
    }


    private void startSignalR() {

        if(mConnection == null) {

            // Registered before the Connection is built, so the library takes its HTTP connection
            // and OS name from this service.
            Platform.loadPlatformComponent(SignalRService.this);
            mConnection = new Connection(HUB_URL);

            final Gson gson = new Gson();

            mConnection.received(new MessageReceivedHandler() {
                @Override
                public void onMessageReceived(JsonElement jsonElement) {
                    // Elements that are not JSON objects are ignored.
                    if(jsonElement.isJsonObject()){
                        OWDResponse owdResponse = gson.fromJson(jsonElement, OWDResponse.class);
                        // The same two id sets go to every update call below, so notifyUpdate runs
                        // once per message with all changes collected.
                        HashSet<Integer> thermostatsChanged = new HashSet<>();
                        HashSet<Integer> groupsChanged = new HashSet<>();

                        for (OWDThermostat th : owdResponse.getThermostats()) {
                            ThermostatHelper.updateThermostat(th, thermostatsChanged, groupsChanged);
                        }

                        for (OWDGroupContent grp : owdResponse.getGroups()) {
                            ThermostatHelper.updateGroup(grp, thermostatsChanged, groupsChanged);
                        }

                        // Real-time readings are applied after the full thermostat and group
                        // records of the same message.
                        for (OWDThermostatRealTimes thermostatrealtimes : owdResponse.getThermostatRealTimes()) {
                            ThermostatHelper.updateThermostat(thermostatrealtimes, thermostatsChanged, groupsChanged);
                        }

                        ThermostatHelper.notifyUpdate(thermostatsChanged, groupsChanged);
                    }
                }
            });

            mConnection.stateChanged(new StateChangedCallback() {
                @Override
                public void stateChanged(ConnectionState oldState, ConnectionState newState) {
                Log.d(TAG, newState.toString());

                    // A disconnect schedules a retry only while a session id exists. onDestroy
                    // clears the id first, so its own disconnect does not trigger one.
                    if(newState == ConnectionState.Disconnected) {
                        if (Config.SESSION_ID != null) {
                            tryConnect();
                        }
                    }
                }
            });

            mConnection.reconnected(new Runnable() {
                @Override
                public void run() {
                    // The connection is already running after a reconnect, so groups are only
                    // refreshed (start false).
                    getGroups(false);
                }
            });

            mConnection.connected(new Runnable() {
                @Override
                public void run() {
                    // The first thing sent on a new connection is the session id.
                    mConnection.send(Config.SESSION_ID);
                }
            });

            if (Config.SESSION_ID == null)
            {
                signIn();
            }
            else
            {
                getGroups(true);
            }
        }
    }

    private void tryConnect()
    {
        // Runs on the main thread after 15 × 1000 = 15000 ms.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the service was destroyed in the meantime, mConnection is null and the retry
                // is dropped.
                if (mConnection != null) {
                    Log.d(TAG, "Reconnect");
                    if (Config.SESSION_ID == null) {
                        signIn();
                    } else {
                        getGroups(true);
                    }
                }
            }
        }, 15 * 1000);
    }

    private void signIn()
    {
        PostOWDSignIn post = new PostOWDSignIn(DataFetcherOWD.APIKEY, Prefs.getUsername(), Prefs.getPassword(), DataFetcherOWD.CUSTOMERID, Config.CLIENT_VERSION);
        DataFetcherOWD.postSignIn(post, new ResponseListener<OWDSignIn>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure retries sign-in through the 15 s delay.
                tryConnect();
            }

            @Override
            public void onResponse(OWDSignIn response) {

                // Success needs error code 0 and a non-empty session id.
                if(response.getErrorCode() == 0 && response.getSessionId() != null && !response.getSessionId().isEmpty())
                {
                    Config.SESSION_ID = response.getSessionId();

                    getGroups(true);
                }
                else
                {
                    // Rejected credentials clear the session, demo flag, login state, stored
                    // credentials and groups. No retry is scheduled, so the reconnect loop stops
                    // here.
                    Config.SESSION_ID = null;

                    Prefs.setDemoMode(false);
                    Prefs.setLoggedIn(false);
                    Prefs.setUsernamePassword(null,null);
                    ThermostatHelper.initGroups(new ArrayList<OWDGroupContent>());

                    if(BaseFragment.currentFragment != null &&  BaseFragment.currentFragment.getActivity() != null)
                    {
                        // NEW_TASK with CLEAR_TASK drops the existing screens and leaves only
                        // ActStart.
                        BaseFragment.currentFragment.startActivity(new Intent(BaseFragment.currentFragment.getActivity(), ActStart.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }
            }
        });
    }

    private void getGroups(final boolean start)
    {
        DataFetcherOWD.getGroups(Config.SESSION_ID, new OWDResponseListener<OWDGroup>() {

            @Override
            public void onError() {
                tryConnect();
            }

            @Override
            public void onResponse(OWDGroup response) {
                // Code 0 installs the groups and may start the connection, 1 shows an error toast,
                // and any other code is ignored without a retry.
                switch (response.getErrorCode())
                {
                    case 0:
                        ThermostatHelper.initGroups(response.getGroupContents());
                        if(start && mConnection != null) {
                            // The connection is started only on the initial path (start true), and
                            // not if onDestroy has already nulled it.
                            mConnection.start(new ServerSentEventsTransport(mConnection.getLogger()));
                        }
                        break;
                    case 1:
                        Toast.makeText(getBaseContext(), R.string.err_error, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if(mConnection != null){
            Config.SESSION_ID = null;
            mConnection.disconnect();
            // It is set to null next, so a later bind builds a fresh connection.
            mConnection.stop();
            mConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public String getOSName() {
        return "android";
    }
}
