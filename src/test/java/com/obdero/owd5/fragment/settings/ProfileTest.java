/*
 * Tests the profile screen: the temperature unit switch, logging out, and how a demo restarts
 * after logging out. The degrees helper leaves for the group management screen, reads the first
 * thermostat's degrees as "whole|decimal" and returns to the menu, so it can be called between
 * profile visits. Logging out must clear the stored user and groups and start the welcome activity
 * on a cleared task.
 */
package com.obdero.owd5.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActSettings;
import com.obdero.owd5.activity.ActStart;

import json.groups.OWDGroup;
import json.groups.OWDThermostat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class ProfileTest {

    /** The degrees FrgManageGroups shows for its first thermostat, whole and decimal part. */
    private static String degrees(ActSettings a) {
        FrgManageGroups manage = SettingsHost.menu(a, R.string.menu_manage_groups, FrgManageGroups.class);
        int position = 0;
        while (!(manage.listArray.get(position) instanceof OWDThermostat)) position++;
        android.view.View cell = SettingsHost.row(manage.list, position);
        // The "|" keeps the whole and decimal parts apart, so an empty decimal part stays visible.
        String shown = ((TextView) cell.findViewById(R.id.degrees_primary)).getText() + "|"
                + ((TextView) cell.findViewById(R.id.degrees_secondary)).getText();
        // Returning to the menu lets the next SettingsHost.menu call find the menu entries.
        a.onBackPressed();
        SettingsHost.waitScreen(a, FrgMenu.class);
        return shown;
    }

    @Test
    public void fahrenheitSwitchChangesTheShownDegrees() {
        ActSettings a = SettingsHost.open(true);
        String celsius = degrees(a);
        FrgProfile profile = SettingsHost.menu(a, R.string.menu_profile, FrgProfile.class);
        profile.fahrenheit.performClick();
        assertTrue(Prefs.isFahrenheit());
        assertTrue(profile.fahrenheit.isActivated());
        a.onBackPressed();
        SettingsHost.waitScreen(a, FrgMenu.class);

        String fahrenheit = degrees(a);
        assertNotEquals(celsius, fahrenheit);
        // Fahrenheit is shown without a decimal part, so the combined string ends at the
        // separator.
        assertTrue(fahrenheit.endsWith("|"));
        profile = SettingsHost.menu(a, R.string.menu_profile, FrgProfile.class);
        // Switching back to Celsius clears the Fahrenheit preference.
        profile.celsius.performClick();
        assertFalse(Prefs.isFahrenheit());
    }

    @Test
    public void logOutClearsTheLoginAndOpensTheWelcomeScreen() {
        ActSettings a = SettingsHost.open(false);
        FrgProfile profile = SettingsHost.menu(a, R.string.menu_profile, FrgProfile.class);
        // The logged-in account is anna.
        assertEquals("anna", profile.user_name.getText().toString());
        profile.getView().findViewById(R.id.logout).performClick();

        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(ActStart.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("LOGOUT"));
        // The welcome screen replaces the whole task, so back cannot return to the settings.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(null, Prefs.getUsername());
        // The login is removed, and so are the groups loaded for it.
        assertTrue(ThermostatHelper.getGroups().isEmpty());
    }

    @Test
    public void theNextDemoAfterLoggingOutStartsFromTheAsset() {
        ActSettings a = SettingsHost.open(true);
        String name = ThermostatHelper.getGroups().get(0).getGroupName();
        // The first group's name is changed and saved as demo data, to find out whether the next
        // demo reuses it.
        ThermostatHelper.getGroups().get(0).setGroupName("Changed");
        // kept as the activity keeps demo changes when it stops
        OWDGroup kept = new OWDGroup();
        kept.setGroupContents(ThermostatHelper.getGroups());
        ThermostatHelper.Assets.demoSave(kept);
        FrgProfile profile = SettingsHost.menu(a, R.string.menu_profile, FrgProfile.class);
        profile.getView().findViewById(R.id.logout).performClick();

        // The welcome activity is built from the intent that logout started.
        ActStart start = Robolectric.buildActivity(ActStart.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        SettingsHost.idle();
        start.findViewById(R.id.demo).performClick();
        assertTrue(Prefs.isDemoMode());
        // The original name is back, so the next demo began from the asset and not from the saved
        // changes.
        assertEquals(name, ThermostatHelper.getGroups().get(0).getGroupName());
    }
}
