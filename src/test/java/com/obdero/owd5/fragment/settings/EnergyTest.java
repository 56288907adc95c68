/*
 * Tests the energy statistics screen, reached from the settings menu through the energy choice
 * list, in both logged-in and demo modes. A helper taps a period button, then waits until the
 * expected number of bars has loaded and the no-data view is gone. The week view needs no tap;
 * month shows 35 bars and year 12.
 */
package com.obdero.owd5.fragment.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActSettings;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class EnergyTest {

    private static FrgEnergyStatistics open(ActSettings a, int position) {
        FrgEnergyChoice choice = SettingsHost.menu(a, R.string.menu_energy, FrgEnergyChoice.class);
        // Position 1 of the choice list opens statistics for the thermostat placed there.
        SettingsHost.row(choice.list, position).performClick();
        return SettingsHost.waitScreen(a, FrgEnergyStatistics.class);
    }

    /** Shows the view and waits for its bars; returns the top axis label. */
    private static String show(FrgEnergyStatistics s, int button, int bars) {
        if (button != 0) s.getView().findViewById(button).performClick();
        // Both conditions are needed: the bar count alone could match before the no-data view is
        // hidden.
        AppHost.waitFor(() -> s.usageList.size() == bars && s.no_data.getVisibility() == View.GONE);
        return s.left_texts[5].getText().toString();
    }

    @Test
    public void weekMonthAndYearFromTheServer() {
        ActSettings a = SettingsHost.open(false);
        FrgEnergyStatistics s = open(a, 1);
        // The screen's serial must be that of the first thermostat of the first group.
        assertEquals(ThermostatHelper.getGroups().get(0).getThermostats().get(0).getSerialNumber(), s.serial);
        // Button 0 means no tap, because the screen opens on the week view with 7 bars.
        show(s, 0, 7);
        show(s, R.id.month, 35);
        show(s, R.id.year, 12);
    }

    @Test
    public void weekMonthAndYearFromTheDemoAssets() {
        ActSettings a = SettingsHost.open(true);
        FrgEnergyStatistics s = open(a, 1);
        // Week peak 4.1 kWh: in watts, axis up to 4500. Year peak 140.2 kWh: axis up to 150.
        assertEquals("4500", show(s, 0, 7));
        show(s, R.id.month, 35);
        assertEquals("150", show(s, R.id.year, 12));
        // The unit label reads kWh after the year view is shown, even though the week axis was
        // scaled in watts.
        assertEquals(a.getString(R.string.kwh), s.watt.getText().toString());
    }
}
