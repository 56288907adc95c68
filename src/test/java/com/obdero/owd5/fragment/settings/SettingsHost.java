package com.obdero.owd5.fragment.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActSettings;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppHost;

/** Opens ActSettings for the settings tests (demo mode, or signed in to the stand-in as anna) and
 *  finds, clicks and reads what they need. */
final class SettingsHost {

    static ActSettings open(boolean demo) {
        // ThermostatHelper's data and the schedule being edited are statics that outlive a test.
        ThermostatHelper.initGroups(new ArrayList<>());
        FrgScheduleSetup.schedule = null;
        if (demo) {
            Prefs.setDemoMode(true);
        } else {
            try {
                AppHost.server().reset();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            Prefs.setUsernamePassword("anna", "anna-pass");
            Prefs.setLoggedIn(true);
        }
        ActSettings a = Robolectric.buildActivity(ActSettings.class).setup().get();
        if (!demo) AppHost.bindServices();
        AppHost.waitFor(() -> !ThermostatHelper.getGroups().isEmpty() && current(a) instanceof FrgMenu);
        return a;
    }

    static Fragment current(ActSettings a) {
        return AppHost.current(a);
    }

    /** Taps the menu entry of that string and waits for its screen. */
    static <T extends Fragment> T menu(ActSettings a, int string, Class<T> screen) {
        TypedArray strings = a.getResources().obtainTypedArray(R.array.menu_strings);
        int position = -1;
        for (int i = 0; i < strings.length(); i++) if (strings.getResourceId(i, 0) == string) position = i;
        row(((FrgMenu) current(a)).list, position).performClick();
        return waitScreen(a, screen);
    }

    static <T extends Fragment> T waitScreen(ActSettings a, Class<T> screen) {
        return AppHost.waitScreen(a, screen);
    }

    static View row(RecyclerView list, int position) {
        return AppHost.row(list, position);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The stand-in's copy of one of anna's groups, null when it has none of that id. */
    static JsonObject serverGroup(int groupId) {
        for (JsonElement g : JsonParser.parseString(AppHost.server().groupsJson("anna")).getAsJsonArray()) {
            if (g.getAsJsonObject().get("GroupId").getAsInt() == groupId) return g.getAsJsonObject();
        }
        return null;
    }

    /** The stand-in's copy of one of anna's thermostats, null when it has none of that id. */
    static JsonObject serverThermostat(int id) {
        for (JsonElement g : JsonParser.parseString(AppHost.server().groupsJson("anna")).getAsJsonArray()) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("Thermostats")) {
                if (t.getAsJsonObject().get("Id").getAsInt() == id) return t.getAsJsonObject();
            }
        }
        return null;
    }
}
