/*
 * Gives ActStart tests a signed-out start and small view helpers. open clears ThermostatHelper's
 * groups, the demo assets, the session id and the sign-in prefs, and resets CloudServer before it
 * builds the activity, so nothing from an earlier test carries over. The other helpers wait
 * through AppHost.waitFor or read views by id.
 */
package com.obdero.owd5.fragment.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obdero.owd5.Config;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActStart;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;

/** Opens ActStart on a clean state (nobody signed in, fresh stand-in) and types into its screens. */
final class StartHost {

    static ActStart open(Intent intent) {
        ThermostatHelper.initGroups(new ArrayList<>());
        ThermostatHelper.Assets.demoRemove();
        // The session id is static and the prefs persist, so an earlier sign-in would otherwise
        // survive into this test.
        Config.SESSION_ID = null;
        Prefs.setDemoMode(false);
        Prefs.setLoggedIn(false);
        Prefs.setUsernamePassword(null, null);
        try {
            // A failed reset becomes an AssertionError, so the test fails during setup.
            AppHost.server().reset();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(ActStart.class, intent).setup().get();
    }

    static <T extends Fragment> T screen(ActStart a, Class<T> screen) {
        // The view check matters: a fragment can be in the container before its view exists, and
        // callers call findViewById right after.
        AppHost.waitFor(() -> screen.isInstance(current(a)) && current(a).getView() != null);
        return screen.cast(current(a));
    }

    private static Fragment current(ActStart a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void type(ActStart a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(ActStart a, int id) {
        View v = a.findViewById(id);
        // Returns null unless the view is VISIBLE, so a hidden error view that still holds old
        // text reads as no error.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /** Waits for the app to start that activity; returns its intent. */
    static Intent started(Class<?> activity) {
        // A one-element array lets the lambda hand back the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities polled here are dropped.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && activity.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }
}
