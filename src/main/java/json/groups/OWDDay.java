/*
 * Gson model of one day of a schedule: a WeekDayGrpNo number and its list of OWDEvent items, which
 * FrgScheduleCopy replaces wholesale through setEvents when it copies another day.
 */
package json.groups;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OWDDay {
    @SerializedName("WeekDayGrpNo")
    private int mWeekDayGrpNo;
    public int getWeekDayGrpNo() { return mWeekDayGrpNo; }
    public void setWeekDayGrpNo(int weekDayGrpNo) { this.mWeekDayGrpNo = weekDayGrpNo; }

    @SerializedName("Events")
    private ArrayList<OWDEvent> mEvents;
    public ArrayList<OWDEvent> getEvents() { return mEvents; }
    public void setEvents(ArrayList<OWDEvent> events) { this.mEvents = events; }
}
