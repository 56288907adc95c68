/*
 * Calls DataFetcherOWD's requests directly against CloudServer, with no screens. The tests cover
 * sign-in accepted and refused, groups fetched by id, SignalRService filling ThermostatHelper, and
 * a group update read back. Each test starts with a reset server, so changes such as group 3's
 * manual setpoint do not leak into others. await turns the callback requests into blocking calls
 * by running the main looper until a listener stores the answer.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.android.volley.ResponseListener;
import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.SignalRService;
import com.obdero.owd5.ThermostatHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import json.fetch.PostOWDSignIn;
import json.fetch.PostOWDUpdateGroup;
import json.groups.OWDGroup;
import json.groups.OWDGroupContent;
import json.shared.OWDStatus;
import json.signIn.OWDSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class DataFetcherOWDTest {

    @Before
    public void freshServer() throws Exception {
        AppHost.server().reset();
    }

    /** Sends one call and waits for its answer; a failed request fails the test. */
    private static <T> T await(Consumer<ResponseListener<T>> call) {
        // An AtomicReference carries the answer out of the listener, and waitFor polls it while it
        // runs the main looper.
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(new OWDResponseListener<T>() {
            @Override public void onResponse(T response) { answer.set(response); }
            // An error fails the test at once. A null response would instead leave the wait to
            // time out after 10 s.
            @Override public void onError() { fail("request failed"); }
        });
        AppHost.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    private static OWDSignIn signIn(String password) {
        // Only the password varies between calls; the user is always anna.
        return await((ResponseListener<OWDSignIn> l) -> DataFetcherOWD.postSignIn(new PostOWDSignIn(DataFetcherOWD.APIKEY, "anna", password, DataFetcherOWD.CUSTOMERID, Config.CLIENT_VERSION), l));
    }

    private static OWDGroupContent group(String session, int groupId) {
        // Fetches every group anew with that session and picks one by id. An AssertionError names
        // the id when the group is absent.
        for (OWDGroupContent group : await((ResponseListener<OWDGroup> l) -> DataFetcherOWD.getGroups(session, l)).getGroupContents()) {
            if (group.getGroupId() == groupId) return group;
        }
        throw new AssertionError("no group " + groupId);
    }

    @Test
    public void signInAcceptedAndRefused() {
        OWDSignIn accepted = signIn("anna-pass");
        assertEquals(0, accepted.getErrorCode());
        // The session from the accepted sign-in must work for getGroups.
        assertEquals(2, group(accepted.getSessionId(), 2).getGroupId());

        OWDSignIn refused = signIn("wrong");
        // A wrong password comes back as a response with error code 2 and no session, not as a
        // failed request, because await would fail on onError.
        assertEquals(2, refused.getErrorCode());
        assertNull(refused.getSessionId());
    }

    @Test
    public void groupsLoadIntoThermostatHelper() {
        SignalRService service = Robolectric.buildService(SignalRService.class).create().get();
        service.onDestroy(); // drops a connection an earlier test left open
        // A null session and an empty group list make the service sign in and load from scratch; a
        // leftover list would meet the size check at once.
        Config.SESSION_ID = null;
        Prefs.setUsernamePassword("anna", "anna-pass");
        ThermostatHelper.initGroups(new ArrayList<OWDGroupContent>());
        // Binding makes the service sign in with the prefs' credentials, and the groups arrive
        // later, hence the wait.
        service.onBind(new Intent());
        try {
            AppHost.waitFor(() -> ThermostatHelper.getGroups().size() == 3);
            List<OWDGroupContent> groups = ThermostatHelper.getGroups();
            // ThermostatHelper keeps the server's order: Bathroom comes first and group 1 comes
            // third.
            assertEquals("Bathroom", groups.get(0).getGroupName());
            assertEquals("21004713", groups.get(0).getThermostats().get(0).getSerialNumber());
            // assertSame checks that lookups by id return the very objects held in the list.
            assertSame(groups.get(2), ThermostatHelper.getGroup(1));
            assertSame(groups.get(2).getThermostats().get(1), ThermostatHelper.getThermostat(groups.get(2).getThermostats().get(1).getId()));
        } finally {
            // The service is destroyed in finally so that its connection does not reach the next
            // test.
            service.onDestroy();
        }
    }

    @Test
    public void groupUpdateReachesServer() {
        String session = signIn("anna-pass").getSessionId();
        OWDGroupContent group = group(session, 3);
        group.setRegulationMode(ThermostatHelper.RegulationMode.MANUAL);
        group.setManualModeSetpoint(2350);
        // SetGroup wraps the changed group for the update request, and error code 0 means the
        // server accepted it.
        OWDStatus status = await((ResponseListener<OWDStatus> l) -> DataFetcherOWD.postUpdateGroup(session, new PostOWDUpdateGroup(DataFetcherOWD.APIKEY, new ThermostatHelper.SetGroup(group)), l));
        assertEquals(0, status.getErrorCode());

        OWDGroupContent back = group(session, 3);
        assertEquals(ThermostatHelper.RegulationMode.MANUAL, back.getRegulationMode());
        assertEquals(2350, back.getManualModeSetpoint());
        // The setpoint also appears on the group's second thermostat, so the update reaches the
        // group's thermostats as well as the group.
        assertEquals(2350, back.getThermostats().get(1).getManualModeSetpoint());
    }
}
