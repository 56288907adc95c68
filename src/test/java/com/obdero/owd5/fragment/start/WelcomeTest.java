/*
 * Tests FrgWelcome, ActStart's sign-in screen. A valid account starts ActMain with the prefs and
 * session set, and ActMain then lists the account's groups. An account without thermostats is sent
 * on to ActStart to add one into a new group. An empty or wrong password is refused and nothing is
 * started. The demo button starts ActMain in demo mode. Robolectric only records the activities
 * the app starts, so the tests build each one themselves from its captured intent and connect
 * SignalRService by hand.
 */
package com.obdero.owd5.fragment.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdero.owd5.Config;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.activity.ActMain;
import com.obdero.owd5.activity.ActStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class WelcomeTest {

    /**
     * Opens a clean ActStart, waits for the welcome screen and taps sign in. Callers then wait on
     * whatever the app starts.
     */
    private static void signIn(String user, String password) {
        ActStart a = StartHost.open(new Intent());
        StartHost.screen(a, FrgWelcome.class);
        StartHost.type(a, R.id.username, user);
        StartHost.type(a, R.id.password, password);
        a.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void signInThroughTheStandInReachesTheGroups() {
        signIn("anna", "anna-pass");

        Intent main = StartHost.started(ActMain.class);
        assertTrue(Prefs.isLoggedIn());
        assertEquals("anna", Prefs.getUsername());
        assertNotNull(Config.SESSION_ID);
        // ActMain is built from the captured intent, and bindServices connects the service that
        // ActMain binds.
        ActMain m = Robolectric.buildActivity(ActMain.class, main).setup().get();
        AppHost.bindServices();
        RecyclerView list = m.findViewById(R.id.list);
        // anna's three groups, each a row and a bar
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void anAccountWithoutThermostatsStartsWithAddingOneIntoANewZone() {
        signIn("dana", "dana-pass");

        // With no GROUP_ID and no FINISH, the add screen makes a new group and goes on to ActMain
        // instead of finishing.
        Intent add = StartHost.started(ActStart.class);
        assertFalse(add.hasExtra("GROUP_ID") || add.hasExtra("FINISH"));
        ActStart c = Robolectric.buildActivity(ActStart.class, add).setup().get();
        AppHost.bindServices();
        StartHost.screen(c, FrgConnect.class);
        // Typing waits until the server counts one connection for dana, which shows that the bound
        // service is connected.
        AppHost.waitFor(() -> AppHost.server().connections("dana") == 1);
        StartHost.type(c, R.id.serial, "21009003");
        StartHost.type(c, R.id.group_name, "Hall");
        c.findViewById(R.id.connect).performClick();

        ActMain m = Robolectric.buildActivity(ActMain.class, StartHost.started(ActMain.class)).setup().get();
        AppHost.bindServices();
        RecyclerView list = m.findViewById(R.id.list);
        // One group gives 2 items, as three groups gave 6 in the first test.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Hall", ((TextView) AppHost.row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, m.findViewById(R.id.initial_setup).getVisibility());
        // dana's only group on the server must hold the new serial under the typed name.
        JsonObject hall = JsonParser.parseString(AppHost.server().groupsJson("dana")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Hall", hall.get("GroupName").getAsString());
        assertEquals("21009003", hall.getAsJsonArray("Thermostats").get(0).getAsJsonObject().get("SerialNumber").getAsString());
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        ActStart a = StartHost.open(new Intent());
        StartHost.screen(a, FrgWelcome.class);
        StartHost.type(a, R.id.username, "anna");
        a.findViewById(R.id.sign_in).performClick();
        // An empty password is caught on the field itself, which gets an error set before any
        // request is made.
        assertNotNull(((EditText) a.findViewById(R.id.password)).getError());

        StartHost.type(a, R.id.password, "wrong");
        a.findViewById(R.id.sign_in).performClick();
        AppHost.waitFor(() -> StartHost.text(a, R.id.error) != null);
        assertEquals(a.getString(R.string.start_err_sign_in), StartHost.text(a, R.id.error));
        // A refused sign-in stores neither a login nor a username and starts no activity.
        assertFalse(Prefs.isLoggedIn());
        assertNull(Prefs.getUsername());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void demoOpensTheMainScreen() {
        ActStart a = StartHost.open(new Intent());
        StartHost.screen(a, FrgWelcome.class);
        a.findViewById(R.id.demo).performClick();
        StartHost.started(ActMain.class);
        assertTrue(Prefs.isDemoMode());
        // Starting ActMain in demo mode also finishes ActStart.
        assertTrue(a.isFinishing());
    }
}
