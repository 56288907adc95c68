/*
 * Checks where ActStart leads. With nothing stored it shows the welcome fragment. With a stored
 * login it starts ActMain.
 */
package com.obdero.owd5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdero.owd5.activity.ActMain;
import com.obdero.owd5.activity.ActStart;
import com.obdero.owd5.fragment.start.FrgWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsWelcome() {
        // No server is started and nothing is stored, so the welcome screen is expected.
        ActStart start = Robolectric.buildActivity(ActStart.class).setup().get();
        AppHost.waitFor(() -> start.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FrgWelcome);
    }

    @Test
    public void storedLoginGoesToMain() {
        AppHost.server();
        Prefs.setUsernamePassword("anna", "anna-pass");
        Prefs.setLoggedIn(true);
        Robolectric.buildActivity(ActStart.class).setup();
        AppHost.waitFor(() -> {
            // peek does not consume the intent, so the check can run again on each wait round.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && ActMain.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
