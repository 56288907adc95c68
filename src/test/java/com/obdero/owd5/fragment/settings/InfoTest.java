/*
 * Opens the info screen for the Bathroom thermostat in the logged-in account and checks its title,
 * serial, sensor, time zone and error text. Opening the screen must also make the stub server
 * record one flash request for that serial.
 */
package com.obdero.owd5.fragment.settings;

import static org.junit.Assert.assertEquals;

import com.obdero.owd5.R;
import com.obdero.owd5.activity.ActSettings;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class InfoTest {

    @Test
    public void showsTheThermostatsDetailsAndFlashesIt() {
        ActSettings a = SettingsHost.open(false);
        FrgInfoChoice choice = SettingsHost.menu(a, R.string.menu_info, FrgInfoChoice.class);
        // Groups by name: "Bathroom" first, its one thermostat below its title.
        SettingsHost.row(choice.list, 1).performClick();
        FrgInfoThermostat info = SettingsHost.waitScreen(a, FrgInfoThermostat.class);

        assertEquals("Bathroom", info.title.getText().toString());
        assertEquals("21004713", info.serial_number.getText().toString());
        assertEquals(a.getString(R.string.floor), info.sensor_app.getText().toString());
        // The time zone is shown as an offset from UTC.
        assertEquals("UTC+1", info.time_zone.getText().toString());
        assertEquals(a.getString(R.string.no_error), info.error.getText().toString());
        // Opening the details sends one flash request for serial 21004713, which the stub server
        // counts.
        AppHost.waitFor(() -> AppHost.server().flashes("21004713") == 1);
    }
}
