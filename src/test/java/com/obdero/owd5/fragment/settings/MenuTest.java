/*
 * Checks settings navigation: every menu entry opens its screen and back returns to the menu,
 * while back on the menu itself finishes the activity. A second test confirms that the main
 * screen's menu button starts the settings activity in demo mode.
 */
package com.obdero.owd5.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.activity.ActMain;
import com.obdero.owd5.activity.ActSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class MenuTest {

    @Test
    public void eachEntryOpensItsScreenAndBackReturns() {
        ActSettings a = SettingsHost.open(true);
        // The two arrays are parallel: the string at each index names the menu entry that opens
        // the screen class at the same index.
        int[] strings = {R.string.menu_schedule, R.string.menu_frost, R.string.menu_vacation, R.string.menu_energy,
                R.string.menu_manage_groups, R.string.menu_info, R.string.menu_profile, R.string.menu_about};
        Class<?>[] screens = {FrgScheduleChoice.class, FrgFrostChoice.class, FrgVacation.class, FrgEnergyChoice.class,
                FrgManageGroups.class, FrgInfoChoice.class, FrgProfile.class, FrgAbout.class};
        for (int i = 0; i < strings.length; i++) {
            // asSubclass turns the Class<?> into the fragment type that SettingsHost.menu needs.
            SettingsHost.menu(a, strings[i], screens[i].asSubclass(Fragment.class));
            a.findViewById(R.id.back).performClick();
            SettingsHost.waitScreen(a, FrgMenu.class);
        }
        // Back on the menu has no screen to return to, so the activity finishes.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void mainScreenMenuButtonOpensSettings() {
        // Demo mode is set before the activity is built, so it starts without a login.
        Prefs.setDemoMode(true);
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        SettingsHost.idle();
        main.findViewById(R.id.menu).performClick();
        // Robolectric records the started intent instead of launching it, so the target class is
        // read from that intent.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ActSettings.class.getName(), next.getComponent().getClassName());
    }
}
