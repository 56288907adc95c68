/*
 * Request body that carries a group's or a thermostat's settings to the server, written by Gson
 * under each field's SerializedName key. There are only setters, so callers fill it and nothing
 * reads it back. Each int and boolean field is always written, so a setting left unset goes out as
 * 0 or false. The Boolean field differs: unless its setter is called, it stays null.
 */
package json.groups;

import com.google.gson.annotations.SerializedName;

/**
 * The settings sent to the server for a group (ThermostatHelper.SetGroup) or a thermostat
 * (ThermostatHelper.SetThermostat), under the keys OWDBase reads them from.
 */
public class OWDSendBase {
    /**
     * A plain int, so a caller that never sets it sends 0.
     */
    @SerializedName("RegulationMode")
    private int mRegulationMode;
    public void setRegulationMode(int regulationMode) { this.mRegulationMode = regulationMode; }

    /**
     * Boxed: SetThermostat leaves it unset, and a null is not sent, so the thermostat keeps its own.
     */
    @SerializedName("LastPrimaryModeIsAuto")
    private Boolean mLastPrimaryModeIsAuto;
    /**
     * Takes a primitive, so once this setter is called the field can no longer be null and will be
     * sent.
     */
    public void setLastPrimaryModeIsAuto(boolean lastPrimaryModeIsAuto) { this.mLastPrimaryModeIsAuto = lastPrimaryModeIsAuto; }

    @SerializedName("ComfortSetpoint")
    private int mComfortSetpoint;
    public void setComfortSetpoint(int comfortSetpoint) { this.mComfortSetpoint = comfortSetpoint; }

    /**
     * A string handed through as the caller formats it; nothing here parses or checks it.
     */
    @SerializedName("ComfortEndTime")
    private String mComfortEndTime;
    public void setComfortEndTime(String comfortEndTime) { this.mComfortEndTime = comfortEndTime; }

    @SerializedName("ManualModeSetpoint")
    private int mManualModeSetpoint;
    public void setManualModeSetpoint(int manualModeSetpoint) { this.mManualModeSetpoint = manualModeSetpoint; }

    @SerializedName("BoostEndTime")
    private String mBoostEndTime;
    public void setBoostEndTime(String boostEndTime) { this.mBoostEndTime = boostEndTime; }

    /**
     * Sent as false unless set, alongside whatever begin and end days are set.
     */
    @SerializedName("VacationEnabled")
    private boolean mVacationEnabled;
    public void setVacationEnabled(boolean vacationEnabled) { this.mVacationEnabled = vacationEnabled; }

    @SerializedName("VacationBeginDay")
    private String mVacationBeginDay;
    public void setVacationBeginDay(String vacationBeginDay) { this.mVacationBeginDay = vacationBeginDay; }

    @SerializedName("VacationEndDay")
    private String mVacationEndDay;
    public void setVacationEndDay(String vacationEndDay) { this.mVacationEndDay = vacationEndDay; }

    /**
     * The schedule goes out as a nested object built from OWDSchedule's own fields.
     */
    @SerializedName("Schedule")
    private OWDSchedule mSchedule;
    public void setSchedule(OWDSchedule schedule) { this.mSchedule = schedule; }
}
