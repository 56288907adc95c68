/*
 * Tests FrgConnect, ActStart's screen for adding a thermostat by serial number. Two tests sign in
 * as anna against CloudServer. One checks that a known serial ends up in the group given by
 * GROUP_ID; the other checks that an unknown serial shows the serial error and keeps the activity
 * open. The third test runs in demo mode: it checks that a typed group name becomes a new group
 * holding the thermostat, and that ActMain, built from the intent the app started, shows
 * initial_setup.
 */
package com.obdero.owd5.fragment.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obdero.owd5.Config;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActMain;
import com.obdero.owd5.activity.ActStart;

import json.groups.OWDGroupContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class ConnectTest {

    /** ActStart in add mode for anna, signed in by the service it binds. */
    private static ActStart openSignedIn(Intent intent) {
        ActStart a = StartHost.open(intent);
        // StartHost.open clears sign-in prefs and the session, so anna's credentials are set only
        // after it.
        Prefs.setUsernamePassword("anna", "anna-pass");
        Prefs.setLoggedIn(true);
        AppHost.bindServices();
        // A non-null SESSION_ID shows that the bound service has signed in; only then is
        // FrgConnect awaited.
        AppHost.waitFor(() -> Config.SESSION_ID != null);
        StartHost.screen(a, FrgConnect.class);
        return a;
    }

    /**
     * Returns the name of the server's group that holds the thermostat with that serial, or null
     * if no group has it. It reads anna's groups anew on each call.
     */
    private static String serverGroupOf(String serial) {
        for (JsonElement g : JsonParser.parseString(AppHost.server().groupsJson("anna")).getAsJsonArray()) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("Thermostats")) {
                if (t.getAsJsonObject().get("SerialNumber").getAsString().equals(serial)) {
                    return g.getAsJsonObject().get("GroupName").getAsString();
                }
            }
        }
        return null;
    }

    @Test
    public void addsAThermostatBySerialIntoTheGroup() {
        // With MODE 1 and GROUP_ID the thermostat joins an existing group, so the group name field
        // is hidden. With FINISH the activity finishes once the thermostat is added, which the
        // test waits for.
        ActStart a = openSignedIn(new Intent().putExtra("MODE", 1).putExtra("GROUP_ID", 1).putExtra("FINISH", true));
        assertEquals(View.GONE, a.findViewById(R.id.group_name).getVisibility());
        StartHost.type(a, R.id.serial, "21009001");
        a.findViewById(R.id.connect).performClick();

        AppHost.waitFor(a::isFinishing);
        assertEquals("Living room", serverGroupOf("21009001"));
    }

    @Test
    public void anUnknownSerialIsRefused() {
        // No FINISH is given here, and a refused serial must leave the activity open.
        ActStart a = openSignedIn(new Intent().putExtra("MODE", 1).putExtra("GROUP_ID", 1));
        StartHost.type(a, R.id.serial, "12345678");
        a.findViewById(R.id.connect).performClick();

        // StartHost.text returns null while the error view is not visible, so this waits for the
        // error to appear.
        AppHost.waitFor(() -> StartHost.text(a, R.id.error) != null);
        assertEquals(a.getString(R.string.start_err_serial), StartHost.text(a, R.id.error));
        assertFalse(a.isFinishing());
    }

    @Test
    public void demoAddsIntoANewGroupAndTheMainScreenOffersMore() {
        // open is called only for its resets and its activity goes unused. Demo mode is set
        // afterwards, so the second ActStart starts in demo.
        StartHost.open(new Intent());
        Prefs.setDemoMode(true);
        // MODE 1 without GROUP_ID shows group_name, so the thermostat goes into a new group named
        // from that field.
        ActStart a = Robolectric.buildActivity(ActStart.class, new Intent().putExtra("MODE", 1)).setup().get();
        StartHost.screen(a, FrgConnect.class);
        StartHost.type(a, R.id.serial, "DEMO0099");
        StartHost.type(a, R.id.group_name, "Garage");
        a.findViewById(R.id.connect).performClick();

        Intent main = StartHost.started(ActMain.class);
        // The ActMain intent carries the new group's id, which is looked up in ThermostatHelper.
        OWDGroupContent garage = ThermostatHelper.getGroup(main.getIntExtra("GROUP_ID", 0));
        assertEquals("Garage", garage.getGroupName());
        assertEquals("DEMO0099", garage.getThermostats().get(0).getSerialNumber());
        ActMain m = Robolectric.buildActivity(ActMain.class, main).setup().get();
        AppHost.waitFor(() -> m.findViewById(R.id.initial_setup).getVisibility() == View.VISIBLE);
    }
}
