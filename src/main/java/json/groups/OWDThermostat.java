/*
 * One thermostat as Gson reads it from the server, adding identity, readings, limits and clock
 * settings to the fields it inherits from OWDBase. Readings and state fields have setters so the
 * app can change its local copy after a later message. Identity fields other than serial number
 * and name, limits and diagnostics have only getters, so only deserialization fills them. A key
 * missing from the reply leaves 0, false or null.
 */
package json.groups;

import com.google.gson.annotations.SerializedName;

public class OWDThermostat extends OWDBase {
    @SerializedName("SerialNumber")
    private String mSerialNumber;
    public String getSerialNumber() { return mSerialNumber; }
    public void setSerialNumber(String serialNumber) { this.mSerialNumber = serialNumber; }

    @SerializedName("ThermostatName")
    private String mThermostatName;
    public String getThermostatName() { return mThermostatName; }
    public void setThermostatName(String thermostatName) { this.mThermostatName = thermostatName; }

    /**
     * Read-only: only deserialization sets it.
     */
    @SerializedName("CustomerId")
    private int mCustomerId;
    public int getCustomerId() { return mCustomerId; }

    /**
     * Has a setter so a later reading can overwrite the value from the full thermostat list.
     */
    @SerializedName("RoomTemperature")
    private int mRoomTemperature;
    public int getRoomTemperature() { return mRoomTemperature; }
    public void setRoomTemperature(int roomTemperature) { this.mRoomTemperature = roomTemperature; }

    @SerializedName("FloorTemperature")
    private int mFloorTemperature;
    public int getFloorTemperature() { return mFloorTemperature; }
    public void setFloorTemperature(int floorTemperature) { this.mFloorTemperature = floorTemperature; }

    /**
     * ThermostatHelper.SensorAppl: 1 room with floor limit, 2 none, 3 floor, 4 room.
     */
    @SerializedName("SensorAppl")
    private int mSensorAppl;
    public int getSensorAppl() { return mSensorAppl; }
    public void setSensorAppl(int sensorAppl) { this.mSensorAppl = sensorAppl; }

    /**
     * Plain boolean: an absent key reads as offline.
     */
    @SerializedName("Online")
    private boolean mOnline;
    public boolean getOnline() { return mOnline; }
    public void setOnline(boolean online) { this.mOnline = online; }

    @SerializedName("Heating")
    private boolean mHeating;
    public boolean getHeating() { return mHeating; }
    public void setHeating(boolean heating) { this.mHeating = heating; }

    /**
     * The minimum and maximum setpoints come only from the server; nothing here keeps another
     * value within them.
     */
    @SerializedName("MinSetpoint")
    private int mMinSetpoint;
    public int getMinSetpoint() { return mMinSetpoint; }

    @SerializedName("MaxSetpoint")
    private int mMaxSetpoint;
    public int getMaxSetpoint() { return mMaxSetpoint; }

    @SerializedName("OpenWindow")
    private boolean mOpenWindow;
    public boolean getOpenWindow() { return mOpenWindow; }

    @SerializedName("AdaptiveMode")
    private boolean mAdaptiveMode;
    public boolean getAdaptiveMode() { return mAdaptiveMode; }

    /**
     * ThermostatHelper.ThermostatErrorCode.
     */
    @SerializedName("ErrorCode")
    private int mErrorCode;
    public int getErrorCode() { return mErrorCode; }

    /**
     * Text as sent by the server; nothing here parses it.
     */
    @SerializedName("SWversion")
    private String mSWversion;
    public String getSWversion() { return mSWversion; }

    /**
     * Offset from UTC in seconds; DaylightSavingActive adds one hour.
     */
    @SerializedName("TimeZone")
    private int mTimeZone;
    public int getTimeZone() { return mTimeZone; }

    /**
     * Example: TimeZone 3600 with this flag true gives an offset of 7200 seconds.
     */
    @SerializedName("DaylightSavingActive")
    private boolean mDaylightSavingActive;
    public boolean getDaylightSavingActive() { return mDaylightSavingActive; }
}
