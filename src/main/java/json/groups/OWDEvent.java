package json.groups;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class OWDEvent {
    /**
     * Seconds from the day's midnight; 86400 or more is after midnight, on the next day.
     */
    @SerializedName("Time")
    private int mTime;
    public int getTime() { return mTime; }
    public void setTime(int time) { this.mTime = time; }

    @SerializedName("Active")
    private boolean mActive;
    public boolean getActive() { return mActive; }
    public void setActive(boolean active) { this.mActive = active; }

    @SerializedName("ScheduleType")
    private int mScheduleType;
    public int getScheduleType() { return mScheduleType; }
    public void setScheduleType(int scheduleType) { this.mScheduleType = scheduleType; }

    @SerializedName("Temperature")
    private int mTemperature;
    public int getTemperature() { return mTemperature; }
    public void setTemperature(int temperature) { this.mTemperature = temperature; }

    /**
     * "HH:mm" of Time on a 24 hour clock; a time on the next day gives its clock time there (90000 is "01:00").
     */
    public String getClock() {
        int seconds = mTime % (24 * 60 * 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    public boolean getEventIsOnNextDay() { return mTime >= 24 * 60 * 60; }
}
