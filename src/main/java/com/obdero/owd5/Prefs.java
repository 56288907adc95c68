/*
 * Static access to the login and settings values in one SharedPreferences file. init must set
 * prefs before any getter or setter is called, and each of them reads or writes that file
 * directly.
 */
package com.obdero.owd5;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and login, kept in the SharedPreferences named Config.PREFS. init must run
 * first (OWD5App.onCreate).
 */
public class Prefs {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(Config.PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isDemoMode() {
        return prefs.getBoolean("DEMO_MODE", false);
    }

    public static void setDemoMode(boolean demoMode) {
        // commit writes synchronously, so the value is stored before the call returns.
        prefs.edit().putBoolean("DEMO_MODE", demoMode).commit();
    }

    public static boolean isLoggedIn() {
        return prefs.getBoolean("LOGGED_IN", false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("LOGGED_IN", loggedIn).commit();
    }

    public static String getUsername() {
        // Null when the value was never set or has been removed.
        return prefs.getString("USERNAME", null);
    }

    public static String getPassword() {
        return prefs.getString("PASSWORD", null);
    }

    /**
     * null removes the stored value.
     */
    public static void setUsernamePassword(String username, String password) {
        // Both keys change in one edit, so the name and password are stored or removed together.
        prefs.edit().putString("USERNAME", username).putString("PASSWORD", password).commit();
    }

    public static boolean isFahrenheit() {
        return prefs.getBoolean("FAHRENHEIT", false);
    }

    public static void setFahrenheit(boolean fahrenheit) {
        prefs.edit().putBoolean("FAHRENHEIT", fahrenheit).commit();
    }
}
