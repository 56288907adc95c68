/*
 * One group as getGroups returns it: the OWDBase settings plus the thermostats in it, a list that
 * FrgConnect's demo path starts empty.
 */
package json.groups;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OWDGroupContent extends OWDBase {
    @SerializedName("Thermostats")
    private ArrayList<OWDThermostat> mThermostats;
    public ArrayList<OWDThermostat> getThermostats() { return mThermostats; }
    public void setThermostats(ArrayList<OWDThermostat> thermostats) { this.mThermostats = thermostats; }
}
