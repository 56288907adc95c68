package com.obdero.owd5.fragment.main;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdero.owd5.Config;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActMain;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppHost;

/** Opens ActMain (demo, or signed in to the stand-in as anna) and finds, taps and reads what the
 *  main and mode tests need. */
final class MainHost {

    static ActivityController<ActMain> open(boolean demo, Intent intent) {
        ThermostatHelper.initGroups(new ArrayList<>());
        ThermostatHelper.Assets.demoRemove();
        Config.SESSION_ID = null;
        Prefs.setDemoMode(demo);
        if (!demo) {
            try {
                AppHost.server().reset();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            Prefs.setUsernamePassword("anna", "anna-pass");
            Prefs.setLoggedIn(true);
        }
        ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class, intent).setup();
        if (!demo) AppHost.bindServices();
        AppHost.waitFor(() -> !ThermostatHelper.getGroups().isEmpty() && groups(c.get()).list.getAdapter().getItemCount() > 0);
        return c;
    }

    static ActMain open(boolean demo) {
        return open(demo, new Intent()).get();
    }

    static Fragment current(ActMain a) {
        return AppHost.current(a);
    }

    static FrgGroups groups(ActMain a) {
        return (FrgGroups) current(a);
    }

    static <T extends Fragment> T waitScreen(ActMain a, Class<T> screen) {
        return AppHost.waitScreen(a, screen);
    }

    static View row(RecyclerView list, int position) {
        return AppHost.row(list, position);
    }

    /** Opens the mode screen of the group shown at that place of the overview (0 = first). */
    static FrgModeGroup openGroup(ActMain a, int index) {
        row(groups(a).list, index * 2).findViewById(R.id.item_zone).performClick();
        return waitScreen(a, FrgModeGroup.class);
    }

    /** Drags the slider's thumb to the top of its ring (half way) and lets go. */
    static void dragSliderToTop(View slider) {
        float x = slider.getWidth() / 2f, r = slider.getWidth() / 2f - 25 * slider.getResources().getDisplayMetrics().density / 2;
        float y = slider.getHeight() / 2f - r;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            slider.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** The stand-in's copy of one of anna's groups or thermostats (key GroupId or Id). */
    static JsonObject server(String key, int id) {
        for (JsonElement g : JsonParser.parseString(AppHost.server().groupsJson("anna")).getAsJsonArray()) {
            if (key.equals("GroupId") && g.getAsJsonObject().get("GroupId").getAsInt() == id) return g.getAsJsonObject();
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("Thermostats")) {
                if (key.equals("Id") && t.getAsJsonObject().get("Id").getAsInt() == id) return t.getAsJsonObject();
            }
        }
        return null;
    }
}
