/*
 * Launches the app through its launcher intent under Robolectric against the local server, then
 * saves the last activity's screen as a PNG. Optional system properties set a stored login or demo
 * mode before launch. A loop starts each activity the app requests, binds services and advances
 * time on both the looper and the wall clock. Drawing needs native graphics mode, and the screen
 * qualifiers give it a fixed size.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obdero.owd5.Prefs;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testsupport.AppHost;
import testsupport.AppRunner;

/** Starts the app as its launcher would, with the stand-in server, and writes target/start.png.
 *  Not a test: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 *  [-Dstart.user=NAME -Dstart.password=PASS | -Dstart.demo=true] */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The server must be running before the app starts, since a stored login signs in at once.
        AppHost.server();
        Context app = RuntimeEnvironment.getApplication();
        // A login is stored only when start.user is given; the password falls back to empty.
        if (System.getProperty("start.user") != null) {
            Prefs.setUsernamePassword(System.getProperty("start.user"), System.getProperty("start.password", ""));
            Prefs.setLoggedIn(true);
        }
        if (Boolean.getBoolean("start.demo")) Prefs.setDemoMode(true);

        // The same intent the launcher would send, so the app's own first activity starts.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // follow the activities the app starts, doing the host's part, for about 8 s
        for (int i = 0; i < 80; i++) {
            // When no new activity was started this round, shown keeps the last one.
            if (intent != null) {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                shown = Robolectric.buildActivity(c, intent).setup().get();
            }
            AppHost.bindServices();
            // Advances the main looper 100 ms of clock time, then sleeps 100 ms so worker threads
            // can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Consumes one started activity per round, so a burst of starts is followed over
            // several rounds.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        // If no activity was ever started, shown is null and this throws.
        View decor = shown.getWindow().getDecorView();
        // A zero-sized decor view makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The start.png property overrides the output path.
        try (OutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: " + shown.getClass().getSimpleName() + " drawn to " + System.getProperty("start.png", "target/start.png"));
    }
}
