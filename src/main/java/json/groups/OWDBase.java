/*
 * Plain Gson fields extended by OWDGroupContent, each with a getter and a setter. They cover
 * identity (Id, GroupId, GroupName), the regulation mode with its setpoints and comfort and boost
 * end times, a vacation period, frost protection and the weekly Schedule. An int or boolean that
 * is missing from the JSON keeps 0 or false, and a String or Schedule keeps null.
 */
package json.groups;

import com.google.gson.annotations.SerializedName;

/**
 * The fields groups and thermostats share. Temperatures are in hundredths of a degree Celsius,
 * dates are "yyyy-MM-dd'T'HH:mm:ss" in the thermostat's local time.
 */
public class OWDBase {
    /**
     * Zero when the JSON has no Id, as with every int field here; FrgConnect's demo path numbers
     * new entries one above the highest in use.
     */
    @SerializedName("Id")
    private int mId;
    public int getId() { return mId; }
    public void setId(int id) { this.mId = id; }

    @SerializedName("GroupId")
    private int mGroupId;
    public int getGroupId() { return mGroupId; }
    public void setGroupId(int groupId) { this.mGroupId = groupId; }

    @SerializedName("GroupName")
    private String mGroupName;
    public String getGroupName() { return mGroupName; }
    public void setGroupName(String groupName) { this.mGroupName = groupName; }

    @SerializedName("RegulationMode")
    private int mRegulationMode;
    public int getRegulationMode() { return mRegulationMode; }
    public void setRegulationMode(int regulationMode) { this.mRegulationMode = regulationMode; }

    @SerializedName("LastPrimaryModeIsAuto")
    private boolean mLastPrimaryModeIsAuto;
    public boolean getLastPrimaryModeIsAuto() { return mLastPrimaryModeIsAuto; }
    public void setLastPrimaryModeIsAuto(boolean lastPrimaryModeIsAuto) { this.mLastPrimaryModeIsAuto = lastPrimaryModeIsAuto; }

    /**
     * Hundredths of a degree Celsius, so 2150 means 21.5 °C; ManualModeSetpoint,
     * VacationTemperature and FrostProtectionTemperature use the same scale.
     */
    @SerializedName("ComfortSetpoint")
    private int mComfortSetpoint;
    public int getComfortSetpoint() { return mComfortSetpoint; }
    public void setComfortSetpoint(int comfortSetpoint) { this.mComfortSetpoint = comfortSetpoint; }

    /**
     * Kept as the raw text in the pattern given above; nothing here parses or checks it, so a
     * malformed value passes through unchanged, as it does for the other date fields.
     */
    @SerializedName("ComfortEndTime")
    private String mComfortEndTime;
    public String getComfortEndTime() { return mComfortEndTime; }
    public void setComfortEndTime(String comfortEndTime) { this.mComfortEndTime = comfortEndTime; }

    @SerializedName("ManualModeSetpoint")
    private int mManualModeSetpoint;
    public int getManualModeSetpoint() { return mManualModeSetpoint; }
    public void setManualModeSetpoint(int manualModeSetpoint) { this.mManualModeSetpoint = manualModeSetpoint; }

    @SerializedName("BoostEndTime")
    private String mBoostEndTime;
    public String getBoostEndTime() { return mBoostEndTime; }
    public void setBoostEndTime(String boostEndTime) { this.mBoostEndTime = boostEndTime; }

    /**
     * The flag and the two days below are separate fields, so setting the flag does not itself
     * fill in or clear VacationBeginDay and VacationEndDay.
     */
    @SerializedName("VacationEnabled")
    private boolean mVacationEnabled;
    public boolean getVacationEnabled() { return mVacationEnabled; }
    public void setVacationEnabled(boolean vacationEnabled) { this.mVacationEnabled = vacationEnabled; }

    @SerializedName("VacationBeginDay")
    private String mVacationBeginDay;
    public String getVacationBeginDay() { return mVacationBeginDay; }
    public void setVacationBeginDay(String vacationBeginDay) { this.mVacationBeginDay = vacationBeginDay; }

    @SerializedName("VacationEndDay")
    private String mVacationEndDay;
    public String getVacationEndDay() { return mVacationEndDay; }
    public void setVacationEndDay(String vacationEndDay) { this.mVacationEndDay = vacationEndDay; }

    @SerializedName("VacationTemperature")
    private int mVacationTemperature;
    public int getVacationTemperature() { return mVacationTemperature; }
    public void setVacationTemperature(int vacationTemperature) { this.mVacationTemperature = vacationTemperature; }

    @SerializedName("FrostProtectionTemperature")
    private int mFrostProtectionTemperature;
    public int getFrostProtectionTemperature() { return mFrostProtectionTemperature; }
    public void setFrostProtectionTemperature(int frostProtectionTemperature) { this.mFrostProtectionTemperature = frostProtectionTemperature; }

    /**
     * Null when the JSON has no Schedule, so code reading getDays must check it first.
     */
    @SerializedName("Schedule")
    private OWDSchedule mSchedule;
    public OWDSchedule getSchedule() { return mSchedule; }
    public void setSchedule(OWDSchedule schedule) { this.mSchedule = schedule; }

    /**
     * 1 insert, 2 update, 3 remove (ThermostatHelper.INSERT...); only notifications carry it.
     */
    @SerializedName("Action")
    private int mAction;
    public int getAction() { return mAction; }
    public void setAction(int action) { this.mAction = action; }
}
