/*
 * Tests the weekly schedule editor, reached through the schedule choice list, and its copy screen.
 * Edits go to the static FrgScheduleSetup.schedule, indexed by the ViewPager's current day, and
 * enable the OK button. Leaving with unsaved edits asks first, and saving sends the whole schedule
 * to the stub server. A failed save, forced with an expired session, keeps the editor open and
 * shows an error. Layout checks cover the event rows and the temperature ring, and a copy test
 * duplicates the shown day's events into another day.
 */
package com.obdero.owd5.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.Config;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActSettings;

import json.groups.OWDEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class ScheduleTest {

    private static FrgScheduleSetup openGroup(ActSettings a, int groupId) {
        FrgScheduleChoice choice = SettingsHost.menu(a, R.string.menu_schedule, FrgScheduleChoice.class);
        // The row position is the group's index in ThermostatHelper.getGroups(), so the list is
        // assumed to keep that order.
        SettingsHost.row(choice.list, ThermostatHelper.getGroups().indexOf(ThermostatHelper.getGroup(groupId))).performClick();
        FrgScheduleSetup setup = SettingsHost.waitScreen(a, FrgScheduleSetup.class);
        // The page for the current day is created later, so the test waits for it before reading
        // its list.
        AppHost.waitFor(() -> setup.adapter.getViewAtPosition(setup.view_pager.getCurrentItem()) != null);
        return setup;
    }

    @Test
    public void leavingAnEditedWeekAsksAndSavingReachesTheServer() {
        ActSettings a = SettingsHost.open(false);
        FrgScheduleSetup setup = openGroup(a, 1);
        int day = setup.view_pager.getCurrentItem();
        // The active state of event 2 is stored first, so that the server check can look for the
        // flipped value.
        boolean before = FrgScheduleSetup.schedule.get(day).getEvents().get(2).getActive();
        assertFalse(setup.ok.isEnabled());

        RecyclerView events = setup.adapter.getViewAtPosition(day).findViewById(R.id.list);
        SettingsHost.row(events, 2).findViewById(R.id.switch_view).performClick();
        assertTrue(setup.ok.isEnabled());

        // With unsaved edits, back stays on the editor and asks; the positive button saves.
        a.onBackPressed();
        SettingsHost.idle();
        assertSame(setup, SettingsHost.current(a));
        assertTrue(SettingsHost.dialog().isShowing());
        SettingsHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server's copy of the same day and event must have the flipped Active value.
        AppHost.waitFor(() -> SettingsHost.serverGroup(1).getAsJsonObject("Schedule").getAsJsonArray("Days").get(day)
                .getAsJsonObject().getAsJsonArray("Events").get(2).getAsJsonObject().get("Active").getAsBoolean() != before);
        SettingsHost.waitScreen(a, FrgScheduleChoice.class);
    }

    @Test
    public void aFailedSaveKeepsTheWeekOpenAndSaysSo() {
        ActSettings a = SettingsHost.open(false);
        FrgScheduleSetup setup = openGroup(a, 1);
        RecyclerView events = setup.adapter.getViewAtPosition(setup.view_pager.getCurrentItem()).findViewById(R.id.list);
        SettingsHost.row(events, 2).findViewById(R.id.switch_view).performClick();
        // the server has ended the session
        Config.SESSION_ID = "expired";
        a.findViewById(R.id.done).performClick();

        // OK becomes enabled again after the failure, so the edit can be saved once more.
        AppHost.waitFor(() -> setup.ok.isEnabled());
        assertSame(setup, SettingsHost.current(a));
        assertEquals(a.getString(R.string.err_error), ((TextView) SettingsHost.dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void eventRowsAndTheTemperatureRingTakeTheListsWidth() {
        ActSettings a = SettingsHost.open(true);
        FrgScheduleSetup setup = openGroup(a, ThermostatHelper.getGroups().get(0).getGroupId());
        RecyclerView events = setup.adapter.getViewAtPosition(setup.view_pager.getCurrentItem()).findViewById(R.id.list);
        View row = SettingsHost.row(events, 0);
        assertEquals(events.getWidth(), row.getWidth());
        // Time and temperature each stay on one line, so nothing wraps in the full-width row.
        assertEquals(1, ((TextView) row.findViewById(R.id.time)).getLineCount());
        assertEquals(1, ((TextView) row.findViewById(R.id.temp)).getLineCount());

        row.findViewById(R.id.temp_container).performClick();
        // Tapping the temperature of row 0 shows the ring, which is then found at list position 1,
        // just below it.
        View slider = SettingsHost.row(events, 1).findViewById(R.id.slider);
        AppHost.waitFor(() -> slider.getWidth() > 0);
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        // The ring is at least 160 dp wide, square, and centred in the window to within one pixel.
        assertTrue(slider.getWidth() >= 160 * a.getResources().getDisplayMetrics().density);
        assertEquals(slider.getWidth(), slider.getHeight());
        assertEquals(a.getWindow().getDecorView().getWidth() / 2f, at[0] + slider.getWidth() / 2f, 1);
    }

    @Test
    public void copiesTheShownDayIntoTheChosenDays() {
        ActSettings a = SettingsHost.open(true);
        int groupId = ThermostatHelper.getGroups().get(0).getGroupId();
        FrgScheduleSetup setup = openGroup(a, groupId);
        int day = setup.view_pager.getCurrentItem();
        // The target is three days after the shown day, wrapping round the week: day 5 gives day
        // 1.
        int target = (day + 3) % 7;
        // Makes the shown day differ from the target.
        FrgScheduleSetup.schedule.get(day).getEvents().get(1).setTime(5 * 3600 + 900);

        a.findViewById(R.id.copy).performClick();
        FrgScheduleCopy copy = SettingsHost.waitScreen(a, FrgScheduleCopy.class);
        assertFalse(copy.ok.isEnabled());
        // The copy list holds days in its own order, so the row is found through copy.days.
        SettingsHost.row(copy.list, copy.days.indexOf(target)).findViewById(R.id.check).performClick();
        copy.ok.performClick();

        FrgScheduleSetup back = SettingsHost.waitScreen(a, FrgScheduleSetup.class);
        assertTrue(back.ok.isEnabled());
        for (int i = 0; i < 6; i++) {
            OWDEvent from = FrgScheduleSetup.schedule.get(day).getEvents().get(i);
            OWDEvent to = FrgScheduleSetup.schedule.get(target).getEvents().get(i);
            // The target gets new event objects with equal values, not shared ones, so that later
            // edits to one day leave the other unchanged.
            assertNotSame(from, to);
            assertEquals(from.getTime(), to.getTime());
            assertEquals(from.getActive(), to.getActive());
            assertEquals(from.getTemperature(), to.getTemperature());
        }
        // The week day group number counts from 1, one more than the day index.
        assertEquals(target + 1, FrgScheduleSetup.schedule.get(target).getWeekDayGrpNo());
    }
}
