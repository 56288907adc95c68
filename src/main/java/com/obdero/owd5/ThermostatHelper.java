/*
 * Keeps an in-memory store of thermostat groups and their thermostats, indexed by id in two sparse
 * arrays and also held as a list sorted by group name. The store is filled by whole-list loads or
 * by single insert, update or remove actions. initGroups and the public updateGroup and
 * updateThermostat gather the touched group and thermostat ids into sets, then pass them to every
 * registered callback once the store lock is released. checkGroup ends timed modes against the
 * group's local clock and posts the changed group to the server. The other static methods and
 * nested classes derive setpoints, schedule events, zones, display temperatures and strings, and
 * need init to have set context first.
 */
package com.obdero.owd5;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import json.DataFetcherOWD;
import json.energyUsage.OWDEnergy;
import json.fetch.PostOWDUpdateGroup;
import json.groups.OWDBase;
import json.groups.OWDDay;
import json.groups.OWDEvent;
import json.groups.OWDGroup;
import json.groups.OWDGroupContent;
import json.groups.OWDSendBase;
import json.groups.OWDThermostat;
import json.shared.OWDStatus;
import json.signalr.OWDThermostatRealTimes;

import valdalia.helpers.Helpers;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * All members are static, so the store, the callbacks and the shared formatters are the same for
 * the whole process.
 */
public class ThermostatHelper {
    /**
     * Action codes read by the updateGroup and updateThermostat switches. An INSERT for an id that
     * is already stored is handled as UPDATE.
     */
    public final static int INSERT = 1;
    public final static int UPDATE = 2;
    public final static int REMOVE = 3;
    /**
     * Set by init. The day, month and mode strings and every Assets method read it, so calling
     * them before init throws NullPointerException.
     */
    public static Context context;
    /**
     * Values are seconds: 0, 1800, 3600, 5400, 7200 and 14400. The float factors are cast after
     * multiplying, so 60 * 60 * 0.5f becomes 1800.
     */
    public static int[] MinTimeLimits = new int[]{
            60 * 60 * 0,
            (int) (60 * 60 * 0.5f),
            60 * 60 * 1,
            (int) (60 * 60 * 1.5f),
            60 * 60 * 2,
            60 * 60 * 4,
    };
    /**
     * Values are seconds: 79200, 81000, 82800, 84600, 86400 and 97200. The last one is 27 hours,
     * which is past the end of a day.
     */
    public static int[] MaxTimeLimits = new int[]{
            60 * 60 * 22,
            (int) (60 * 60 * 22.5f),
            60 * 60 * 23,
            (int) (60 * 60 * 23.5f),
            60 * 60 * 24,
            60 * 60 * 27,
    };
    /**
     * 86400. getEvent adds it to compare against the previous day's event times, and
     * ModeString.auto wraps event times with it.
     */
    public static int DayInSeconds = 60 * 60 * 24;
    /**
     * Each of these arrays is indexed directly by a 0-based day from 0 to 6. Any other index
     * throws ArrayIndexOutOfBoundsException in the getters that use it.
     */
    static final int[] singleDayStrings = {
            R.string.d1,
            R.string.d2,
            R.string.d3,
            R.string.d4,
            R.string.d5,
            R.string.d6,
            R.string.d7,
    };
    static final int[] shortDayStrings = {
            R.string.ds1,
            R.string.ds2,
            R.string.ds3,
            R.string.ds4,
            R.string.ds5,
            R.string.ds6,
            R.string.ds7,
    };
    static final int[] dayStrings = {
            R.string.day1,
            R.string.day2,
            R.string.day3,
            R.string.day4,
            R.string.day5,
            R.string.day6,
            R.string.day7,
    };
    /**
     * Indexed from 0 to 11 by getMonth.
     */
    static final int[] monthStrings = {
            R.string.mon1,
            R.string.mon2,
            R.string.mon3,
            R.string.mon4,
            R.string.mon5,
            R.string.mon6,
            R.string.mon7,
            R.string.mon8,
            R.string.mon9,
            R.string.mon10,
            R.string.mon11,
            R.string.mon12,
    };
    /**
     * THERMOSTAT_LOCK guards THERMOSTAT_DIC, GROUP_DIC and GROUPS. CALLBACK_LOCK guards only
     * CALLBACKS, so notifying listeners never holds the store lock.
     */
    private static final Object THERMOSTAT_LOCK = new Object();
    private static final Object CALLBACK_LOCK = new Object();
    /**
     * Set by getGroups after it loads the demo data, and cleared by every initGroups call.
     */
    static boolean demoInitiated = false;
    /**
     * "hh:mm a" gives a 12-hour time such as 07:30 PM, and "HH:mm" below gives 19:30. Both use the
     * default locale and time zone.
     */
    static java.text.SimpleDateFormat ampmFormat = new java.text.SimpleDateFormat("hh:mm a");
    static java.text.SimpleDateFormat clockFormat = new java.text.SimpleDateFormat("HH:mm");
    /**
     * Shared scratch calendar for clock(OWDEvent), which resets all of its fields before each use.
     */
    static Calendar calendar = Calendar.getInstance();
    /**
     * dateFormat uses this for every call, whatever format string it is passed.
     */
    static DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("dd/MM/yy");
    private static ArrayList<UpdateCallback> CALLBACKS = new ArrayList<>();
    /**
     * THERMOSTAT_DIC maps thermostat id to the same objects held in the group thermostat lists.
     * GROUP_DIC maps group id to the same objects held in GROUPS.
     */
    private static SparseArray<OWDThermostat> THERMOSTAT_DIC = new SparseArray<>();
    private static SparseArray<OWDGroupContent> GROUP_DIC = new SparseArray<>();
    private static ArrayList<OWDGroupContent> GROUPS = new ArrayList<>();
    /**
     * Server timestamp layout with no zone. Zones are attached through withZone when parsing and
     * formatting.
     */
    private static DateTimeFormatter inputDate = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    protected static void init(Context context) {
        ThermostatHelper.context = context;
    }

    /**
     * Duplicates are kept, so a callback added twice is called twice per update. removeCallback
     * drops only the first matching entry.
     */
    public static void addCallback(UpdateCallback callback) {
        synchronized (CALLBACK_LOCK) {
            CALLBACKS.add(callback);
        }
    }

    public static void removeCallback(UpdateCallback callback) {
        synchronized (CALLBACK_LOCK) {
            CALLBACKS.remove(callback);
        }
    }

    /**
     * Returns the stored object itself, or null for an unknown id, so changes the caller makes are
     * seen by every other reader.
     */
    public static OWDThermostat getThermostat(int thermostatId) {
        synchronized (THERMOSTAT_LOCK) {
            return THERMOSTAT_DIC.get(thermostatId);
        }
    }

    /**
     * Returns the stored group object, or null if the id is not known.
     */
    public static OWDGroupContent getGroup(int groupId) {
        synchronized (THERMOSTAT_LOCK) {
            return GROUP_DIC.get(groupId);
        }
    }

    public static ArrayList<OWDGroupContent> getGroups() {
        // The demo check runs outside the lock. The list returned is a copy, so callers can go
        // through it while another thread changes the shared one.
        if (GROUPS.size() == 0 && !demoInitiated && Prefs.isDemoMode()) {
            // initGroups resets demoInitiated to false, so the flag must be set after this call
            // and not before it.
            initGroups(Assets.demo().getGroupContents());
            demoInitiated = true;
        }
        synchronized (THERMOSTAT_LOCK) {
            return new ArrayList<>(GROUPS);
        }
    }

    /**
     * Can switch regulation modes and post changes to the server, but it does not call
     * notifyUpdate, so callbacks are not told about these changes.
     */
    public static void checkGroups() {
        synchronized (THERMOSTAT_LOCK) {
            for (OWDGroupContent group : GROUPS) {
                checkGroup(group);
            }
        }
    }

    /**
     * Replaces the whole store with groups and notifies callbacks about every id from both the old
     * set and the new set.
     */
    public static void initGroups(ArrayList<OWDGroupContent> groups) {
        // Cleared so that a later getGroups call with an empty store can load the demo data again.
        demoInitiated = false;
        HashSet<Integer> groupIds = new HashSet<>();
        HashSet<Integer> thermostatIds = new HashSet<>();

        synchronized (THERMOSTAT_LOCK) {
            // Ids of the old groups and thermostats are dropped from the maps and still recorded,
            // so listeners also hear about entries that disappear.
            for (OWDGroupContent group : GROUPS) {
                GROUP_DIC.remove(group.getGroupId());
                groupIds.add(group.getGroupId());
                for (OWDThermostat thermostat : group.getThermostats()) {
                    THERMOSTAT_DIC.remove(thermostat.getId());
                    thermostatIds.add(thermostat.getId());
                }
            }

            for (OWDGroupContent group : groups) {
                GROUP_DIC.put(group.getGroupId(), group);
                groupIds.add(group.getGroupId());
                for (OWDThermostat thermostat : group.getThermostats()) {
                    THERMOSTAT_DIC.put(thermostat.getId(), thermostat);
                    thermostatIds.add(thermostat.getId());
                }
                // The sort runs before checkGroup because zoneFromBase takes the group's zone from
                // its first thermostat, which is the first thermostat by name once sorted.
                Collections.sort(group.getThermostats(), new Comparator<OWDThermostat>() {
                    @Override
                    public int compare(OWDThermostat o1, OWDThermostat o2) {
                        return o1.getThermostatName().compareToIgnoreCase(o2.getThermostatName());
                    }
                });
                ThermostatHelper.checkGroup(group);
            }

            // The caller's list itself becomes the shared store, so the caller must not change it
            // afterwards.
            GROUPS = groups;

            Collections.sort(GROUPS, new Comparator<OWDGroupContent>() {
                @Override
                public int compare(OWDGroupContent o1, OWDGroupContent o2) {
                    return o1.getGroupName().compareToIgnoreCase(o2.getGroupName());
                }
            });

        }

        // Runs after the lock is released, so callbacks can read the store through the getters.
        notifyUpdate(groupIds, thermostatIds);
    }

    /**
     * Stamps the action on the group, applies it, then notifies callbacks with the ids that were
     * touched.
     */
    public static void updateGroup(OWDGroupContent group, @Action int action) {
        HashSet<Integer> groupIds = new HashSet<>();
        HashSet<Integer> thermostatIds = new HashSet<>();
        group.setAction(action);
        updateGroup(group, groupIds, thermostatIds);
        notifyUpdate(groupIds, thermostatIds);
    }

    /**
     * The protected overload only fills the id sets. The caller decides when to notify, which lets
     * several changes share a single notification.
     */
    protected static void updateGroup(OWDGroupContent group, HashSet<Integer> groupIds, HashSet<Integer> thermostatIds) {
        synchronized (THERMOSTAT_LOCK) {
            if (group.getAction() == INSERT && GROUP_DIC.get(group.getGroupId()) != null) {
                group.setAction(UPDATE);
                Log.d("OWD5", "RECEIVED INSERT BUT ALREADY HAD GROUP");
            }
            switch (group.getAction()) {
                case INSERT:
                    // Registers the group and re-sorts the list by name. Only the group id is
                    // recorded.
                    GROUPS.add(group);
                    GROUP_DIC.put(group.getGroupId(), group);
                    Collections.sort(GROUPS, new Comparator<OWDGroupContent>() {
                        @Override
                        public int compare(OWDGroupContent o1, OWDGroupContent o2) {
                            return o1.getGroupName().compareToIgnoreCase(o2.getGroupName());
                        }
                    });
                    groupIds.add(group.getGroupId());
                    break;
                case UPDATE:
                    // An incoming group update keeps the thermostat list already stored for that
                    // id. An unknown id gets an empty list if the update carries none.
                    OWDGroupContent g = GROUP_DIC.get(group.getGroupId());

                    if (g != null) {
                        group.setThermostats(g.getThermostats());
                    } else if (group.getThermostats() == null) {
                        group.setThermostats(new ArrayList<OWDThermostat>());
                    }

                    GROUP_DIC.put(group.getGroupId(), group);

                    if (g != null) {
                        // The old object is swapped for the new one in GROUPS, and the list is
                        // then re-sorted by name.
                        GROUPS.remove(g);
                    }
                    GROUPS.add(group);
                    // Runs after the thermostats are attached, because the group's zone comes from
                    // its first thermostat.
                    ThermostatHelper.checkGroup(group);
                    Collections.sort(GROUPS, new Comparator<OWDGroupContent>() {
                        @Override
                        public int compare(OWDGroupContent o1, OWDGroupContent o2) {
                            return o1.getGroupName().compareToIgnoreCase(o2.getGroupName());
                        }
                    });
                    groupIds.add(group.getGroupId());
                    break;
                case REMOVE:
                    // The group id must already be stored. Each of its thermostats is also dropped
                    // from THERMOSTAT_DIC and reported.
                    OWDGroupContent stored = GROUP_DIC.get(group.getGroupId());
                    for (OWDThermostat t : stored.getThermostats()) {
                        THERMOSTAT_DIC.remove(t.getId());
                        thermostatIds.add(t.getId());
                    }
                    GROUPS.remove(stored);
                    GROUP_DIC.remove(group.getGroupId());
                    groupIds.add(group.getGroupId());
                    break;
            }
        }
    }

    /**
     * Stamps the action on the thermostat, applies it, then notifies callbacks with the ids that
     * were touched.
     */
    public static void updateThermostat(OWDThermostat thermostat, @Action int action) {
        HashSet<Integer> groupIds = new HashSet<>();
        HashSet<Integer> thermostatIds = new HashSet<>();
        thermostat.setAction(action);
        updateThermostat(thermostat, groupIds, thermostatIds);
        notifyUpdate(groupIds, thermostatIds);
    }

    protected static void updateThermostat(OWDThermostat thermostat, HashSet<Integer> groupIds, HashSet<Integer> thermostatIds) {
        synchronized (THERMOSTAT_LOCK) {
            if (thermostat.getAction() == INSERT && THERMOSTAT_DIC.get(thermostat.getId()) != null) {
                thermostat.setAction(UPDATE);
                Log.d("OWD5", "RECEIVED INSERT BUT ALREADY HAD THERMOSTAT");
            }
            switch (thermostat.getAction()) {
                case INSERT:
                    // The thermostat's group must already be stored. Only the group id is
                    // reported, not the thermostat id.
                    OWDGroupContent g = GROUP_DIC.get(thermostat.getGroupId());
                    g.getThermostats().add(thermostat);
                    THERMOSTAT_DIC.put(thermostat.getId(), thermostat);
                    groupIds.add(g.getGroupId());
                    Collections.sort(g.getThermostats(), new Comparator<OWDThermostat>() {
                        @Override
                        public int compare(OWDThermostat o1, OWDThermostat o2) {
                            return o1.getThermostatName().compareToIgnoreCase(o2.getThermostatName());
                        }
                    });
                    break;
                case UPDATE:
                    // Removing the stored copy from its old group first lets an update move a
                    // thermostat between groups. The new object then goes into the group named by
                    // the update.
                    OWDThermostat stored = THERMOSTAT_DIC.get(thermostat.getId());
                    if (stored != null) {
                        g = GROUP_DIC.get(stored.getGroupId());
                        g.getThermostats().remove(stored);
                    }
                    g = GROUP_DIC.get(thermostat.getGroupId());
                    g.getThermostats().add(thermostat);
                    Collections.sort(g.getThermostats(), new Comparator<OWDThermostat>() {
                        @Override
                        public int compare(OWDThermostat o1, OWDThermostat o2) {
                            return o1.getThermostatName().compareToIgnoreCase(o2.getThermostatName());
                        }
                    });
                    THERMOSTAT_DIC.put(thermostat.getId(), thermostat);
                    // checkGroup always runs because it is the left operand of ||. Group ids are
                    // reported only if it changed the mode or the thermostat changed group. The
                    // thermostat id is always reported.
                    if (checkGroup(g) || (stored != null && stored.getGroupId() != thermostat.getGroupId())) {
                        if (stored != null) {
                            groupIds.add(stored.getGroupId());
                        }
                        groupIds.add(thermostat.getGroupId());
                    }
                    thermostatIds.add(thermostat.getId());
                    break;
                case REMOVE:
                    // The stored object is used to find the group list. The group id that is
                    // reported comes from the incoming object instead.
                    stored = THERMOSTAT_DIC.get(thermostat.getId());
                    g = GROUP_DIC.get(stored.getGroupId());
                    g.getThermostats().remove(stored);
                    THERMOSTAT_DIC.remove(stored.getId());
                    groupIds.add(thermostat.getGroupId());
                    thermostatIds.add(thermostat.getId());
                    break;
            }
        }
    }

    /**
     * Returns true when it changed the group's mode. The group's local time is moved one minute
     * ahead, so an end time less than a minute away already counts as passed.
     */
    private static boolean checkGroup(OWDGroupContent group) {
        boolean updated = false;
        boolean setVacation = false;
        ZonedDateTime newDate = getCalendar(group).plusMinutes(1);
        // A group that has vacation enabled enters VACATION once the begin day has passed. The
        // switch below then checks the new mode at once, so a vacation whose end has also passed
        // ends in this same call.
        if (group.getRegulationMode() != RegulationMode.VACATION && group.getVacationEnabled() && newDate.isAfter(getCalendar(group, group.getVacationBeginDay()))) {
            updated = true;
            setVacation = true;
            group.setRegulationMode(RegulationMode.VACATION);
        }
        switch (group.getRegulationMode()) {
            case RegulationMode.VACATION:
                if (newDate.isAfter(getCalendar(group, group.getVacationEndDay()))) {
                    updated = true;
                    setVacation = true;
                    group.setVacationEnabled(false);
                    // An expired timed mode returns to AUTO if lastPrimaryModeIsAuto is set, and
                    // otherwise to MANUAL.
                    group.setRegulationMode(group.getLastPrimaryModeIsAuto() ? RegulationMode.AUTO : RegulationMode.MANUAL);
                }
                break;
            case RegulationMode.BOOST:
                if (newDate.isAfter(getCalendar(group, group.getBoostEndTime()))) {
                    updated = true;
                    group.setRegulationMode(group.getLastPrimaryModeIsAuto() ? RegulationMode.AUTO : RegulationMode.MANUAL);
                }
                break;
            case RegulationMode.COMFORT:
                if (newDate.isAfter(getCalendar(group, group.getComfortEndTime()))) {
                    updated = true;
                    group.setRegulationMode(group.getLastPrimaryModeIsAuto() ? RegulationMode.AUTO : RegulationMode.MANUAL);
                }
                break;
        }

        // Outside demo mode, a change is posted with the serial numbers of all of the group's
        // thermostats as the exclude list. Vacation data is sent only when the vacation state
        // changed. The response is ignored.
        if (updated && !Prefs.isDemoMode()) {
            ArrayList<String> sns = new ArrayList<>();
            for (OWDThermostat thermostat : group.getThermostats()) {
                sns.add(thermostat.getSerialNumber());
            }
            DataFetcherOWD.postUpdateGroup(Config.SESSION_ID, new PostOWDUpdateGroup(DataFetcherOWD.APIKEY, new SetGroup(group, sns, !setVacation)), new OWDResponseListener<OWDStatus>() {
                @Override
                public void onResponse(OWDStatus response) {

                }
            });
        }

        return updated;
    }

    /**
     * Applies live readings in place to the stored thermostat, which must exist. Only UPDATE
     * actions are handled, and only the thermostat id is reported.
     */
    protected static void updateThermostat(OWDThermostatRealTimes thermostatData, HashSet<Integer> groupIds, HashSet<Integer> thermostatIds) {
        synchronized (THERMOSTAT_LOCK) {
            if (thermostatData.getAction() == UPDATE) {
                OWDThermostat thermostat = THERMOSTAT_DIC.get(thermostatData.getId());
                thermostat.setFloorTemperature(thermostatData.getFloorTemperature());
                thermostat.setRoomTemperature(thermostatData.getRoomTemperature());
                thermostat.setSensorAppl(thermostatData.getSensorAppl());
                thermostat.setOnline(thermostatData.getOnline());
                thermostat.setHeating(thermostatData.getHeating());
                thermostatIds.add(thermostat.getId());
            }
        }
    }

    /**
     * Each callback runs while CALLBACK_LOCK is held. A callback that adds or removes callbacks
     * changes the list during the loop, which makes ArrayList throw
     * ConcurrentModificationException.
     */
    protected static void notifyUpdate(HashSet<Integer> groupIds, HashSet<Integer> thermostatIds) {
        synchronized (CALLBACK_LOCK) {
            for (UpdateCallback cb : CALLBACKS) {
                cb.callback(thermostatIds, groupIds);
            }
        }
    }

    /**
     * Returns the lowest temperature of any active event in the week, or Integer.MAX_VALUE if
     * there are none. With active events of 2100 and 1700 and an inactive one of 1500, it returns
     * 1700.
     */
    public static int getEco(OWDBase item) {
        int temp = Integer.MAX_VALUE;
        for (OWDDay day : item.getSchedule().getDays()) {
            for (OWDEvent event : day.getEvents()) {
                if (event.getActive()) {
                    if (event.getTemperature() < temp) {
                        temp = event.getTemperature();
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Builds a fixed offset from the thermostat's zone seconds, adding 3600 when daylight saving
     * is active. For example, 3600 with daylight saving gives UTC+02:00. A group uses its first
     * thermostat, and null or an empty group gives UTC.
     */
    public static ZoneId zoneFromBase(OWDBase item) {
        if (item == null) {
            return ZoneId.ofOffset("UTC", ZoneOffset.UTC);
        }
        if (item instanceof OWDThermostat) {
            OWDThermostat thermostat = (OWDThermostat) item;
            return ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds(thermostat.getTimeZone() + (thermostat.getDaylightSavingActive() ? (60 * 60 * 1) : 0)));
        } else {
            // Any non-thermostat item is cast to a group. Other OWDBase types would throw
            // ClassCastException here.
            OWDGroupContent group = (OWDGroupContent) item;
            if (group.getThermostats().isEmpty()) {
                return ZoneId.ofOffset("UTC", ZoneOffset.UTC);
            }
            OWDThermostat thermostat = group.getThermostats().get(0);
            return ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds(thermostat.getTimeZone() + (thermostat.getDaylightSavingActive() ? (60 * 60 * 1) : 0)));
        }
    }

    /**
     * The current time at the item's fixed offset.
     */
    public static ZonedDateTime getCalendar(OWDBase item) {
        return ZonedDateTime.now(zoneFromBase(item));
    }

    public static OWDEvent getEvent(OWDBase item, boolean next) {
        return getEvent(item, getCalendar(item), next);
    }

    /**
     * Finds the schedule event in effect at dateTime (next false) or the one that follows it (next
     * true). It expects seven days with Monday at index 0, at least one event per day, and events
     * in ascending time order.
     */
    public static OWDEvent getEvent(OWDBase item, ZonedDateTime dateTime, boolean next) {
        // DAY_OF_WEEK runs from 1 for Monday to 7 for Sunday, so subtracting 1 gives the schedule
        // index.
        OWDDay day = item.getSchedule().getDays().get(dateTime.get(ChronoField.DAY_OF_WEEK) - 1);
        // Fallback used when no event of the day is active. In that case this first event is used
        // even though it is inactive.
        OWDEvent lastEvent = day.getEvents().get(0);
        // The day starts at its first active event; inactive ones before it do not count.
        for (OWDEvent event : day.getEvents()) {
            if (event.getActive()) {
                lastEvent = event;
                break;
            }
        }

        //if first active event is after time.. find last event of yesterday
        int time = dateTime.get(ChronoField.SECOND_OF_DAY);
        if (lastEvent.getTime() > time) {
            // (DAY_OF_WEEK + 5) % 7 is yesterday's index. Monday, which is 1, gives 6 for Sunday,
            // and Tuesday, which is 2, gives 0 for Monday.
            day = item.getSchedule().getDays().get(((dateTime.get(ChronoField.DAY_OF_WEEK) + 5) % 7));
            // Yesterday's event times can run past 86400 to cover events after midnight. Adding a
            // day to now makes them comparable: at 01:00, time 3600 becomes 90000.
            int newTime = time + DayInSeconds;
            // Walks backwards, so the first active event not after newTime is the latest one
            // reached. In next mode, every active event above newTime passed on the way replaces
            // lastEvent, which leaves the earliest one pending.
            for (int i = day.getEvents().size() - 1; i >= 0; i--) {
                if (day.getEvents().get(i).getActive()) {
                    if (day.getEvents().get(i).getTime() <= newTime) {
                        if (!next) {
                            return day.getEvents().get(i);
                        } else {
                            return lastEvent;
                        }
                    } else {
                        if (next) {
                            lastEvent = day.getEvents().get(i);
                        }
                    }
                }
            }
            // If none of yesterday's active events has been reached, current mode gets today's
            // first active event. Next mode gets the earliest pending event from yesterday, or
            // today's first active event.
            return lastEvent;
        } else {
            //step through events and find last or next
            lastEvent = null;
            // Today's active events are in ascending order, so the last one at or before time is
            // current and the first one after time is next.
            for (OWDEvent event : day.getEvents()) {
                if (event.getActive()) {
                    if (event.getTime() > time) {
                        if (next) {
                            return event;
                        }
                        if (lastEvent != null) {
                            return lastEvent;
                        }
                        // Not reached in current mode: a time before today's first active event
                        // takes the branch above.
                        return null;
                    }
                    lastEvent = event;
                }
            }
            if (next) {
                //takes first event of next day
                day = item.getSchedule().getDays().get((dateTime.get(ChronoField.DAY_OF_WEEK)) % 7);
                return day.getEvents().get(0);
            }
            //takes last event of this day
            return lastEvent;
        }
    }

    /**
     * Setpoints are in hundredths of a degree. AUTO reads the event in effect now, BOOST uses the
     * highest maximum among the group's thermostats, ECO uses the lowest active event, and unknown
     * modes give 0.
     */
    public static int getSetPoint(OWDGroupContent group) {
        switch (group.getRegulationMode()) {
            case RegulationMode.AUTO:
                return getEvent(group, false).getTemperature();
            case RegulationMode.COMFORT:
                return group.getComfortSetpoint();
            case RegulationMode.MANUAL:
                return group.getManualModeSetpoint();
            case RegulationMode.VACATION:
                return group.getVacationTemperature();
            case RegulationMode.FROST_PROTECTION:
                return group.getFrostProtectionTemperature();
            case RegulationMode.BOOST:
                return maxSetPoint(group);
            case RegulationMode.ECO:
                return getEco(group);
            default:
                return 0;
        }
    }

    /**
     * Same mapping as for a group, except that BOOST uses this thermostat's own maximum setpoint.
     */
    public static int getSetPoint(OWDThermostat thermostat) {
        switch (thermostat.getRegulationMode()) {
            case RegulationMode.AUTO:
                return getEvent(thermostat, false).getTemperature();
            case RegulationMode.COMFORT:
                return thermostat.getComfortSetpoint();
            case RegulationMode.MANUAL:
                return thermostat.getManualModeSetpoint();
            case RegulationMode.VACATION:
                return thermostat.getVacationTemperature();
            case RegulationMode.FROST_PROTECTION:
                return thermostat.getFrostProtectionTemperature();
            case RegulationMode.BOOST:
                return thermostat.getMaxSetpoint();
            case RegulationMode.ECO:
                return getEco(thermostat);
            default:
                return 0;
        }
    }

    /**
     * Unknown modes fall back to the schedule icon, the same one used for AUTO.
     */
    public static int imageRes(OWDBase item) {
        switch (item.getRegulationMode()) {
            case RegulationMode.AUTO:
                return R.drawable.icon_schedule_mode;
            case RegulationMode.COMFORT:
                return R.drawable.icon_comfort_mode;
            case RegulationMode.MANUAL:
                return R.drawable.icon_touch;
            case RegulationMode.VACATION:
                return R.drawable.icon_holiday_mode;
            case RegulationMode.FROST_PROTECTION:
                return R.drawable.icon_frost_mode;
            case RegulationMode.BOOST:
                return R.drawable.icon_boost_mode;
            case RegulationMode.ECO:
                return R.drawable.icon_eco_mode;
            default:
                return R.drawable.icon_schedule_mode;
        }
    }

    /**
     * ROOM_FLOOR, ROOM and unknown sensor values all show the room reading. FLOOR shows the floor
     * reading, and NOSENSOR or a null thermostat gives 0.
     */
    public static int getTemperature(OWDThermostat thermostat) {
        if (thermostat == null) {
            return 0;
        }

        switch (thermostat.getSensorAppl()) {
            case ThermostatHelper.SensorAppl.ROOM_FLOOR:
                return thermostat.getRoomTemperature();
            case ThermostatHelper.SensorAppl.NOSENSOR:
                return 0;
            case ThermostatHelper.SensorAppl.FLOOR:
                return thermostat.getFloorTemperature();
            default:
                return thermostat.getRoomTemperature();
        }
    }

    /**
     * Celsius 2137 rounds to 2150 and shows "21" and ".5". In Fahrenheit it becomes 7000 and shows
     * "70" with an empty decimal part. A null temperature throws when it is unboxed.
     */
    public static void setDegrees(TextView degrees, TextView decimal, Integer temperature) {
        temperature = fixTemp(temperature);
        degrees.setText((temperature / 100) + "");
        if (Config.FAHRENHEIT) {
            decimal.setText("");
        } else {
            decimal.setText("." + (temperature % 100 / 10));
        }
    }

    /**
     * Takes the first ten characters of each vacation date, which is the yyyy-MM-dd part, and adds
     * midnight to each. The two results are joined with no separator, and both strings must have
     * at least ten characters.
     */
    public static String cleanVac(OWDBase item) {
        return item.getVacationBeginDay().substring(0, 10) +
                "T00:00:00" +
                item.getVacationEndDay().substring(0, 10) +
                "T00:00:00";
    }

    /**
     * A null base makes zoneFromBase choose UTC, so the string is read as UTC time.
     */
    public static ZonedDateTime date(String dateString) {
        return date(null, dateString);
    }

    public static ZonedDateTime date(OWDBase base, String dateString) {
        return getCalendar(base, dateString);
    }

    /**
     * The output always uses the dd/MM/yy layout of dayFormat, and the format argument is not
     * read.
     */
    public static String dateFormat(ZonedDateTime dateTime, String format) {
        return dayFormat.format(dateTime);
    }

    /**
     * Rounds first, so 2137 in Celsius gives 21.5.
     */
    public static float realTemp(int temp) {
        return fixTemp(temp) / 100f;
    }

    /**
     * True while a vacation is enabled but has not started yet.
     */
    public static boolean futureVacation(OWDBase base) {
        return base.getVacationEnabled() && base.getRegulationMode() != RegulationMode.VACATION;
    }

    /**
     * Returns the lowest minimum setpoint among the group's thermostats, or the thermostat's own
     * value if given one. An empty group falls back to 500.
     */
    public static int minSetPoint(OWDBase group) {
        if (group instanceof OWDThermostat) {
            return ((OWDThermostat) group).getMinSetpoint();
        }

        OWDGroupContent groupContent = (OWDGroupContent) group;

        if (groupContent.getThermostats().isEmpty()) {
            return 500;
        }
        int temp = groupContent.getThermostats().get(0).getMinSetpoint();
        for (OWDThermostat thermostat : groupContent.getThermostats()) {
            if (thermostat.getMinSetpoint() < temp) {
                temp = thermostat.getMinSetpoint();
            }
        }
        return temp;
    }

    /**
     * Returns the highest maximum setpoint among the group's thermostats, or the thermostat's own
     * value if given one. An empty group falls back to 4000.
     */
    public static int maxSetPoint(OWDBase group) {
        if (group instanceof OWDThermostat) {
            return ((OWDThermostat) group).getMaxSetpoint();
        }

        OWDGroupContent groupContent = (OWDGroupContent) group;

        if (groupContent.getThermostats().isEmpty()) {
            return 4000;
        }
        int temp = groupContent.getThermostats().get(0).getMaxSetpoint();
        for (OWDThermostat thermostat : groupContent.getThermostats()) {
            if (thermostat.getMaxSetpoint() > temp) {
                temp = thermostat.getMaxSetpoint();
            }
        }
        return temp;
    }

    /**
     * The second argument is the source: its mode, schedule, comfort, boost, manual, frost and
     * vacation settings are set on dest.
     */
    public static void copySettings(OWDBase dest, OWDBase copy) {
        dest.setVacationEnabled(copy.getVacationEnabled());
        dest.setRegulationMode(copy.getRegulationMode());
        dest.setBoostEndTime(copy.getBoostEndTime());
        dest.setComfortEndTime(copy.getComfortEndTime());
        dest.setFrostProtectionTemperature(copy.getFrostProtectionTemperature());
        dest.setComfortSetpoint(copy.getComfortSetpoint());
        dest.setLastPrimaryModeIsAuto(copy.getLastPrimaryModeIsAuto());
        dest.setManualModeSetpoint(copy.getManualModeSetpoint());
        dest.setSchedule(copy.getSchedule());
        dest.setVacationBeginDay(copy.getVacationBeginDay());
        dest.setVacationEndDay(copy.getVacationEndDay());
        dest.setVacationTemperature(copy.getVacationTemperature());
    }

    /**
     * The string must match yyyy-MM-dd'T'HH:mm:ss exactly and is read as local time in base's
     * zone. Any other form throws DateTimeParseException.
     */
    public static ZonedDateTime getCalendar(OWDBase base, String dateString) {
        return ZonedDateTime.from(inputDate.withZone(zoneFromBase(base)).parse(dateString));
    }

    /**
     * Does the reverse of getCalendar(base, dateString), writing the time in dateTime's own zone
     * without an offset.
     */
    public static String getDate(ZonedDateTime dateTime) {
        return inputDate.withZone(dateTime.getZone()).format(dateTime);
    }

    /**
     * Takes hundredths of a degree Celsius. Celsius adds 25 and drops the remainder modulo 50,
     * rounding to the nearest half degree: 2124 gives 2100 and 2125 gives 2150. Fahrenheit
     * converts first, so 2000 becomes 6850 and then 6800.
     */
    public static int fixTemp(int temp) {
        if (Config.FAHRENHEIT) {
            temp = temp * 900 / 500 + 3200 + 50; //32 degrees Fahrenheit in 100's, rounded to whole degrees
            int i = temp % 100;
            temp = temp - i;
        } else {
            temp = temp + 25;
            int i = temp % 50;
            temp = temp - i;
        }

        return temp;
    }

    /**
     * Fahrenheit shows no decimals and Celsius shows one. String.format uses the default locale,
     * so the decimal separator can be a comma.
     */
    public static String getTemperature(int temperature) {
        if (Config.FAHRENHEIT) {
            return String.format("%.0f", realTemp(temperature));
        }
        return String.format("%.1f", realTemp(temperature));
    }

    public static String clock(Calendar cal) {
        if (Config.AMPM) {
            return ampmFormat.format(cal.getTime());
        }

        return clockFormat.format(cal.getTime());
    }

    /**
     * In 12-hour mode the shared calendar is reset to midnight and moved forward by the event's
     * seconds. Times past 86400 roll into the next day, so only the time of day is shown.
     * Otherwise the first five characters of the event's clock text are returned.
     */
    public static String clock(OWDEvent event) {
        if (Config.AMPM) {
            calendar.set(2000, 1, 1, 0, 0, 0);
            calendar.add(Calendar.SECOND, event.getTime());
            return ampmFormat.format(calendar.getTime());
        } else {
            return event.getClock().substring(0, 5);
        }
    }

    public static String getSingleDayOfWeek(int day) {
        return context.getString(singleDayStrings[day]);
    }

    public static String getShortDayOfWeek(int day) {
        return context.getString(shortDayStrings[day]);
    }

    public static String getMonth(int month) {
        return context.getString(monthStrings[month]);
    }

    public static String getDayOfWeek(int day) {
        return context.getString(dayStrings[day]);
    }

    /**
     * Demo data is kept in the "OWD5" preferences under "DEMO_DATA" and written with a blocking
     * commit. Each loader returns null if its asset file cannot be read.
     */
    public static class Assets {
        static Gson gson = new Gson();

        public static void demoRemove() {
            context.getSharedPreferences("OWD5", Context.MODE_PRIVATE).edit().remove("DEMO_DATA").commit();
        }

        public static void demoSave(OWDGroup group) {
            context.getSharedPreferences("OWD5", Context.MODE_PRIVATE).edit().putString("DEMO_DATA", gson.toJson(group)).commit();
        }

        public static OWDGroup demo() {
            // A saved demo copy takes priority over the bundled demo.json.
            if (context.getSharedPreferences("OWD5", Context.MODE_PRIVATE).contains("DEMO_DATA")) {
                return gson.fromJson(context.getSharedPreferences("OWD5", Context.MODE_PRIVATE).getString("DEMO_DATA", null), OWDGroup.class);
            }
            try {
                return gson.fromJson(Helpers.inputStreamAsString(context.getAssets().open("demo.json")), OWDGroup.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static OWDGroupContent group() {
            try {
                return gson.fromJson(Helpers.inputStreamAsString(context.getAssets().open("group.json")), OWDGroupContent.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static OWDThermostat thermostat() {
            try {
                return gson.fromJson(Helpers.inputStreamAsString(context.getAssets().open("thermostat.json")), OWDThermostat.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static OWDEnergy month() {
            try {
                return gson.fromJson(Helpers.inputStreamAsString(context.getAssets().open("month.json")), OWDEnergy.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static OWDEnergy week() {
            try {
                return gson.fromJson(Helpers.inputStreamAsString(context.getAssets().open("week.json")), OWDEnergy.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static OWDEnergy year() {
            try {
                return gson.fromJson(Helpers.inputStreamAsString(context.getAssets().open("year.json")), OWDEnergy.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static String eulaHtml() {
            try {
                return Helpers.inputStreamAsString(context.getAssets().open("eula.html"));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static String privacyHtml() {
            try {
                return Helpers.inputStreamAsString(context.getAssets().open("privacy.html"));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static String notificationHtml() {
            try {
                return Helpers.inputStreamAsString(context.getAssets().open("notification.html"));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Builds the mode text shown for a group or thermostat. It reads the current time, the
     * schedule and the stored end times in the item's zone.
     */
    public static class ModeString {
        private static String auto(OWDBase base, boolean longDescription) {
            OWDEvent currentEvent = ThermostatHelper.getEvent(base, false);
            OWDEvent event = ThermostatHelper.getEvent(base, true);

            // currentEvent holds the event in effect now and event holds the upcoming one.
            boolean crossesDay =
                    (!currentEvent.getEventIsOnNextDay() && event.getScheduleType() == 0)
                            || (!currentEvent.getEventIsOnNextDay() && event.getEventIsOnNextDay());

            ZonedDateTime now = ThermostatHelper.getCalendar(base);
            // Monday is 0. For an event flagged as next-day, (index + 6) % 7 steps back one day,
            // so Monday's 0 becomes 6.
            int dayIndex = now.getDayOfWeek().getValue() - 1;

            if (event.getEventIsOnNextDay()) {
                dayIndex = ((dayIndex + 6) % 7);
            }

            //if the next event is not contained in this day, it is shown with tomorrow's date
            boolean nextEventNextDay = crossesDay;

            if (nextEventNextDay) {
                // If the event belongs to that day's list, it is not a next-day event and is shown
                // without a date.
                if (base.getSchedule().getDays().get(dayIndex).getEvents().contains(event)) {
                    nextEventNextDay = false;
                }
            }

            if (nextEventNextDay) {
                ZonedDateTime tomorrow = now.plus(1, ChronoUnit.DAYS);
                // Subtracting the milliseconds of the day gives tomorrow at midnight, which is
                // safe because the zone is a fixed offset. An event time of 90000 wraps to 3600,
                // which is 01:00.
                ZonedDateTime tomorrowMorning = tomorrow.minus(tomorrow.get(ChronoField.MILLI_OF_DAY), ChronoUnit.MILLIS);
                ZonedDateTime next = tomorrowMorning.plusSeconds(event.getTime() % DayInSeconds);

                return context.getString(longDescription ? R.string.long_schedule_nextday : R.string.short_schedule_nextday, ThermostatHelper.getTemperature(event.getTemperature()), ThermostatHelper.clock(event), ThermostatHelper.dateFormat(next, "dd/MM/yy"));
            } else {
                return context.getString(longDescription ? R.string.long_schedule : R.string.short_schedule, ThermostatHelper.getTemperature(event.getTemperature()), ThermostatHelper.clock(event));
            }
        }

        private static String eco(OWDBase base, boolean longDescription) {
            // The ECO label, then the short schedule text on a new line. The schedule part is
            // always the short form.
            return context.getString(R.string.long_eco) + "\n" + auto(base, false);
        }

        private static String comfort(OWDBase base, boolean longDescription) {
            // The temperature shown is that of the schedule event in effect at the comfort end
            // time.
            OWDEvent event = ThermostatHelper.getEvent(base, ThermostatHelper.getCalendar(base, base.getComfortEndTime()), false);
            if (longDescription) {
                return context.getString(R.string.long_comfort, ThermostatHelper.getTemperature(event.getTemperature()));
            } else {
                return context.getString(R.string.short_comfort);
            }
        }

        private static String vacation(String begin, String end, boolean longDescription) {
            // Both dates are read as UTC, because date(String) passes no item. The long text shows
            // no dates, while the short text shows the begin and end dates.
            ZonedDateTime beginDate = ThermostatHelper.date(begin);
            ZonedDateTime endDate = ThermostatHelper.date(end);

            if (longDescription) {
                return context.getString(R.string.long_vacation);
            } else {
                return context.getString(longDescription ? R.string.long_vacation : R.string.short_vacation, ThermostatHelper.dateFormat(beginDate, "dd/MM/yy"), ThermostatHelper.dateFormat(endDate, "dd/MM/yy"));
            }
        }

        private static String boost(OWDBase base, boolean longDescription) {
            if (longDescription) {
                // The long text shows the schedule temperature in effect when boost ends. The
                // short text is a fixed string.
                OWDEvent event = ThermostatHelper.getEvent(base, ThermostatHelper.getCalendar(base, base.getBoostEndTime()), false);
                return context.getString(R.string.long_boost, ThermostatHelper.getTemperature(event.getTemperature()));
            } else {
                return context.getString(R.string.short_boost);
            }
        }

        private static String frost(boolean longDescription) {
            return context.getString(longDescription ? R.string.long_frost : R.string.short_frost);
        }

        private static String manual(boolean longDescription) {
            return context.getString(longDescription ? R.string.long_manual : R.string.short_manual);
        }

        /**
         * Routes each mode to its text builder. Unknown modes get the schedule text.
         */
        public static String text(OWDBase base, boolean longDescription) {
            switch (base.getRegulationMode()) {
                case RegulationMode.AUTO:
                    return auto(base, longDescription);
                case RegulationMode.COMFORT:
                    return comfort(base, longDescription);
                case RegulationMode.MANUAL:
                    return manual(longDescription);
                case RegulationMode.VACATION:
                    return vacation(base.getVacationBeginDay(), base.getVacationEndDay(), longDescription);
                case RegulationMode.FROST_PROTECTION:
                    return frost(longDescription);
                case RegulationMode.BOOST:
                    return boost(base, longDescription);
                case RegulationMode.ECO:
                    return eco(base, longDescription);
                default:
                    return auto(base, longDescription);
            }
        }

        /**
         * Returns null for AUTO, COMFORT, MANUAL and any unknown mode.
         */
        public static String subDescription(OWDBase base) {
            switch (base.getRegulationMode()) {
                case RegulationMode.VACATION:
                    return context.getString(R.string.sub_vacation);
                case RegulationMode.BOOST:
                    return context.getString(R.string.sub_boost);
                case RegulationMode.FROST_PROTECTION:
                    return context.getString(R.string.sub_frost);
                case RegulationMode.ECO:
                    return context.getString(R.string.sub_eco);
                default:
                    return null;
            }
        }

        /**
         * The date is read as UTC and shown as dd/MM/yy.
         */
        public static String textVacation(String date) {
            return ThermostatHelper.dateFormat(ThermostatHelper.date(date), "dd/MM/yy");
        }
    }

    /**
     * Marks int parameters that take INSERT, UPDATE or REMOVE. It has no members and checks
     * nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    /**
     * The thermostat ids come first here, which is the reverse of the parameter order of
     * notifyUpdate.
     */
    public interface UpdateCallback {
        void callback(HashSet<Integer> thermostatIds, HashSet<Integer> groupIds);
    }

    /**
     * The values are powers of two: 1, 2 and 4.
     */
    public static class ViewType {
        public static final int DAY_VIEW = 1;
        public static final int WEEK_VIEW = 2;
        public static final int YEAR_VIEW = 4;
    }

    /**
     * Mode codes compared in every mode switch in this class. The values are not contiguous, and
     * any other value falls to each switch's default.
     */
    public static class RegulationMode
    {
        public final static int AUTO = 1;
        public final static int COMFORT = 2;
        public final static int MANUAL = 3;
        public final static int VACATION = 4;
        public final static int BOOST = 8;
        public final static int FROST_PROTECTION = 6;
        public final static int ECO = 9;
    }

    public static class FloorType
    {
        public final static int TILE = 1;
        public final static int SOFT_FLOOR = 2;
    }

    /**
     * getTemperature picks its reading according to these values.
     */
    public static class SensorAppl
    {
        public final static int ROOM_FLOOR = 1;
        public final static int NOSENSOR = 2;
        public final static int FLOOR = 3;
        public final static int ROOM = 4;
    }

    public static class ThermostatErrorCode
    {
        public final static int NO_ERROR = 0;
        public final static int INTERNAL_SENSOR = 0x01;
        public final static int EXTERNAL_SENSOR = 0x02;
        public final static int OVERHEATING = 0x03;
        public final static int FAILURE = 10;
    }

    /**
     * Payload for a single thermostat. The SerializedName keys set the JSON field names Gson
     * writes for the serial number and name.
     */
    public static class SetThermostat extends OWDSendBase {
        @SerializedName("SerialNumber")
        String mSerialNumber;
        @SerializedName("ThermostatName")
        String mThermostatName;

        public SetThermostat(OWDThermostat thermostat) {
            mSerialNumber = thermostat.getSerialNumber();
            mThermostatName = thermostat.getThermostatName();
            setRegulationMode(thermostat.getRegulationMode());
            setComfortSetpoint(thermostat.getComfortSetpoint());
            setComfortEndTime(thermostat.getComfortEndTime());
            setManualModeSetpoint(thermostat.getManualModeSetpoint());
            setVacationEnabled(thermostat.getVacationEnabled());
            setVacationBeginDay(thermostat.getVacationBeginDay());
            setVacationEndDay(thermostat.getVacationEndDay());
            setBoostEndTime(thermostat.getBoostEndTime());
        }

        /**
         * Builds the same payload as the one-argument constructor and then adds the schedule.
         */
        public SetThermostat(OWDThermostat thermostat, boolean sendSchedule) {
            this(thermostat);
            setSchedule(thermostat.getSchedule());
        }
    }

    /**
     * Payload for a group. ExcludeThermostat carries thermostat serial numbers, and
     * ExcludeVacationData is true when vacation fields are to be left out.
     */
    public static class SetGroup extends json.groups.OWDSendBase {
        @SerializedName("GroupId")
        int mGroupId;
        @SerializedName("GroupName")
        String mGroupName;
        @SerializedName("ExcludeThermostat")
        ArrayList<String> mExcludeThermostat;
        @SerializedName("ExcludeVacationData")
        boolean mExcludeVacationData;

        /**
         * Passes a null exclude list, which Gson leaves out of the JSON by default, and sets
         * vacation data to be excluded.
         */
        public SetGroup(OWDGroupContent group) {
            this(group, null, true);
        }

        public SetGroup(OWDGroupContent group, ArrayList<String> excludeThermostat, boolean excludeVacation) {
            mExcludeThermostat = excludeThermostat;
            mExcludeVacationData = excludeVacation;
            mGroupId = group.getGroupId();
            mGroupName = group.getGroupName();
            setRegulationMode(group.getRegulationMode());
            setSchedule(group.getSchedule());
            setComfortSetpoint(group.getComfortSetpoint());
            setComfortEndTime(group.getComfortEndTime());
            setManualModeSetpoint(group.getManualModeSetpoint());
            setVacationEnabled(group.getVacationEnabled());
            setVacationBeginDay(group.getVacationBeginDay());
            setVacationEndDay(group.getVacationEndDay());
            setLastPrimaryModeIsAuto(group.getLastPrimaryModeIsAuto());
            setBoostEndTime(group.getBoostEndTime());
        }
    }
}
