/*
 * Gson model of the answer to postEnergyUsage: a list of usage entries plus a flag for whether the
 * week starts on Monday. DataFetcherOWD turns an answer whose list is null into an error.
 */
package json.energyUsage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OWDEnergy {
    @SerializedName("MondayIsFirstDay")
    private boolean mMondayIsFirstDay;
    public boolean getMondayIsFirstDay() { return mMondayIsFirstDay; }
    public void setMondayIsFirstDay(boolean mondayIsFirstDay) { this.mMondayIsFirstDay = mondayIsFirstDay; }

    @SerializedName("EnergyUsage")
    private ArrayList<OWDEnergyUse> mEnergyUsage;
    public ArrayList<OWDEnergyUse> getEnergyUsage() {
        return mEnergyUsage;
    }
    public void setEnergyUsage(ArrayList<OWDEnergyUse> energyUsage) {
        this.mEnergyUsage = energyUsage;
    }
}
