/*
 * Drives the vacation screens of ActSettings. The online test signs in as anna, adds a vacation
 * for one chosen group and reads the result back from CloudServer's JSON. The other three tests
 * run in demo mode and check only the app's own state: one checks how the date pickers refuse
 * dates, and two write a vacation straight into ThermostatHelper's first group before the menu
 * opens, then edit it in FrgVacationChange and check the stored strings. All dates except the last
 * test's are counted from the current day, so the tests hold whenever they run; the last test sets
 * the default time zone west of UTC and restores it in finally.
 */
package com.obdero.owd5.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActSettings;

import java.util.Calendar;
import java.util.TimeZone;

import json.groups.OWDGroupContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class VacationTest {

    /**
     * Returns a Calendar at now plus that many days in the default zone. Its year, zero-based
     * month and day are the values a date picker's onDateSet receives, so they feed the listeners
     * directly.
     */
    private static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /**
     * Gives today's date in the system zone plus that many days, in ISO form. The tests append
     * "T00:00:00" to compare it with the date-time strings that the server and the groups hold.
     */
    private static String isoInDays(int days) {
        return LocalDate.now(ZoneId.systemDefault()).plusDays(days).toString();
    }

    @Test
    public void newVacationIsSetOnTheChosenGroups() {
        // open(false) resets the server and signs in as anna, so groups 1 to 3 come from the
        // server.
        ActSettings a = SettingsHost.open(false);
        FrgVacation vacation = SettingsHost.menu(a, R.string.menu_vacation, FrgVacation.class);
        vacation.getView().findViewById(R.id.vacation_add).performClick();
        FrgVacationChoice choice = SettingsHost.waitScreen(a, FrgVacationChoice.class);
        RecyclerView list = choice.getView().findViewById(R.id.list);
        // Rows follow the order of ThermostatHelper's list, not the group id, so the row of group
        // 2 is found from its index in that list.
        SettingsHost.row(list, ThermostatHelper.getGroups().indexOf(ThermostatHelper.getGroup(2))).findViewById(R.id.check).performClick();
        // Only group 2 is checked, and no date was picked, so the dates sent are the vacation
        // screen's defaults.
        choice.getView().findViewById(R.id.ok).performClick();

        // It starts today, so it runs at once (mode 4); the other groups keep theirs (group 3 its own
        // vacation in 2031).
        AppHost.waitFor(() -> SettingsHost.serverGroup(2).get("VacationEnabled").getAsBoolean()
                && SettingsHost.serverGroup(2).get("RegulationMode").getAsInt() == 4);
        // The defaults turn out to be today through tomorrow, each stored as a date at T00:00:00.
        assertEquals(isoInDays(0) + "T00:00:00", SettingsHost.serverGroup(2).get("VacationBeginDay").getAsString());
        assertEquals(isoInDays(1) + "T00:00:00", SettingsHost.serverGroup(2).get("VacationEndDay").getAsString());
        // Group 1 staying without a vacation and group 3 keeping its own show that the update
        // touched only the chosen group.
        assertFalse(SettingsHost.serverGroup(1).get("VacationEnabled").getAsBoolean());
        assertTrue(SettingsHost.serverGroup(3).get("VacationEnabled").getAsBoolean());
        FrgVacation back = SettingsHost.waitScreen(a, FrgVacation.class);
        // FrgVacation keys each vacation by the choice's from and to strings joined together.
        assertTrue(back.vacations.contains(choice.fromDate + choice.toDate));
    }

    @Test
    public void datesBeforeTodayOrTomorrowAreRefusedAndEndStaysAfterStart() {
        // In demo mode no request is made, so only the screen's fields and calendars are checked.
        ActSettings a = SettingsHost.open(true);
        FrgVacation vacation = SettingsHost.menu(a, R.string.menu_vacation, FrgVacation.class);
        // Keeps the shown texts, to prove that the refused picks below leave them unchanged.
        String start = vacation.start_date.getText().toString(), end = vacation.end_date.getText().toString();
        Calendar yesterday = inDays(-1), today = inDays(0), later = inDays(10);

        // A start of yesterday and an end of today are both refused, so neither text changes.
        vacation.startDateListener.onDateSet(null, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        vacation.endDateListener.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertEquals(start, vacation.start_date.getText().toString());
        assertEquals(end, vacation.end_date.getText().toString());

        // Moving the start ten days ahead must move the end past it. The choice then receives day
        // 10 to day 11, so the end lands one day after the new start.
        vacation.startDateListener.onDateSet(null, later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        assertTrue(vacation.endDateCalendar.after(vacation.startDateCalendar));
        // Adding passes the screen's dates to FrgVacationChoice as strings at T00:00:00.
        vacation.getView().findViewById(R.id.vacation_add).performClick();
        FrgVacationChoice choice = SettingsHost.waitScreen(a, FrgVacationChoice.class);
        assertEquals(isoInDays(10) + "T00:00:00", choice.fromDate);
        assertEquals(isoInDays(11) + "T00:00:00", choice.toDate);
    }

    @Test
    public void anExistingVacationGetsNewDates() {
        ActSettings a = SettingsHost.open(true);
        // The vacation is set on the first group before the menu opens, so FrgVacation shows it as
        // row 0.
        OWDGroupContent group = ThermostatHelper.getGroups().get(0);
        group.setVacationEnabled(true);
        group.setVacationBeginDay(isoInDays(2) + "T00:00:00");
        group.setVacationEndDay(isoInDays(4) + "T00:00:00");
        FrgVacation vacation = SettingsHost.menu(a, R.string.menu_vacation, FrgVacation.class);
        SettingsHost.row(vacation.list, 0).performClick();

        FrgVacationChange change = SettingsHost.waitScreen(a, FrgVacationChange.class);
        RecyclerView list = change.getView().findViewById(R.id.list);
        View ok = change.getView().findViewById(R.id.ok);
        // The group that has the vacation starts checked. ok stays disabled until a date is
        // changed.
        assertTrue(((CheckBox) SettingsHost.row(list, 0).findViewById(R.id.check)).isChecked());
        assertFalse(ok.isEnabled());
        Calendar end = inDays(6);
        // Moving the end from day 4 to day 6 is the change; the start stays on day 2.
        change.endDateListener.onDateSet(null, end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        ok.performClick();

        SettingsHost.waitScreen(a, FrgVacation.class);
        OWDGroupContent stored = ThermostatHelper.getGroup(group.getGroupId());
        assertTrue(stored.getVacationEnabled());
        // Only the first 10 characters, the date part, are compared, so whatever time suffix the
        // app writes does not matter.
        assertEquals(isoInDays(2), stored.getVacationBeginDay().substring(0, 10));
        assertEquals(isoInDays(6), stored.getVacationEndDay().substring(0, 10));
    }

    @Test
    public void changingAVacationWestOfUtcKeepsItsDates() {
        // The default zone is global to the JVM, so it is saved here and restored in finally for
        // the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        // In New York, UTC midnight of a day is still the evening before. Any mixing of UTC and
        // local time while these dates are read or written would therefore move them back by one
        // day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ActSettings a = SettingsHost.open(true);
            OWDGroupContent group = ThermostatHelper.getGroups().get(0);
            group.setVacationEnabled(true);
            // Fixed July dates let the shown day numbers be checked against known values.
            group.setVacationBeginDay("2031-07-04T00:00:00");
            group.setVacationEndDay("2031-07-18T00:00:00");
            FrgVacation vacation = SettingsHost.menu(a, R.string.menu_vacation, FrgVacation.class);
            SettingsHost.row(vacation.list, 0).performClick();

            FrgVacationChange change = SettingsHost.waitScreen(a, FrgVacationChange.class);
            // The shown texts begin with the day number and a dot, so "4. " and "18. " show that
            // the stored days were read without a shift.
            assertTrue(change.start_date.getText().toString().startsWith("4. "));
            assertTrue(change.end_date.getText().toString().startsWith("18. "));
            // Picking the same start again sends both dates back through the screen's conversion
            // before they are saved.
            change.startDateListener.onDateSet(null, 2031, Calendar.JULY, 4);
            change.getView().findViewById(R.id.ok).performClick();

            SettingsHost.waitScreen(a, FrgVacation.class);
            OWDGroupContent stored = ThermostatHelper.getGroup(group.getGroupId());
            // Both full strings, time included, must come back exactly as they were set.
            assertEquals("2031-07-04T00:00:00", stored.getVacationBeginDay());
            assertEquals("2031-07-18T00:00:00", stored.getVacationEndDay());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
