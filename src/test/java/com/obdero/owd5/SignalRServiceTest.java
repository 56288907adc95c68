/*
 * Checks the live notification service against the local server. Each test binds SignalRService
 * after storing a login, then waits for the server or the app's state to reach the expected value.
 * Between tests the server is reset and the session id cleared, and tearDown destroys the bound
 * service.
 */
package com.obdero.owd5;

import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import cloudstub.CloudServer;
import testsupport.AppHost;
import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class SignalRServiceTest {
    private static final String HOST = "https://localhost:8443";
    private CloudServer server;
    private ServiceController<SignalRService> service;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        server.reset();
        // Cleared so every test signs in afresh, not with a session from an earlier test.
        Config.SESSION_ID = null;
    }

    @After
    public void tearDown() {
        // Only tests that bound the service have one to destroy.
        if (service != null) service.destroy();
    }

    private void bindAs(String user, String password) {
        Prefs.setUsernamePassword(user, password);
        Prefs.setLoggedIn(true);
        // create then bind runs the service's start path, which uses the login just stored.
        service = Robolectric.buildService(SignalRService.class).create().bind();
    }

    /** Signs in and binds the live connection, as the app does after its start. */
    private void connectAnna() {
        bindAs("anna", "anna-pass");
        // Waits until the server counts exactly one live connection for anna before anything is
        // posted.
        AppHost.waitFor(() -> server.connections("anna") == 1);
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the reply body; a non-2xx status makes getInputStream throw, failing the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void changeByAnotherClientReachesThermostatHelper() throws Exception {
        connectAnna();
        String signIn = post("/api/signin", "{\"APIKEY\":\"owd5-stand-in-key\",\"UserName\":\"anna\",\"Password\":\"anna-pass\"}");
        // The whole body is replaced by the captured id. If SessionId is missing, the body comes
        // back unchanged.
        String session = signIn.replaceAll(".*\"SessionId\":\"([^\"]+)\".*", "$1");
        // A rename by a second client; the app learns of it only through the hub connection.
        post("/api/group/rename?sessionid=" + session, "{\"APIKEY\":\"owd5-stand-in-key\",\"GroupId\":1,\"GroupName\":\"Lounge\"}");
        // Both checks are needed: the group itself and the group name carried by its thermostat
        // 101 must be updated.
        AppHost.waitFor(() -> "Lounge".equals(ThermostatHelper.getGroup(1).getGroupName())
                && "Lounge".equals(ThermostatHelper.getThermostat(101).getGroupName()));
    }

    @Test
    public void readingShowsAsTemperature() throws Exception {
        connectAnna();
        post("/stub/reading", "{\"SerialNumber\":\"21004714\",\"RoomTemperature\":2345,\"FloorTemperature\":2010,\"Online\":true,\"Heating\":true}");
        // The reading is addressed by serial number, and the server's data links this serial to
        // thermostat id 104. The value 2345 must arrive unchanged.
        AppHost.waitFor(() -> ThermostatHelper.getTemperature(ThermostatHelper.getThermostat(104)) == 2345);
    }

    @Test
    public void refusedSignInClearsLogin() {
        // The wrong password makes the sign-in fail, which should clear the stored login and the
        // session id.
        bindAs("anna", "wrong");
        AppHost.waitFor(() -> !Prefs.isLoggedIn());
        assertNull(Prefs.getUsername());
        assertNull(Config.SESSION_ID);
    }
}
