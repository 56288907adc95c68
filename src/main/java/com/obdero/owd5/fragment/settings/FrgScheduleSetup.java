/*
 * Lets the user edit a thermostat group's weekly schedule and send it to the server, with one
 * swipeable page per weekday. onActivityCreated deep-copies the group's days into the static
 * schedule list. Every page adapter reads that list and modifyToSeconds rewrites it. Each page's
 * RecyclerView shows one row per event and, while one event is expanded, an editor row holding
 * time pickers or a temperature slider. Every edit goes through onChange, which marks the screen
 * dirty and enables OK; okClick writes schedule into the group and its thermostats and posts it,
 * and each exit path clears schedule so the next open starts from the stored week.
 */
package com.obdero.owd5.fragment.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseFragment;
import com.obdero.owd5.helpers.ViewHelper;
import com.obdero.owd5.view.PercentSlider;

import java.util.ArrayList;
import java.util.Calendar;

import json.DataFetcherOWD;
import json.fetch.PostOWDUpdateGroup;
import json.groups.OWDDay;
import json.groups.OWDEvent;
import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;
import json.shared.OWDStatus;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.views.IDSwipeView;
import valdalia.views.IDSwipeViewAdapter;
import valdalia.views.IDSwitchView;

@Layout.InitAllViews
public class FrgScheduleSetup extends BaseFragment implements View.OnClickListener {

    /**
     * One tab per weekday, index 0 being Monday; filled in onActivityCreated from the views whose
     * IDs are "d0" to "d6".
     */
    TextView[] tabs = new TextView[7];
    TextView title_group;
    TextView lastSelected;
    IDSwipeView view_pager;
    View ok;
    /**
     * Static, so the working copy outlives this fragment instance; it is rebuilt only when null
     * and is set back to null on each way out of the screen.
     */
    public static ArrayList<OWDDay> schedule;
    OWDGroupContent group;
    /**
     * Every RecyclerView a page has shown, kept so modifyToSeconds can refresh all pages when a
     * change spills into a neighbouring day.
     */
    ArrayList<RecyclerView> visLists = new ArrayList<RecyclerView>();
    /**
     * Bounds of the temperature slider, in the same units as OWDEvent temperatures: slider percent
     * 0 maps to 500 and 1 maps to 4000.
     */
    int minTemp = 500;
    int maxTemp = 4000;
    /**
     * Set by onChange on the first edit and by a result from the copy screen; it decides whether
     * okClick sends anything and whether back asks before leaving.
     */
    boolean changes = false;
    IDSwipeViewAdapter<OWDDay> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The group is looked up by its ID; when it is gone this method stops here and onStart
        // pops the screen.
        group = ThermostatHelper.getGroup(getArguments().getInt("ID"));
        if(group == null)
        {
            return;
        }
        title_group.setText(group.getGroupName());
        setOKButtonEnabled(changes);
        // Built only once per editing session, so a page recreated while schedule still holds
        // edits keeps them instead of re-reading the group.
        if(schedule == null) {
            schedule = new ArrayList<OWDDay>();
            for(OWDDay orig : group.getSchedule().getDays()) {
                OWDDay day = new OWDDay();
                // Days are numbered from 1 in list order.
                day.setWeekDayGrpNo(schedule.size() + 1);
                day.setEvents(new ArrayList<OWDEvent>());
                for(OWDEvent ev : orig.getEvents()) {
                    OWDEvent e = new OWDEvent();
                    e.setTime(ev.getTime());
                    e.setActive(ev.getActive());
                    e.setScheduleType(ev.getScheduleType());
                    e.setTemperature(ev.getTemperature());
                    day.getEvents().add(e);
                }
                // The first event of each day is forced on; EventHolder hides its switch, so it
                // cannot be turned off.
                day.getEvents().get(0).setActive(true);
                schedule.add(day);
            }
        }

        for(int i = 0 ; i < tabs.length ; i++) {
            String n = ThermostatHelper.getSingleDayOfWeek(i);
            // Tab views are looked up by name, "d" plus the index, so the layout must define the
            // IDs d0 through d6.
            tabs[i] = getView().findViewById(getResources().getIdentifier("d" + i, "id", getContext().getPackageName()));
            tabs[i].setText(n);
            tabs[i].setOnClickListener(this);
        }
        // Each page is built for one OWDDay, and its event list gets its own adapter with its own
        // expanded and showTemp state, so an editor opened on one day leaves the other days alone.
        view_pager.setAdapter(adapter = new IDSwipeViewAdapter<OWDDay>(R.layout.page_schedule) {


            public View getView(View view, final int day, final OWDDay item) {
                if (view == null) {
                    view = View.inflate(getContext(), R.layout.page_schedule, null);
                }

                ((TextView)view.findViewById(R.id.schedule_hint)).setText(getResources().getString(R.string.start_time_and_temperature_for, ThermostatHelper.getDayOfWeek(day)));
                final RecyclerView list = view.findViewById(R.id.list);
                final NestedScrollView scrollview = view.findViewById(R.id.scrollview);
                // A recycled page view would otherwise be added twice.
                if(!visLists.contains(list))
                    visLists.add(list);
                final RecyclerView.Adapter<IDHolder<OWDEvent>> adapter = new RecyclerView.Adapter<IDHolder<OWDEvent>>() {

                    // Schedule type of the event whose editor row is open, or -1 when none is; it
                    // is used directly as a list position, so the code treats an event's schedule
                    // type as its index within the day.
                    int expanded = -1;


                    @Override
                    public IDHolder<OWDEvent> onCreateViewHolder(final ViewGroup parent, int viewType) {
                        switch(viewType)
                        {
                            case 0:
                                return new EventHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_event, parent, false));
                            case 1:
                                return new ModifyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_modify, parent, false));
                        }
                        // Any other view type gets no holder; getItemViewType only returns 0 or 1.
                        return null;
                    }

                    @Override
                    public void onBindViewHolder(IDHolder<OWDEvent> holder, int position) {
                        holder.bindObject(this.getObject(position));
                    }

                    public int getItemCount() {
                        // One extra row while an editor is open.
                        return expanded == -1 ? item.getEvents().size() : item.getEvents().size() + 1;
                    }

                    // The editor row sits right after the expanded event, so later rows shift by one
                    OWDEvent getObject(int position)
                    {
                        // For example, with six events and expanded 2, positions 0 to 2 give
                        // events 0 to 2, position 3 gives event 2 again for its editor, and
                        // positions 4 to 6 give events 3 to 5.
                        return item.getEvents().get(expanded == -1 || position <= expanded ? position : (position - 1));
                    }

                    public int getItemViewType(int position) {
                        // Only the row right after the expanded event is an editor (type 1); every
                        // other row is an event row (type 0).
                        return expanded == -1 || position != (expanded + 1) ? 0 : 1;
                    }
                    public long getItemId(int position) {
                        OWDEvent obj = this.getObject(position);
                        // The editor row gets the negated schedule type minus one as its ID, to
                        // keep it apart from every event row (type 0 included).
                        if(this.getItemViewType(position) == 1)
                            return -obj.getScheduleType() - 1;
                        // An event row uses its schedule type as its stable ID, and EventHolder
                        // also shows that ID as the event number.
                        return obj.getScheduleType();
                    }

                    {
                        // Stable IDs let RecyclerView match rows across the frequent
                        // notifyDataSetChanged calls.
                        setHasStableIds(true);
                    }

                    // Editor row for the expanded event, showing either the time pickers or the
                    // temperature slider depending on showTemp; every accepted change is written
                    // straight into the shared schedule.
                    @Layout.InitAllViews
                    class ModifyHolder extends IDHolder<OWDEvent> implements NumberPicker.OnValueChangeListener, PercentSlider.PercentSliderCallback
                    {
                        NumberPicker picker_hour;
                        NumberPicker picker_min;
                        NumberPicker picker_ampm;
                        TextView degrees_primary;
                        TextView degrees_secondary;
                        PercentSlider slider;
                        View time_layout;
                        View temp_layout;
                        OWDEvent e;
                        /**
                         * Allowed time window for this event's schedule type, read from
                         * ThermostatHelper on bind; these times may run past one day's seconds.
                         */
                        int minSeconds, maxSeconds;
                        int seconds = -1;

                        /**
                         * False while the pickers are being set from code, so onValueChange
                         * ignores those changes.
                         */
                        boolean initialized = false;

                        public ModifyHolder(View itemView) {
                            super(itemView);
                            initialized = false;
                            picker_hour.setMinValue(0);
                            // In 12-hour mode the hour picker runs from 0 to 11, and the formatter
                            // shows 0 as 12.
                            picker_hour.setMaxValue(Config.AMPM ? 11 : 23);
                            picker_hour.setWrapSelectorWheel(true);
                            picker_hour.setFormatter(new NumberPicker.Formatter() {
                                @Override
                                public String format(int value) {
                                    return (!Config.AMPM || value != 0) ? "" + value : "12";
                                }
                            });
                            picker_min.setMinValue(0);
                            picker_min.setMaxValue(3);
                            // Minutes move in quarter hours: picker value v stands for v times 15
                            // minutes.
                            picker_min.setDisplayedValues(new String[]{"00", "15", "30", "45"});
                            picker_min.setWrapSelectorWheel(true);
                            picker_min.setOnValueChangedListener(this);
                            picker_hour.setOnValueChangedListener(this);
                            // The AM/PM picker is shown and wired up only in 12-hour mode.
                            if(Config.AMPM) {
                                picker_ampm.setVisibility(View.VISIBLE);
                                picker_ampm.setDisplayedValues(new String[]{"AM", "PM"});
                                picker_ampm.setMinValue(0);
                                picker_ampm.setMaxValue(1);
                                picker_ampm.setOnValueChangedListener(this);
                            }
                            slider.setCallback(this);
                            degrees_primary.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                            degrees_secondary.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                        }


                        @Override
                        public void bindObject(OWDEvent object) {
                            e = object;
                            initialized = false;
                            degrees_primary.setTextColor(getResources().getColor(R.color.colorPrimary));
                            degrees_secondary.setTextColor(getResources().getColor(R.color.colorPrimary));
                            // showTemp, shared by the page's adapter, picks which half of the
                            // editor is visible.
                            temp_layout.setVisibility(showTemp ? View.VISIBLE : View.GONE);
                            time_layout.setVisibility(showTemp ? View.GONE : View.VISIBLE);
                            ThermostatHelper.setDegrees(degrees_primary, degrees_secondary, e.getTemperature());
                            // For example, time 53100 is 14:45. The hour is 14 in 24-hour mode, or
                            // 2 with PM in 12-hour mode. The minute value is 53100 / 60 = 885, 885
                            // % 60 = 45, 45 / 15 = 3, shown as "45".
                            picker_ampm.setValue((e.getTime() % ThermostatHelper.DayInSeconds) / 3600 >= 12 ? 1 : 0);
                            picker_hour.setValue(e.getTime() / 3600 % (!Config.AMPM ? 24 : 12));
                            picker_min.setValue((e.getTime() / 60) % 60 / 15);
                            // The limit tables are indexed by schedule type.
                            minSeconds = ThermostatHelper.MinTimeLimits[e.getScheduleType()];
                            maxSeconds = ThermostatHelper.MaxTimeLimits[e.getScheduleType()];
                            // Maps the temperature onto 0..1 across minTemp..maxTemp; 2250 gives
                            // (2250 - 500) / 3500 = 0.5.
                            slider.setPercent((float)(e.getTemperature() - minTemp) / (maxTemp - minTemp));
                            initialized = true;
                        }

                        @Override
                        public void onValueChange(NumberPicker picker, int prev, int now) {
                            if(!initialized)
                                return;
                            boolean forward = false;
                            boolean preventTime = false;
                            if(picker.getId() == R.id.picker_min) {
                                // True for a forward step, including the 3→0 (45→00) wrap.
                                forward = ((prev + 1) % 4 == now);
                                // Minutes wrapped around, so carry into the hour
                                if (Math.abs(prev - now) > 2) {
                                    int i = picker_hour.getValue();
                                    // The offset of 11 or 23 keeps the sum non-negative before the
                                    // modulo, and the +1 in setValue restores it, so the hour
                                    // moves by exactly one. Hour 5 forward gives (5 + 1 + 23) % 24
                                    // = 5, so the picker is set to 6. Hour 0 backward gives (0 - 1
                                    // + 23) % 24 = 22, so it is set to 23.
                                    i = (i + (forward ? 1 : -1) + (Config.AMPM ? 11 : 23));
                                    i = i % (Config.AMPM ? 12 : 24);
                                    picker_hour.setValue(i + 1);
                                    // Marks the hour as moved by the carry, so the AM/PM check
                                    // below reuses the minutes' direction instead of the hour
                                    // picker's prev and now.
                                    preventTime = true;
                                }
                            }

                            if(preventTime || picker.getId() == R.id.picker_hour)
                            {
                                if (Config.AMPM) {
                                    if (!preventTime)
                                        forward = (prev + 1) % 12 == now;
                                    // Crossing between 11 and 12 flips AM/PM: either a forward
                                    // step onto value 0 (shown as 12) or a backward step onto 11.
                                    // initialized is cleared around the flip, so the AM/PM
                                    // listener call it triggers is ignored.
                                    if (forward && picker_hour.getValue() == 0 || (!forward && picker_hour.getValue() == 11))
                                    {
                                        initialized = false;
                                        picker_ampm.setValue(1 - picker_ampm.getValue());
                                        initialized = true;
                                    }
                                }
                            }
                            // For example, hour 2 with minute value 3 and PM gives 7200 + 2700 +
                            // 43200 = 53100.
                            seconds = picker_hour.getValue() * 3600 +
                                    picker_min.getValue() * 15 * 60;
                            if(Config.AMPM && picker_ampm.getValue() == 1)
                            {
                                seconds += 43200;
                            }
                            // A time earlier than the type's minimum is read as the same clock
                            // time on the following day, one DayInSeconds later.
                            if(seconds < minSeconds)
                            {
                                seconds += ThermostatHelper.DayInSeconds;
                            }
                            // A time past the maximum is not stored, so the event keeps its
                            // previous time even though the pickers show the new one.
                            if(seconds <= maxSeconds) {
                                FrgScheduleSetup.this.onChange();
                                // items.indexOf(item) gives this page's day index; modifyToSeconds
                                // writes the time and pushes colliding events away.
                                modifyToSeconds(seconds, e.getScheduleType(), items.indexOf(item));
                                list.getAdapter().notifyDataSetChanged();

                            }
                        }


                        @Override
                        public boolean onChange(float percent) {
                            e.setTemperature((int)(minTemp + percent * (maxTemp - minTemp)));
                            // Stops the list and the pager from treating the drag as a scroll or a
                            // swipe while the slider moves.
                            list.requestDisallowInterceptTouchEvent(true);
                            view_pager.requestDisallowInterceptTouchEvent(true);
                            // Refreshes the rows so the shown temperature follows the drag; the
                            // screen is marked changed only on lift.
                            list.getAdapter().notifyDataSetChanged();
                            return true;
                        }

                        @Override
                        public boolean onLift(float percent) {
                            // Hands touch handling back to the list and the pager, then marks the
                            // screen changed once the drag ends.
                            list.requestDisallowInterceptTouchEvent(false);
                            view_pager.requestDisallowInterceptTouchEvent(false);
                            FrgScheduleSetup.this.onChange();
                            return false;
                        }
                    }

                    // Summary row of one event, showing its number, clock time, temperature and
                    // on/off switch; tapping the time or the temperature opens the editor row
                    // below it.
                    @Layout.InitAllViews
                    class EventHolder extends IDHolder<OWDEvent> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
                    {
                        TextView time;
                        TextView temp;
                        IDSwitchView switch_view;
                        TextView event_hint;
                        TextView temp_hint;
                        TextView time_hint;
                        View temp_container;
                        View time_container;
                        OWDEvent event;

                        public EventHolder(View itemView) {
                            super(itemView);
                        }

                        @Override
                        public void bindObject(OWDEvent object) {
                            event = object;
                            // getItemId() is the event's schedule type, so events are numbered
                            // from 1.
                            String event_str = getItemId() + 1 + ". " + getResources().getString(R.string.event);

                            event_hint.setText(event_str);
                            // The hint texts are set only for schedule type 0.
                            if(object.getScheduleType() == 0) {
                                time_hint.setText(R.string.start_time);
                                temp_hint.setText(R.string.temperature);
                            }
                            // Type 0 is the first event, which is always active, so its switch is
                            // hidden.
                            switch_view.setVisibility(object.getScheduleType() == 0 ? View.INVISIBLE : View.VISIBLE);
                            // A recycled row still has its listener; showing the state is no change.
                            switch_view.setOnCheckedChangeListener(null);
                            switch_view.setChecked(object.getActive());
                            switch_view.setOnCheckedChangeListener(this);
                            time.setText(ThermostatHelper.clock(object));
                            time_container.setOnClickListener(this);
                            temp.setText(ThermostatHelper.getTemperature(object.getTemperature()) + (Config.FAHRENHEIT ? "°F" : "°C"));
                            temp_container.setOnClickListener(this);
                        }

                        @Override
                        public void onClick(View v) {
                            int scheduleType = event.getScheduleType();
                            switch(v.getId())
                            {
                                case R.id.temp_container:
                                {
                                    // Tapping the half that is already open on the open event
                                    // closes the editor; any other tap opens this event's editor
                                    // on the tapped half.
                                    if(scheduleType == expanded && showTemp)
                                        expanded = -1;
                                    else
                                    {
                                        showTemp = true;
                                        expanded = scheduleType;
                                    }
                                    break;
                                }
                                case R.id.time_container:
                                {
                                    if(scheduleType == expanded && !showTemp)
                                        expanded = -1;
                                    else
                                    {
                                        showTemp = false;
                                        expanded = scheduleType;
                                    }
                                    break;
                                }
                            }
                            list.getAdapter().notifyDataSetChanged();

                            // Posted so the scroll runs after the list has laid out its new rows;
                            // it scrolls the list child at the expanded index toward the middle of
                            // the scroll view.
                            if(expanded != -1)
                                scrollview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        View v = list.getChildAt(expanded);
                                        if(v != null)
                                            scrollview.smoothScrollTo(0, (int)v.getY() - (int)list.getY() - (scrollview.getHeight() / 2));
                                    }
                                });
                        }

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            event.setActive(isChecked);
                            // Clamps the time into the type's window before modifyToSeconds, which
                            // moves neighbouring events only when this event is now active.
                            if(event.getTime() < ThermostatHelper.MinTimeLimits[event.getScheduleType()])
                                event.setTime(ThermostatHelper.MinTimeLimits[event.getScheduleType()]);
                            else if(event.getTime() > ThermostatHelper.MaxTimeLimits[event.getScheduleType()])
                                event.setTime(ThermostatHelper.MaxTimeLimits[event.getScheduleType()]);
                            modifyToSeconds(event.getTime(), event.getScheduleType(), items.indexOf(item));
                            // This resolves to the fragment's onChange, which marks the edit.
                            onChange();
                        }
                    }
                    // Shared by every holder of this page: true shows the temperature half of the
                    // editor, false the time half.
                    private boolean showTemp = false;
                };
                list.setAdapter(adapter);
                ViewHelper.setupRecyclerList(list);

                return view;
            }

            @Override
            public void onEnterView(int position, OWDDay item) {
                // Keeps the highlighted tab in step with swipes.
                setDay(position);
            }
        });
        adapter.setItems(schedule);
        // Week starts on Monday (index 0)
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        view_pager.setCurrentItem(day, true);
        setDay(day);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing group makes onActivityCreated stop early, so the screen is closed here
        // instead.
        if(group == null)
            getFragmentManager().popBackStack();
    }

    @Layout.OnClick(R.id.done)
    private void okClick()
    {
        if(group == null)
            return;
        // Disabled first so a second tap cannot send twice; an error reply turns it back on
        // through onChange.
        setOKButtonEnabled(false);
        if(changes) {
            changes = false;
            // The group is fetched again by ID, and the edited week is written into it and into
            // each of its thermostats.
            if((group = ThermostatHelper.getGroup(group.getGroupId())) != null)
            {
                group.getSchedule().setDays(schedule);
                group.getSchedule().setModifiedDueToVerification(false);
                for(OWDThermostat ow : group.getThermostats())
                {
                    ow.getSchedule().setDays(schedule);
                }
                // Demo mode keeps changes local and sends nothing. Otherwise the screen closes once
                // the server has taken the week; on a failure it stays, with its changes unsaved.
                if(!Prefs.isDemoMode()) {
                    ThermostatHelper.SetGroup setg = new ThermostatHelper.SetGroup(group);
                    DataFetcherOWD.postUpdateGroup(Config.SESSION_ID, new PostOWDUpdateGroup(DataFetcherOWD.APIKEY, setg), new OWDResponseListener<OWDStatus>() {
                        @Override
                        public void onResponse(OWDStatus response) {
                            // A reply with a nonzero error code is handled the same way as a
                            // network error.
                            if(response.getErrorCode() != 0)
                                onErrorResponse(null);
                            else if(isResumed()) {
                                // Only closes while the fragment is resumed; otherwise the edits
                                // stay in schedule.
                                schedule = null;
                                getActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(getView() == null)
                                return;
                            // Re-flags the edits, so the OK button comes back on and back still
                            // warns about unsaved changes.
                            onChange();
                            ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog).setMessage(R.string.err_error)
                                    .setPositiveButton(R.string.ok, null).show());
                        }
                    });
                    return;
                }
            }
        }
        // Reached when there are no changes, when the group is gone, or in demo mode: schedule is
        // dropped and the screen closes.
        schedule = null;
        getActivity().onBackPressed();

    }



    @Override
    public boolean overrideBackPressed() {
        // While edits are unsaved, back shows a dialog that either leaves, dropping the edits, or
        // saves through okClick, and the method returns true. Otherwise it drops schedule and
        // returns false.
        if (changes) {
            ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog).setTitle(R.string.leave_without_saving)
                    .setNegativeButton(R.string.leave, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            schedule = null;
                            getFragmentManager().popBackStack();
                        }
                    }).setPositiveButton(R.string.save_changes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            okClick();
                        }
                    }).show());
            return true;
        }
        schedule = null;
        return false;
    }

    void onChange() {
        // Only the first edit enables the OK button; later edits change nothing here.
        if (!changes) {
            changes = true;
            setOKButtonEnabled(true);
        }
    }

    // Sets the event time and pushes colliding active events away, carrying over into the adjacent days
    private void modifyToSeconds(int seconds, int index, int day)
    {
        // index is the event's schedule type, used as its position in the day, and day is the page
        // index. An inactive event takes the new time without moving anything else.
        OWDDay d = schedule.get(day);

        d.getEvents().get(index).setTime(seconds);

        if(!d.getEvents().get(index).getActive())
            return;

        // Before
        int previous = seconds - 900;
        int next = seconds + 900;
        for(int i = index - 1 ; i >= 0 ; i--)
        {
            if(!d.getEvents().get(i).getActive())
                continue;

            // An earlier active event that is already far enough back ends the walk, and -1
            // records that nothing spills into the previous day.
            if(d.getEvents().get(i).getTime() <= previous) {
                previous = -1;
                break;
            }
            else
            {
                // A colliding event is moved 900 below the limit, and the limit then drops another
                // 900. Changing an event to 36000 (10:00) with an earlier event at 35400 moves
                // that event to 34200 (9:30), and the next earlier one is checked against 33300
                // (9:15).
                previous -= 900;
                d.getEvents().get(i).setTime(previous);
                previous -= 900;
            }
        }

        // Reached when no earlier active event stopped the walk. The previous day's late events
        // are then compared on that day's clock, where times after midnight lie past DayInSeconds.
        if(previous != -1)
        {
            OWDDay prev = schedule.get((day + 6) % 7);
            previous += ThermostatHelper.DayInSeconds;

            // These scans through indices 0 to 5, here and below, treat every day as holding six
            // events.
            for(int i = 5 ; i >= 0 ; i--)
            {
                if(!prev.getEvents().get(i).getActive())
                    continue;

                if(prev.getEvents().get(i).getTime() <= previous)
                    break;
                else
                {
                    previous -= 900;
                    prev.getEvents().get(i).setTime(previous);
                    previous -= 900;
                }
            }
        }

        // After

        for(int i = index + 1 ; i < 6 ; i++)
        {
            if(!d.getEvents().get(i).getActive())
                continue;

            // The same rule, mirrored: a later active event already at or past next ends the walk.
            if(d.getEvents().get(i).getTime() >= next)
            {
                next = -1;
                break;
            }
            else {
                // For example, an event changed to 36000 (10:00) with a later event at 36600
                // (10:10) moves that event to 37800 (10:30), and the one after it is checked
                // against 38700 (10:45).
                next += 900;
                d.getEvents().get(i).setTime(next);
                next += 900;
            }
        }

        // Only a push that went past midnight reaches into the next day, whose times are checked
        // after subtracting DayInSeconds.
        if(next != -1 && next >= ThermostatHelper.DayInSeconds)
        {
            OWDDay nextd = schedule.get((day + 1) % 7);
            next -= ThermostatHelper.DayInSeconds;

            for(int i = 0 ; i < 6 ; i++) {
                if(!nextd.getEvents().get(i).getActive())
                    continue;
                if(nextd.getEvents().get(i).getTime() >= next)
                    break;
                else
                {
                    next += 900;
                    nextd.getEvents().get(i).setTime(next);
                    next += 900;
                }
            }
        }
        for(RecyclerView ls : visLists) {
            // RecyclerView rejects change notifications while it is computing a layout, so those
            // lists are skipped.
            if(!ls.isComputingLayout())
                ls.getAdapter().notifyDataSetChanged();

        }
    }

    private void setDay(int day) {
        // Only one tab is activated at a time.
        if (lastSelected != null)
            lastSelected.setActivated(false);
        lastSelected = tabs[day];
        lastSelected.setActivated(true);
    }

    private void setOKButtonEnabled(boolean b) {
            ok.setEnabled(b);


    }

    @Layout.OnClick(R.id.copy)
    private void copyScheduleClick() {
        FrgScheduleCopy c = new FrgScheduleCopy();
        // Request code 1337 is matched in onActivityResult.
        c.setTargetFragment(this, 1337);
        // The copy screen gets the current page's day index under "ID".
        go(c.addArg("ID", view_pager.getCurrentItem()));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the copy screen counts as an edit, so back asks before leaving and
        // okClick sends the week.
        if (requestCode == 1337) {
            changes = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Tab dN selects page N and highlights its tab.
        switch (v.getId()) {
            case R.id.d0: {
                setDay(0);
                view_pager.setCurrentItem(0, true);
                break;
            }
            case R.id.d1: {
                setDay(1);
                view_pager.setCurrentItem(1, true);
                break;
            }
            case R.id.d2: {
                setDay(2);
                view_pager.setCurrentItem(2, true);
                break;
            }
            case R.id.d3: {
                setDay(3);
                view_pager.setCurrentItem(3, true);
                break;
            }
            case R.id.d4: {
                setDay(4);
                view_pager.setCurrentItem(4, true);
                break;
            }
            case R.id.d5: {
                setDay(5);
                view_pager.setCurrentItem(5, true);
                break;
            }
            case R.id.d6: {
                setDay(6);
                view_pager.setCurrentItem(6, true);
                break;
            }
        }
    }
}
