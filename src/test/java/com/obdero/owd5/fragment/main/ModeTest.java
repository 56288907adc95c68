/*
 * Robolectric tests for the main screen's group and thermostat mode views. Each test starts the
 * app through MainHost, either in demo mode or logged in as anna, and drives fragments by clicks,
 * slider drags or direct ThermostatHelper calls. Results are checked on the stub server's JSON,
 * read by MainHost.server with a key and an id, and on the local model kept by ThermostatHelper,
 * which server notifications replace. AppHost.waitFor polls for results that arrive
 * asynchronously.
 */
package com.obdero.owd5.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActMain;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import json.groups.OWDEvent;
import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class ModeTest {

    /**
     * Reads the text of a TextView found by id under root; it throws ClassCastException if the id
     * names a view of another kind.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sliderSetPointOnTheGroupScreenIsSentAndComesBack() {
        ActMain a = MainHost.open(false);
        // anna's "Bathroom" (group 2, manual 5..40 °C): half way is 5 + 17.5 = 22.5 °C
        FrgModeGroup screen = MainHost.openGroup(a, 0);
        // Keeps the group object from before the drag, so that a later identity check can tell
        // when a notification has swapped in a new object.
        OWDGroupContent before = ThermostatHelper.getGroup(2);
        MainHost.dragSliderToTop(screen.getView().findViewById(R.id.slider));

        // The server stores set points in hundredths of a degree, so 22.5 °C arrives as 2250 on
        // both the group and its thermostat 103.
        AppHost.waitFor(() -> MainHost.server("GroupId", 2).get("ManualModeSetpoint").getAsInt() == 2250);
        assertEquals(2250, MainHost.server("Id", 103).get("ManualModeSetpoint").getAsInt());
        // the server's notification replaces the group, and the screen shows it
        AppHost.waitFor(() -> ThermostatHelper.getGroup(2) != before);
        // After the set point change the group reports regulation mode 3, the same value FrostTest
        // expects for a group whose last primary mode was not auto.
        assertEquals(3, ThermostatHelper.getGroup(2).getRegulationMode());
        // 22.5 °C is split across two views, the whole degrees and the decimal part with its
        // point.
        assertEquals("22", text(screen.getView(), R.id.degrees_primary));
        assertEquals(".5", text(screen.getView(), R.id.degrees_secondary));
    }

    @Test
    public void comfortShowsTheCountdown() {
        ActMain a = MainHost.open(true);
        // demo "Bathroom" (group 1, auto)
        FrgModeGroup screen = MainHost.openGroup(a, 0);
        View v = screen.getView();
        v.findViewById(R.id.icon_comfort).performClick();
        // Tapping the comfort icon must first show the duration pickers; the start button is used
        // only after that.
        assertEquals(View.VISIBLE, v.findViewById(R.id.numberPickers).getVisibility());
        ((NumberPicker) v.findViewById(R.id.numberPicker)).setValue(2);
        v.findViewById(R.id.start_btn).performClick();

        // A picker value of 2 gives a two hour countdown; either 02:00:00 or any 01:59 reading
        // passes, because a second may tick before the check.
        AppHost.waitFor(() -> text(v, R.id.timer_text).startsWith("01:59:") || text(v, R.id.timer_text).equals("02:00:00"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.timer_text).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.resume_btn).getVisibility());
        // Comfort is applied to every thermostat of group 1, not only to the group record.
        for (OWDThermostat t : ThermostatHelper.getGroup(1).getThermostats()) {
            assertEquals(ThermostatHelper.RegulationMode.COMFORT, t.getRegulationMode());
        }
    }

    @Test
    public void aCountdownEndingAfterItsGroupWasRemovedLeavesTheScreen() {
        ActMain a = MainHost.open(true);
        OWDGroupContent bathroom = ThermostatHelper.getGroup(1);
        bathroom.setRegulationMode(ThermostatHelper.RegulationMode.COMFORT);
        // The comfort end is set five seconds past the time getCalendar gives for the group, so
        // the countdown expires once the clock moves ten seconds.
        bathroom.setComfortEndTime(ThermostatHelper.getDate(ThermostatHelper.getCalendar(bathroom).plusSeconds(5)));
        MainHost.openGroup(a, 0);
        // the group goes while the main thread is still busy past the countdown's end
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        ThermostatHelper.updateGroup(bathroom, ThermostatHelper.REMOVE);
        // Idling the main looper runs the expired countdown only after the group has been removed,
        // which is the case under test.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The screen must give way to the group list instead of acting on a group that no longer
        // exists.
        MainHost.waitScreen(a, FrgGroups.class);
    }

    @Test
    public void beforeTheDaysFirstActiveEventYesterdaysLastOneHolds() {
        OWDGroupContent bathroom = ThermostatHelper.Assets.demo().getGroupContents().get(0);
        // Monday 1 January 2024, 07:00: Monday's 06:00 event is off, its first active one is at 08:00
        bathroom.getSchedule().getDays().get(0).getEvents().get(0).setActive(false);
        // Day index 6 is Sunday and event index 5 its last event.
        OWDEvent sundayLast = bathroom.getSchedule().getDays().get(6).getEvents().get(5);
        // With Monday's only earlier event switched off, the lookup at 07:00 has to fall back to
        // Sunday's last event, and assertSame requires that exact object.
        assertSame(sundayLast, ThermostatHelper.getEvent(bathroom, ZonedDateTime.of(2024, 1, 1, 7, 0, 0, 0, ZoneOffset.UTC), false));
    }

    @Test
    public void theThermostatScreenChangesOneThermostatOnly() {
        ActMain a = MainHost.open(false);
        // "Living room" (group 1): its list holds Kitchen (102) and Living room (101)
        FrgModeGroup group = MainHost.openGroup(a, 2);
        // Row 0 of the Living room list is Kitchen, thermostat 102.
        MainHost.row(group.list, 0).performClick();
        FrgModeThermostat screen = MainHost.waitScreen(a, FrgModeThermostat.class);
        assertEquals("Kitchen", text(screen.getView(), R.id.name));
        screen.getView().findViewById(R.id.icon_eco).performClick();

        // Eco is sent as regulation mode 9 for Kitchen alone; thermostat 101 and group 1 keep mode
        // 1, which shows that nothing else was changed.
        AppHost.waitFor(() -> MainHost.server("Id", 102).get("RegulationMode").getAsInt() == 9);
        assertEquals(1, MainHost.server("Id", 101).get("RegulationMode").getAsInt());
        assertEquals(1, MainHost.server("GroupId", 1).get("RegulationMode").getAsInt());
    }

    @Test
    public void aReadingUpdatesTheOpenScreen() throws Exception {
        ActMain a = MainHost.open(false);
        // Waiting for anna's single server connection before opening the screen ensures that a
        // pushed reading has somewhere to arrive.
        AppHost.waitFor(() -> AppHost.server().connections("anna") == 1);
        FrgModeGroup screen = MainHost.openGroup(a, 2);
        View kitchen = MainHost.row(screen.list, 0);

        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost:8443/stub/reading").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The serial is the Kitchen thermostat's, and the temperature is in hundredths of a
            // degree: 2555 is 25.55 °C.
            out.write("{\"SerialNumber\":\"21004712\",\"RoomTemperature\":2555,\"Online\":true,\"Heating\":true}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        // 25.55 °C shows as "25" with ".5" in the row that is already on screen.
        AppHost.waitFor(() -> text(kitchen, R.id.degrees_primary).equals("25"));
        assertEquals(".5", text(kitchen, R.id.degrees_secondary));
        // The reading refreshes the open screen in place, with no reopening.
        assertTrue(screen.isResumed());
    }
}
