/*
 * Gson model of one Usage item, read-only, carrying EnergyKWattHour as a float.
 */
package json.energyUsage;

import com.google.gson.annotations.SerializedName;

public class OWDUsage {
    @SerializedName("EnergyKWattHour")
    private float mEnergyKWattHour;
    public float getEnergyKWattHour() { return mEnergyKWattHour; }
}
