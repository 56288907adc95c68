/*
 * Robolectric tests of the group overview in ActMain, opened through MainHost either in demo mode
 * or signed in as anna. The overview shows each group as a name row followed by a bar row, so
 * group n sits at positions 2n and 2n+1. Other tests cover comfort mode expiring on restart, group
 * removal versus a list handed out earlier, and the double-back exit.
 */
package com.obdero.owd5.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActMain;

import java.time.Duration;
import java.util.List;

import json.groups.OWDGroupContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class GroupsTest {

    @Test
    public void demoShowsTheGroupsFromAssets() {
        ActMain a = MainHost.open(true);
        FrgGroups groups = MainHost.groups(a);
        // demo.json: Bathroom, Kitchen, Living room, each a row and a bar
        assertEquals(6, groups.list.getAdapter().getItemCount());
        assertEquals("Bathroom", ((TextView) MainHost.row(groups.list, 0).findViewById(R.id.name)).getText().toString());
        // Position 4 is the name row of the third group.
        assertEquals("Living room", ((TextView) MainHost.row(groups.list, 4).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void expandingAGroupShowsItsThermostats() {
        ActMain a = MainHost.open(false);
        FrgGroups groups = MainHost.groups(a);
        // anna's groups by name: Bathroom, Bedrooms, Living room; expand Living room's bar
        MainHost.row(groups.list, 5).findViewById(R.id.expand_click).performClick();
        AppHost.waitFor(() -> groups.list.getAdapter().getItemCount() == 7);
        // After expanding, position 5 holds a nested grid of the group's thermostats, two in this
        // data.
        RecyclerView grid = (RecyclerView) MainHost.row(groups.list, 5);
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals("Kitchen", ((TextView) MainHost.row(grid, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("21", ((TextView) MainHost.row(grid, 1).findViewById(R.id.degrees_primary)).getText().toString());
    }

    @Test
    public void expiredComfortFallsBackOnStart() {
        // Uses the controller form so the test can drive pause, stop and restart.
        ActivityController<ActMain> c = MainHost.open(true, new Intent());
        c.pause().stop();
        OWDGroupContent kitchen = ThermostatHelper.getGroup(2);
        kitchen.setRegulationMode(ThermostatHelper.RegulationMode.COMFORT);
        kitchen.setLastPrimaryModeIsAuto(true);
        // The comfort end is set five minutes before the group's current time, so comfort has
        // already expired on restart.
        kitchen.setComfortEndTime(ThermostatHelper.getDate(ThermostatHelper.getCalendar(kitchen).minusMinutes(5)));
        c.restart().resume();
        // Because the last primary mode was auto, the expired comfort falls back to AUTO.
        assertEquals(ThermostatHelper.RegulationMode.AUTO, ThermostatHelper.getGroup(2).getRegulationMode());
    }

    @Test
    public void aRemovedGroupIsGoneAndAListHandedOutEarlierStaysAsItWas() {
        MainHost.open(true);
        List<OWDGroupContent> shown = ThermostatHelper.getGroups();
        // Removes group 2 from the helper's groups.
        ThermostatHelper.updateGroup(ThermostatHelper.getGroup(2), ThermostatHelper.REMOVE);
        assertNull(ThermostatHelper.getGroup(2));
        // The list taken before the removal still holds all three groups, so removal does not
        // change a list already returned.
        assertEquals(3, shown.size());
    }

    @Test
    public void secondBackWhileToastShowsExits() {
        ActMain a = MainHost.open(true);
        // The first press only shows the exit toast.
        a.onBackPressed();
        // the toast has gone: this press only shows it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.onBackPressed();
        // The toast had expired, so the second press showed it again instead of exiting.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // A press while the toast is still showing finishes the activity.
        assertTrue(a.isFinishing());
    }
}
