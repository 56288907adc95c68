package json.energyUsage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OWDEnergy {
    @SerializedName("MondayIsFirstDay")
    private boolean mMondayIsFirstDay;
    public boolean getMondayIsFirstDay() { return mMondayIsFirstDay; }
    /**
     * This overload takes a boolean and sets the Monday-first flag; the list overload below shares
     * its name.
     */
    public void setEnergyUsage(boolean enerygUsage) { this.mMondayIsFirstDay = enerygUsage; }

    @SerializedName("EnergyUsage")
    private ArrayList<OWDEnergyUse> mEnergyUsage;
    public ArrayList<OWDEnergyUse> getEnergyUsage() {
        return mEnergyUsage;
    }
    public void setEnergyUsage(ArrayList<OWDEnergyUse> energyUsage) {
        this.mEnergyUsage = energyUsage;
    }
}
