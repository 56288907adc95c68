/*
 * Tests the frost protection screen, where groups are checked and the OK button confirms. Checked
 * groups are switched to regulation mode 6 on the server, for the group and for its thermostats. A
 * group that was in mode 6 and is unchecked returns to its last primary mode, here 3 because that
 * mode was not auto. Both flows end back on the settings menu.
 */
package com.obdero.owd5.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActSettings;

import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class FrostTest {

    private static void toggle(FrgFrostChoice frost, OWDGroupContent group) {
        RecyclerView list = frost.getView().findViewById(R.id.list);
        // The row position equals the group's index in ThermostatHelper.getGroups(), so the list
        // has to keep that order.
        SettingsHost.row(list, ThermostatHelper.getGroups().indexOf(group)).findViewById(R.id.check).performClick();
    }

    @Test
    public void chosenGroupGoesIntoFrostProtectionOnTheServer() {
        ActSettings a = SettingsHost.open(false);
        FrgFrostChoice frost = SettingsHost.menu(a, R.string.menu_frost, FrgFrostChoice.class);
        View ok = frost.getView().findViewById(R.id.ok);
        // OK stays disabled until a checkbox has changed.
        assertFalse(ok.isEnabled());
        toggle(frost, ThermostatHelper.getGroup(2));
        assertTrue(ok.isEnabled());
        ok.performClick();

        SettingsHost.waitScreen(a, FrgMenu.class);
        // Both group 2 and its thermostat 103 must reach mode 6, so the wait covers both.
        AppHost.waitFor(() -> SettingsHost.serverGroup(2).get("RegulationMode").getAsInt() == 6
                && SettingsHost.serverThermostat(103).get("RegulationMode").getAsInt() == 6);
        // Group 1 was not checked and keeps mode 1.
        assertEquals(1, SettingsHost.serverGroup(1).get("RegulationMode").getAsInt());
    }

    @Test
    public void unchosenGroupFallsBackToItsLastPrimaryMode() {
        ActSettings a = SettingsHost.open(true);
        OWDGroupContent group = ThermostatHelper.getGroups().get(0);
        // The group starts in frost mode 6 with a last primary mode that is not auto, so toggling
        // it unchecks frost for it.
        group.setRegulationMode(6);
        group.setLastPrimaryModeIsAuto(false);
        FrgFrostChoice frost = SettingsHost.menu(a, R.string.menu_frost, FrgFrostChoice.class);
        toggle(frost, group);
        frost.getView().findViewById(R.id.ok).performClick();

        SettingsHost.waitScreen(a, FrgMenu.class);
        // The group is read again by id because the stored object may have been replaced.
        OWDGroupContent stored = ThermostatHelper.getGroup(group.getGroupId());
        assertEquals(3, stored.getRegulationMode());
        for (OWDThermostat t : stored.getThermostats()) assertEquals(3, t.getRegulationMode());
    }
}
