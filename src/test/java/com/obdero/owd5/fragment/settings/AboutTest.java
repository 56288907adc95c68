/*
 * Opens the About screen from the demo settings menu and checks that it shows the app version and
 * the licence text, and that the privacy control switches that text to the privacy text.
 */
package com.obdero.owd5.fragment.settings;

import static org.junit.Assert.assertTrue;

import com.obdero.owd5.BuildConfig;
import com.obdero.owd5.R;
import com.obdero.owd5.activity.ActSettings;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class AboutTest {

    @Test
    public void showsVersionEulaAndPrivacyTexts() {
        ActSettings a = SettingsHost.open(true);
        FrgAbout about = SettingsHost.menu(a, R.string.menu_about, FrgAbout.class);
        assertTrue(about.version.getText().toString().contains(BuildConfig.VERSION_NAME));
        assertTrue(about.text.getText().toString().contains("End user licence agreement"));
        // The privacy control replaces the contents of the same text view, so the second check
        // reads about.text again.
        about.privacy.performClick();
        assertTrue(about.text.getText().toString().contains("Logging out removes the stored login"));
    }
}
