package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;
import com.obdero.owd5.SignalRService;
import com.obdero.owd5.ThermostatHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import cloudstub.CloudServer;

/** The host's part for tests and the launcher: the stand-in server, the main looper, bound services. */
public final class AppHost {

    private static Application app;
    private static ServiceController<SignalRService> service;
    private static IBinder binder;

    private AppHost() {}

    /** The in-process stand-in server on localhost:8443, started once per JVM. */
    public static CloudServer server() {
        try {
            return CloudServer.start(8443);
        } catch (Exception e) {
            throw new AssertionError("stand-in server did not start", e);
        }
    }

    /** Runs the main looper (its clock going with real time) until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen shown in the activity's fragment_container. */
    public static Fragment current(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until that screen is shown with its view, and returns it. */
    public static <T extends Fragment> T waitScreen(FragmentActivity a, Class<T> screen) {
        waitFor(() -> screen.isInstance(current(a)) && current(a).getView() != null);
        return screen.cast(current(a));
    }

    /** The row at that place of the list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Robolectric records bindService but creates no service: create SignalRService once for this
     *  application when the app has bound it, and connect every bound connection to it. */
    public static void bindServices() {
        shadowOf(Looper.getMainLooper()).idle();
        Application current = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(current);
        if (app != current) {
            app = current;
            binder = null;
        }
        ComponentName name = new ComponentName(current, SignalRService.class);
        if (binder == null) {
            for (Intent intent : host.getAllStartedServices()) {
                if (name.equals(intent.getComponent())) {
                    service = Robolectric.buildService(SignalRService.class, intent).create();
                    binder = service.get().onBind(intent);
                    host.setComponentNameAndServiceForBindService(name, binder);
                    break;
                }
            }
        }
        if (binder == null) return;
        for (ServiceConnection connection : new ArrayList<>(host.getBoundServiceConnections())) {
            connection.onServiceConnected(name, binder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app goes away after a test (AppRunner): its service is destroyed as the host would, and
     *  its screens, never destroyed by Robolectric, stop hearing ThermostatHelper's (static) changes. */
    public static void destroyServices() throws ReflectiveOperationException {
        if (service != null) service.destroy();
        service = null;
        binder = null;
        app = null;
        Field callbacks = ThermostatHelper.class.getDeclaredField("CALLBACKS");
        Field lock = ThermostatHelper.class.getDeclaredField("CALLBACK_LOCK");
        callbacks.setAccessible(true);
        lock.setAccessible(true);
        synchronized (lock.get(null)) {
            ((List<?>) callbacks.get(null)).clear();
        }
    }
}
