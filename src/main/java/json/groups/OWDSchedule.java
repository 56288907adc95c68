/*
 * Gson model of a weekly schedule: the list of OWDDay entries plus the ModifiedDueToVerification
 * flag sent with it. Both stay null or false when the JSON leaves them out.
 */
package json.groups;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OWDSchedule {
    @SerializedName("Days")
    private ArrayList<OWDDay> mDays;
    public ArrayList<OWDDay> getDays() { return mDays; }
    public void setDays(ArrayList<OWDDay> days) { this.mDays = days; }

    @SerializedName("ModifiedDueToVerification")
    private boolean mModifiedDueToVerification;
    public boolean getModifiedDueToVerification() { return mModifiedDueToVerification; }
    public void setModifiedDueToVerification(boolean modifiedDueToVerification) { this.mModifiedDueToVerification = modifiedDueToVerification; }
}
