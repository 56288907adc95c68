/*
 * Gson model of one EnergyUsage entry, holding its list of OWDUsage readings.
 */
package json.energyUsage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OWDEnergyUse {
    @SerializedName("Usage")
    private ArrayList<OWDUsage> mUsage;
    public ArrayList<OWDUsage> getUsage() { return mUsage; }
}
