/*
 * Tests the group management screen: renaming thermostats and groups through a dialog, dragging
 * thermostats into other or new groups, and dragging onto the trash bar to delete. Drags call the
 * screen's own ItemTouchHelper callback in the order the helper would: select, optional move,
 * optional draw-over at the trash bar, release, then an idle step so that posted work runs.
 * Entries are located by type and id because their positions change after each edit. One test
 * instead feeds raw touch events to check the long press drag and its scale animation.
 */
package com.obdero.owd5.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActSettings;

import java.lang.reflect.Field;

import json.groups.OWDBase;
import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testsupport.AppHost;
import testsupport.AppRunner;

/** Drags go through the screen's own ItemTouchHelper callback, as the helper calls it. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ManageGroupsTest {

    private FrgManageGroups open(ActSettings a) {
        FrgManageGroups m = SettingsHost.menu(a, R.string.menu_manage_groups, FrgManageGroups.class);
        // The tall screen qualifier lets every row be laid out; waiting for the last holder
        // ensures that positions near the end can be found.
        AppHost.waitFor(() -> m.list.findViewHolderForAdapterPosition(m.listArray.size() - 1) != null);
        return m;
    }

    /** Position of a thermostat (by id) or of a group's header or add entry. */
    private static int find(FrgManageGroups m, Class<?> kind, int id) {
        // The search starts at index 2, so the first two entries never match.
        for (int i = 2; i < m.listArray.size(); i++) {
            OWDBase o = m.listArray.get(i);
            // Thermostats are matched by their own id and every other entry by group id; kind
            // separates a group header from that group's add entry, which share one group id.
            if (kind.isInstance(o) && (o instanceof OWDThermostat ? ((OWDThermostat) o).getId() : o.getGroupId()) == id) return i;
        }
        // A missing entry fails the test here rather than returning a position that would be
        // wrong.
        throw new AssertionError("not listed");
    }

    /** Drags the entry at from onto the entry at to (-1: none) or onto the trash bar, and lets go. */
    private static void drag(FrgManageGroups m, int from, int to, boolean trash) throws Exception {
        // ItemTouchHelper keeps its callback in a private field, read here by reflection so that
        // the screen's callback can be called directly.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) f.get(m.dragHelper);
        RecyclerView.ViewHolder vh = m.list.findViewHolderForAdapterPosition(from);
        callback.onSelectedChanged(vh, ItemTouchHelper.ACTION_STATE_DRAG);
        if (to >= 0) callback.onMove(m.list, vh, m.list.findViewHolderForAdapterPosition(to));
        if (trash) {
            // A vertical offset of the whole list height moves the dragged item down to the bottom
            // of the list, where the trash bar is checked for.
            Canvas c = new Canvas(Bitmap.createBitmap(m.list.getWidth(), m.list.getHeight(), Bitmap.Config.ARGB_8888));
            callback.onChildDrawOver(c, m.list, vh, 0, m.list.getHeight(), ItemTouchHelper.ACTION_STATE_DRAG, true);
        }
        // Clearing the selection is the drop, and the screen acts on the drop only then.
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        SettingsHost.idle();
    }

    private static void rename(FrgManageGroups m, int position, String name) {
        ((View.OnClickListener) m.list.findViewHolderForAdapterPosition(position)).onClick(null);
        SettingsHost.editText(SettingsHost.dialog().getWindow().getDecorView()).setText(name);
        SettingsHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsHost.idle();
    }

    @Test
    public void renameRefusesInvalidNames() {
        ActSettings a = SettingsHost.open(false);
        FrgManageGroups m = open(a);
        // A blank name and the 17-character "Seventeen letters" are both refused, so the stored
        // name remains unchanged.
        rename(m, find(m, OWDThermostat.class, 101), "   ");
        rename(m, find(m, OWDThermostat.class, 101), "Seventeen letters");
        assertEquals("Living room", ThermostatHelper.getThermostat(101).getThermostatName());
        rename(m, find(m, OWDThermostat.class, 101), "Study");
        rename(m, find(m, OWDGroupContent.class, 2), "Bath and sauna");
        AppHost.waitFor(() -> SettingsHost.serverThermostat(101).get("ThermostatName").getAsString().equals("Study")
                && SettingsHost.serverGroup(2).get("GroupName").getAsString().equals("Bath and sauna"));
        // Renaming group 2 must leave group 1's name as it was.
        assertEquals("Living room", SettingsHost.serverGroup(1).get("GroupName").getAsString());
    }

    @Test
    public void moveToAnotherGroupAndToANewZone() throws Exception {
        ActSettings a = SettingsHost.open(false);
        FrgManageGroups m = open(a);
        // Dropping Kitchen on group 3's add entry moves it into that group.
        drag(m, find(m, OWDThermostat.class, 102), find(m, FrgManageGroups.AddItem.class, 3), false);
        // Kitchen (own mode 3) takes Bedrooms' schedule mode on the server too.
        AppHost.waitFor(() -> SettingsHost.serverThermostat(102).get("GroupId").getAsInt() == 3
                && SettingsHost.serverThermostat(102).get("RegulationMode").getAsInt() == 1);

        // The next drag must wait until the first one has finished and the local model shows the
        // move; otherwise positions would be out of date.
        AppHost.waitFor(() -> !m.dragging && ThermostatHelper.getThermostat(102).getGroupId() == 3);
        // Dropping onto position 1 asks for the name of a new group, which the dialog then
        // receives.
        drag(m, find(m, OWDThermostat.class, 103), 1, false);
        SettingsHost.editText(SettingsHost.dialog().getWindow().getDecorView()).setText("Sauna");
        SettingsHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new group's id is not known in advance, so it is read from thermostat 103's GroupId
        // on the server.
        AppHost.waitFor(() -> {
            JsonObject t = SettingsHost.serverThermostat(103);
            return SettingsHost.serverGroup(t.get("GroupId").getAsInt()).get("GroupName").getAsString().equals("Sauna");
        });
    }

    @Test
    public void holdingAGroupWithAShakyFingerDragsItAndLettingGoOffTheBarShrinksIt() {
        ActSettings a = SettingsHost.open(true);
        FrgManageGroups m = open(a);
        View header = m.list.findViewHolderForAdapterPosition(find(m, OWDGroupContent.class, 1)).itemView;
        // Touch coordinates are the centre of the group header.
        float x = header.getLeft() + header.getWidth() / 2f, y = header.getTop() + header.getHeight() / 2f;
        m.list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // a shake by half the drag distance keeps the press, and holding it starts the drag
        m.list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + m.DRAG_PIXELS / 2f, y, 0));
        AppHost.waitFor(() -> m.dragging && header.getScaleX() > 1.1f);
        // let go where it is, away from the trash bar
        m.list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        m.list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.waitFor(() -> !m.dragging && header.getScaleX() == 1f);
    }

    @Test
    public void deleteAThermostatButNotAGroupHoldingThermostats() throws Exception {
        ActSettings a = SettingsHost.open(false);
        FrgManageGroups m = open(a);
        // Group 1 still holds thermostats, so dropping it on the trash shows the refusal message
        // rather than deleting it.
        drag(m, find(m, OWDGroupContent.class, 1), -1, true);
        String message = ((TextView) SettingsHost.dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.startsWith(a.getString(R.string.delete_zone_unable1)));
        SettingsHost.dialog().dismiss();

        drag(m, find(m, OWDThermostat.class, 101), -1, true);
        // For a thermostat, the negative button confirms the delete, as the server removal shows.
        SettingsHost.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> SettingsHost.serverThermostat(101) == null);
        // The group keeps existing after its thermostat is deleted, both on the server and, for
        // thermostat 101, no longer locally.
        assertNotNull(SettingsHost.serverGroup(1));
        assertEquals(null, ThermostatHelper.getThermostat(101));
    }
}
