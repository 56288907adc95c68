/*
 * A hub message may hold full thermostats, full groups or live readings. Each list stays null when
 * its key is absent, and each getter hides that.
 */
package json.signalr;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

/**
 * One message of the notification hub. A list the message leaves out comes back empty, never null.
 */
public class OWDResponse {
    @SerializedName("Thermostats")
    private ArrayList<OWDThermostat> mThermostats;
    public ArrayList<OWDThermostat> getThermostats() {
        // The fallback is a new list on each call that is never stored. Adding to it changes
        // nothing in the message, and two calls give different objects.
        return mThermostats != null ? mThermostats : new ArrayList<OWDThermostat>();
    }

    @SerializedName("Groups")
    private ArrayList<OWDGroupContent> mGroups;
    public ArrayList<OWDGroupContent> getGroups() {
        return mGroups != null ? mGroups : new ArrayList<OWDGroupContent>();
    }

    @SerializedName("ThermostatRealTimes")
    private ArrayList<OWDThermostatRealTimes> mThermostatRealTimes;
    public ArrayList<OWDThermostatRealTimes> getThermostatRealTimes() {
        return mThermostatRealTimes != null ? mThermostatRealTimes : new ArrayList<OWDThermostatRealTimes>();
    }
}
