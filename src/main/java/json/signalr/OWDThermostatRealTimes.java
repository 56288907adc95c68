/*
 * Live reading of one thermostat as sent over the hub. Its state keys match those of
 * OWDThermostat, and every field is read-only.
 */
package json.signalr;

import com.google.gson.annotations.SerializedName;

/**
 * A live reading of one thermostat.
 */
public class OWDThermostatRealTimes {
    /**
     * Plain int: an absent key reads as 0.
     */
    @SerializedName("Id")
    private int mId;
    public int getId() { return mId; }

    /**
     * Passed through as the server sends it; nothing here interprets the value.
     */
    @SerializedName("Action")
    private int mAction;
    public int getAction() { return mAction; }

    /**
     * These temperature keys match OWDThermostat's, in the same integer units.
     */
    @SerializedName("RoomTemperature")
    private int mRoomTemperature;
    public int getRoomTemperature() { return mRoomTemperature; }

    @SerializedName("FloorTemperature")
    private int mFloorTemperature;
    public int getFloorTemperature() { return mFloorTemperature; }

    @SerializedName("SensorAppl")
    private int mSensorAppl;
    public int getSensorAppl() { return mSensorAppl; }

    @SerializedName("Online")
    private boolean mOnline;
    public boolean getOnline() { return mOnline; }

    @SerializedName("Heating")
    private boolean mHeating;
    public boolean getHeating() { return mHeating; }
}
