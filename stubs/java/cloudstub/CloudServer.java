/*
 * Stand-in for the cloud service the app talks to (written for this project, not the real service):
 * the REST calls and the server-sent-events notification hub described in the project's API notes,
 * over HTTPS on localhost, on in-memory state loaded from stubs/cloud-data.json at every start or reset.
 * Runs in-process (tests, the launcher) or alone: java -cp <classes>:<gson> cloudstub.CloudServer [port]
 */
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {
    /** The OWDBase settings a group shares with its thermostats. */
    static final String[] SETTINGS = {"GroupName", "RegulationMode", "LastPrimaryModeIsAuto", "ComfortSetpoint",
            "ComfortEndTime", "ManualModeSetpoint", "BoostEndTime", "VacationEnabled", "VacationBeginDay",
            "VacationEndDay", "VacationTemperature", "FrostProtectionTemperature", "Schedule"};
    static final Set<String> VACATION = Set.of("VacationEnabled", "VacationBeginDay", "VacationEndDay");
    static final int INSERT = 1, UPDATE = 2, REMOVE = 3;

    private static CloudServer running;
    private final HttpsServer server;
    private JsonObject data;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, Hub> hubs = new HashMap<>();
    private final Map<String, Integer> flashes = new HashMap<>();
    private int nextId;

    /** One hub connection: the account it is bound to (after its first send) and its open event stream. */
    static class Hub {
        JsonObject account;
        HttpExchange stream;
    }

    private CloudServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts the server, or returns the one this JVM already runs on that port. */
    public static synchronized CloudServer start(int port) throws Exception {
        if (running != null && running.server.getAddress().getPort() == port) return running;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("cloudstub.keystore", "target/stub-keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloudstub");
            t.setDaemon(true);
            return t;
        }));
        CloudServer cloud = new CloudServer(https);
        cloud.reset();
        https.createContext("/", cloud::handle);
        https.start();
        return running = cloud;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        start(port);
        System.out.println("cloudstub listening on https://localhost:" + port);
        Thread.currentThread().join();
    }

    public void stop() {
        synchronized (CloudServer.class) {
            if (running == this) running = null;
        }
        synchronized (this) {
            closeHubs();
        }
        server.stop(0);
    }

    /** Forgets sessions and hub connections and loads the data file again. */
    public synchronized void reset() throws IOException {
        closeHubs();
        sessions.clear();
        flashes.clear();
        data = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("cloudstub.data", "stubs/cloud-data.json")))).getAsJsonObject();
        nextId = 1;
        resolveSchedule(data.getAsJsonObject("NewGroup"));
        for (JsonElement account : data.getAsJsonArray("Accounts")) {
            for (JsonElement g : account.getAsJsonObject().getAsJsonArray("Groups")) {
                JsonObject group = g.getAsJsonObject();
                resolveSchedule(group);
                nextId = Math.max(nextId, group.get("GroupId").getAsInt() + 1);
                for (JsonElement t : group.getAsJsonArray("Thermostats")) {
                    JsonObject thermostat = t.getAsJsonObject();
                    resolveSchedule(thermostat);
                    thermostat.add("GroupId", group.get("GroupId"));
                    for (String key : SETTINGS) {
                        if (!thermostat.has(key)) thermostat.add(key, group.get(key).deepCopy());
                    }
                    nextId = Math.max(nextId, thermostat.get("Id").getAsInt() + 1);
                }
            }
        }
    }

    /** How many hub connections are bound to the account of this user name. */
    public synchronized int connections(String userName) {
        int n = 0;
        for (Hub hub : hubs.values()) {
            if (hub.account != null && hub.stream != null && userName.equals(hub.account.get("UserName").getAsString())) n++;
        }
        return n;
    }

    /** That account's groups as JSON text (for tests: a String crosses the test's class loaders). */
    public synchronized String groupsJson(String userName) {
        for (JsonElement a : data.getAsJsonArray("Accounts")) {
            if (a.getAsJsonObject().get("UserName").getAsString().equals(userName)) return a.getAsJsonObject().get("Groups").toString();
        }
        return null;
    }

    /** How many flash requests named this serial since the last reset. */
    public synchronized int flashes(String serialNumber) {
        return flashes.getOrDefault(serialNumber, 0);
    }

    /** The data file names a schedule by its key in "Schedules". */
    private void resolveSchedule(JsonObject item) {
        JsonElement schedule = item.get("Schedule");
        if (schedule != null && schedule.isJsonPrimitive()) {
            item.add("Schedule", data.getAsJsonObject("Schedules").get(schedule.getAsString()).deepCopy());
        }
    }

    private void closeHubs() {
        for (Hub hub : hubs.values()) {
            if (hub.stream != null) hub.stream.close();
        }
        hubs.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/ocd5notification/")) {
                hub(ex, path.substring("/ocd5notification/".length()), query, body);
                return;
            }
            // Values come from the JSON (or form) body, and from the query string (DELETE sends no body).
            JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            query.putAll(form(in.size() == 0 ? body : ""));
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (!in.has(e.getKey())) in.addProperty(e.getKey(), e.getValue());
            }
            JsonObject out;
            synchronized (this) {
                out = path.equals("/stub/reading") ? reading(in) : api(ex.getRequestMethod() + " " + path, in, query.get("sessionid"));
            }
            reply(ex, out == null ? 404 : 200, out == null ? "{}" : out.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 400, "{}");
        }
    }

    private JsonObject api(String call, JsonObject in, String sessionId) {
        String key = in.has("APIKEY") ? in.get("APIKEY").getAsString() : null;
        if (key == null ? !call.startsWith("GET ") : !key.equals(data.get("ApiKey").getAsString())) return status(1);
        if (call.equals("POST /api/signin")) {
            for (JsonElement a : data.getAsJsonArray("Accounts")) {
                JsonObject account = a.getAsJsonObject();
                if (account.get("UserName").getAsString().equals(string(in, "UserName"))
                        && account.get("Password").getAsString().equals(string(in, "Password"))) {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, account);
                    JsonObject out = status(0);
                    out.addProperty("SessionId", session);
                    return out;
                }
            }
            return status(2);
        }
        JsonObject account = sessionId == null ? null : sessions.get(sessionId);
        if (account == null) return status(1);
        JsonArray groups = account.getAsJsonArray("Groups");
        JsonObject message = message();
        JsonObject thermostat = thermostat(account, string(in, "SerialNumber"));
        switch (call) {
            case "GET /api/groups": {
                JsonObject out = status(0);
                out.add("GroupContents", groups.deepCopy());
                return out;
            }
            case "POST /api/group/update": {
                JsonObject set = in.getAsJsonObject("SetGroup");
                JsonObject group = group(account, set.get("GroupId").getAsInt());
                if (group == null) return status(3);
                Set<String> excluded = new HashSet<>();
                if (set.has("ExcludeThermostat") && set.get("ExcludeThermostat").isJsonArray()) {
                    for (JsonElement s : set.getAsJsonArray("ExcludeThermostat")) excluded.add(s.getAsString());
                }
                boolean keepVacation = set.has("ExcludeVacationData") && set.get("ExcludeVacationData").getAsBoolean();
                for (String k : List.of("GroupId", "ExcludeThermostat", "ExcludeVacationData")) set.remove(k);
                if (keepVacation) VACATION.forEach(set::remove);
                copy(set, group);
                for (JsonElement t : group.getAsJsonArray("Thermostats")) {
                    if (!excluded.contains(t.getAsJsonObject().get("SerialNumber").getAsString())) {
                        copy(set, t.getAsJsonObject());
                        add(message, "Thermostats", t.getAsJsonObject(), UPDATE);
                    }
                }
                add(message, "Groups", group, UPDATE);
                break;
            }
            case "POST /api/group/rename": {
                JsonObject group = group(account, in.get("GroupId").getAsInt());
                if (group == null) return status(3);
                for (JsonElement t : group.getAsJsonArray("Thermostats")) {
                    t.getAsJsonObject().add("GroupName", in.get("GroupName"));
                    add(message, "Thermostats", t.getAsJsonObject(), UPDATE);
                }
                group.add("GroupName", in.get("GroupName"));
                add(message, "Groups", group, UPDATE);
                break;
            }
            case "DELETE /api/group": {
                JsonObject group = group(account, in.get("GroupId").getAsInt());
                if (group == null) return status(3);
                if (group.getAsJsonArray("Thermostats").size() > 0) return status(4);
                groups.remove(group);
                add(message, "Groups", group, REMOVE);
                break;
            }
            case "POST /api/thermostat/update":
                if (thermostat == null) return status(3);
                copy(in.getAsJsonObject("SetThermostat"), thermostat);
                add(message, "Thermostats", thermostat, UPDATE);
                break;
            case "POST /api/thermostat/regroup": {
                JsonObject group = group(account, in.get("GroupId").getAsInt());
                if (group == null || !regroup(account, thermostat, string(in, "SerialNumber"), group, message)) return status(3);
                break;
            }
            case "POST /api/thermostat/createregroup": {
                String serial = string(in, "SerialNumber");
                if (thermostat == null && unclaimed(serial) == null) return status(3);
                JsonObject group = new JsonObject();
                group.addProperty("GroupId", nextId++);
                for (String k : SETTINGS) {
                    group.add(k, (thermostat != null ? thermostat : data.getAsJsonObject("NewGroup")).get(k).deepCopy());
                }
                group.add("GroupName", in.get("GroupName"));
                group.add("Thermostats", new JsonArray());
                groups.add(group);
                // The new group goes out first, in its own message, so the moved thermostat finds it.
                add(message, "Groups", group, INSERT);
                JsonObject second = message();
                regroup(account, thermostat, serial, group, second);
                push(account, message, second);
                return status(0);
            }
            case "DELETE /api/thermostat":
                if (thermostat == null) return status(3);
                group(account, thermostat.get("GroupId").getAsInt()).getAsJsonArray("Thermostats").remove(thermostat);
                // A removed thermostat is unclaimed again.
                JsonObject device = thermostat.deepCopy();
                device.remove("Id");
                data.getAsJsonArray("Unclaimed").add(device);
                add(message, "Thermostats", thermostat, REMOVE);
                break;
            case "POST /api/thermostat/flash":
                if (thermostat == null) return status(3);
                flashes.merge(string(in, "SerialNumber"), 1, Integer::sum);
                return status(0);
            case "POST /api/energy":
                return thermostat == null ? status(3) : energy(thermostat.get("SerialNumber").getAsString(), in);
            default:
                return null;
        }
        push(account, message);
        return status(0);
    }

    /** Moves a thermostat of the account to the group, or claims an unclaimed one into it. */
    private boolean regroup(JsonObject account, JsonObject thermostat, String serial, JsonObject group, JsonObject message) {
        int action = UPDATE;
        if (thermostat != null) {
            group(account, thermostat.get("GroupId").getAsInt()).getAsJsonArray("Thermostats").remove(thermostat);
        } else {
            JsonObject device = unclaimed(serial);
            if (device == null) return false;
            data.getAsJsonArray("Unclaimed").remove(device);
            thermostat = device.deepCopy();
            thermostat.addProperty("Id", nextId++);
            for (String k : SETTINGS) thermostat.add(k, group.get(k).deepCopy());
            action = INSERT;
        }
        thermostat.add("GroupId", group.get("GroupId"));
        thermostat.add("GroupName", group.get("GroupName"));
        group.getAsJsonArray("Thermostats").add(thermostat);
        add(message, "Thermostats", thermostat, action);
        return true;
    }

    /** View 2: 1 + History weeks of 7 days back from the day before DateTime. View 4: 12 months from DateTime's, latest first. */
    private JsonObject energy(String serial, JsonObject in) {
        LocalDate date = LocalDateTime.parse(string(in, "DateTime")).toLocalDate();
        int history = in.has("History") ? in.get("History").getAsInt() : 0;
        JsonArray uses = new JsonArray();
        if (in.get("ViewType").getAsInt() == 2) {
            for (int week = 0; week <= history; week++) {
                JsonArray usage = new JsonArray();
                for (int day = 0; day < 7; day++) {
                    usage.add(usage(kwh(serial, date.minusDays(1 + week * 7 + day))));
                }
                JsonObject use = new JsonObject();
                use.add("Usage", usage);
                uses.add(use);
            }
        } else if (in.get("ViewType").getAsInt() == 4) {
            JsonArray usage = new JsonArray();
            for (int m = 11; m >= 0; m--) {
                YearMonth month = YearMonth.from(date).plusMonths(m);
                double sum = 0;
                for (int d = 1; d <= month.lengthOfMonth(); d++) sum += kwh(serial, month.atDay(d));
                usage.add(usage(Math.round(sum * 100) / 100.0));
            }
            JsonObject use = new JsonObject();
            use.add("Usage", usage);
            uses.add(use);
        } else {
            return status(5);
        }
        JsonObject out = status(0);
        out.addProperty("MondayIsFirstDay", true);
        out.add("EnergyUsage", uses);
        return out;
    }

    /** A day's use: more in winter, and a part that follows from the serial and the date alone. */
    static double kwh(String serial, LocalDate day) {
        double season = 1 + Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.0);
        int spread = ((serial + day).hashCode() * 0x9E3779B1) >>> 22;
        return Math.round((0.5 + season * 3 + spread / 512.0) * 100) / 100.0;
    }

    private static JsonObject usage(double kwh) {
        JsonObject usage = new JsonObject();
        usage.addProperty("EnergyKWattHour", kwh);
        return usage;
    }

    /** POST /stub/reading: sets a thermostat's reading and pushes it as a real-time update. */
    private JsonObject reading(JsonObject in) {
        for (JsonElement a : data.getAsJsonArray("Accounts")) {
            JsonObject thermostat = thermostat(a.getAsJsonObject(), string(in, "SerialNumber"));
            if (thermostat == null) continue;
            for (String k : List.of("RoomTemperature", "FloorTemperature")) {
                if (in.has(k)) thermostat.addProperty(k, in.get(k).getAsInt());
            }
            for (String k : List.of("Online", "Heating")) {
                if (in.has(k)) thermostat.addProperty(k, in.get(k).getAsBoolean());
            }
            JsonObject realTime = new JsonObject();
            for (String k : List.of("Id", "RoomTemperature", "FloorTemperature", "SensorAppl", "Online", "Heating")) {
                realTime.add(k, thermostat.get(k));
            }
            JsonObject message = message();
            add(message, "ThermostatRealTimes", realTime, UPDATE);
            push(a.getAsJsonObject(), message);
            return status(0);
        }
        return status(3);
    }

    private void hub(HttpExchange ex, String op, Map<String, String> query, String body) throws IOException {
        synchronized (this) {
            Hub hub = hubs.get(query.get("connectionToken"));
            switch (op) {
                case "negotiate": {
                    String token = UUID.randomUUID().toString();
                    hubs.put(token, new Hub());
                    JsonObject out = new JsonObject();
                    out.addProperty("ConnectionId", UUID.randomUUID().toString());
                    out.addProperty("ConnectionToken", token);
                    reply(ex, 200, out.toString());
                    return;
                }
                case "connect":
                case "reconnect":
                    if (hub == null) break;
                    if (hub.stream != null) hub.stream.close();
                    ex.getResponseHeaders().set("Content-Type", "text/event-stream");
                    ex.sendResponseHeaders(200, 0);
                    // The exchange stays open: later events are written to it by push.
                    hub.stream = ex;
                    event(hub, "initialized");
                    return;
                case "send":
                    if (hub == null) break;
                    // The first text is the session id, which binds the connection to its account.
                    if (hub.account == null) hub.account = sessions.get(form(body).get("data"));
                    reply(ex, 200, "{}");
                    return;
                case "abort":
                    if (hub != null) {
                        hubs.remove(query.get("connectionToken"));
                        if (hub.stream != null) hub.stream.close();
                    }
                    reply(ex, 200, "");
                    return;
            }
        }
        reply(ex, 404, "");
    }

    private void push(JsonObject account, JsonObject... messages) {
        JsonObject event = new JsonObject();
        JsonArray m = new JsonArray();
        for (JsonObject message : messages) m.add(message);
        event.add("M", m);
        for (Hub hub : hubs.values()) {
            if (hub.account == account && hub.stream != null) event(hub, event.toString());
        }
    }

    private static void event(Hub hub, String text) {
        try {
            OutputStream out = hub.stream.getResponseBody();
            out.write(("data: " + text + "\n\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // A dropped stream; the client may come back through reconnect.
            hub.stream.close();
            hub.stream = null;
        }
    }

    private JsonObject unclaimed(String serial) {
        for (JsonElement d : data.getAsJsonArray("Unclaimed")) {
            if (d.getAsJsonObject().get("SerialNumber").getAsString().equals(serial)) return d.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject group(JsonObject account, int groupId) {
        for (JsonElement g : account.getAsJsonArray("Groups")) {
            if (g.getAsJsonObject().get("GroupId").getAsInt() == groupId) return g.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject thermostat(JsonObject account, String serial) {
        for (JsonElement g : account.getAsJsonArray("Groups")) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("Thermostats")) {
                if (t.getAsJsonObject().get("SerialNumber").getAsString().equals(serial)) return t.getAsJsonObject();
            }
        }
        return null;
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!e.getValue().isJsonNull()) to.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    /** One OWDResponse: its three lists, each element with its Action. */
    private static JsonObject message() {
        JsonObject message = new JsonObject();
        for (String k : List.of("Thermostats", "Groups", "ThermostatRealTimes")) message.add(k, new JsonArray());
        return message;
    }

    private static void add(JsonObject message, String list, JsonObject item, int action) {
        JsonObject copy = item.deepCopy();
        copy.addProperty("Action", action);
        message.getAsJsonArray(list).add(copy);
    }

    private static JsonObject status(int errorCode) {
        JsonObject out = new JsonObject();
        out.addProperty("ErrorCode", errorCode);
        return out;
    }

    private static String string(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
