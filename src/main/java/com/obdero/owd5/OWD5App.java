/*
 * Runs once at process start and sets up shared state before any screen uses it. It sets up the
 * date-time backport, fills DataFetcherOWD's static base URL, key and customer id from resources
 * before calling its init, and registers crash reporting. It then sets the retry policy and
 * initialises Prefs, Config and ThermostatHelper, in that order.
 */
package com.obdero.owd5;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;

import io.fabric.sdk.android.Fabric;

import json.DataFetcherOWD;

public class OWD5App extends Application
{
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void onCreate()
    {
        super.onCreate();

        AndroidThreeTen.init(this);
        DataFetcherOWD.BASEURL = "https://" + getString(R.string.baseurl) + "/api";
        DataFetcherOWD.APIKEY = getString(R.string.apikey);
        DataFetcherOWD.CUSTOMERID = getResources().getInteger(R.integer.customerid);
        Fabric.with(this, new Crashlytics());
        DataFetcherOWD.init(getBaseContext());

        int SOCKET_TIMEOUT = 10000;

        // 10000 ms timeout, one retry, and a backoff multiplier of 1, so the retry waits twice as
        // long.
        DataFetcherOWD.setDefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1);

        Prefs.init(getBaseContext());
        // Prefs.init has already run, so Config.init can read the Fahrenheit preference here.
        Config.init(getBaseContext());
        ThermostatHelper.init(getBaseContext());
    }

}
