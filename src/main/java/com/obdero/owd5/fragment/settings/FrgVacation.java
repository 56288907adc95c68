/*
 * Lists the distinct vacation periods found on groups and thermostats, and lets the user pick a
 * start and end day for a new one. Each period is a single string made of two equal-length date
 * halves, start then end. The list splits that string in half for display and passes the whole
 * string to FrgVacationChange when a row is tapped. The add button builds a new string of the same
 * form from the two calendars and passes it to FrgVacationChoice. Both date listeners share
 * startDateCalendar and endDateCalendar, and each moves the other day when needed so that start
 * stays before end.
 */
package com.obdero.owd5.fragment.settings;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseFragment;
import com.obdero.owd5.helpers.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.ui.RecyclerAdapter;

import org.threeten.bp.Instant;
import org.threeten.bp.Month;
import org.threeten.bp.MonthDay;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

@Layout.InitAllViews
public class FrgVacation extends BaseFragment {

    /**
     * Both hold chosen days at midnight; the initializer below makes start default to today and
     * end to tomorrow.
     */
    Calendar startDateCalendar = Calendar.getInstance();
    Calendar endDateCalendar = Calendar.getInstance();

    /**
     * Fixed lower bounds for the pickers and listeners: start may not be before today, and end may
     * not be before tomorrow.
     */
    Calendar today = Calendar.getInstance();
    Calendar tomorrow = Calendar.getInstance();

    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d. MMM");

    {
        // Clearing the time fields first makes before and after compare whole days, and puts
        // tomorrow and the default end exactly one day after today's midnight.
        setZeroTime(today);
        setZeroTime(tomorrow);
        setZeroTime(startDateCalendar);
        setZeroTime(endDateCalendar);

        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        endDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * Clears only the time-of-day fields and keeps year, month and day.
     */
    private void setZeroTime(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The picker reports a zero-based month, the same as Calendar.MONTH, so it can be passed to
     * Calendar.set unchanged.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // A fresh zeroed Calendar for the picked day, so the comparisons below work at day
            // granularity.
            Calendar date = Calendar.getInstance();
            date.set(year, monthOfYear, dayOfMonth);
            setZeroTime(date);

            // Days before today are dropped and leave both labels unchanged, in addition to the
            // picker's own minimum date.
            if (date.before(today))
                return;

            // keep the end date after the start date
            if (!date.before(endDateCalendar)) {
                // Calendar is lenient by default, so day 31 plus one in a 31-day month rolls over
                // to day 1 of the next month; only year, month and day are set, so end keeps its
                // zeroed time.
                endDateCalendar.set(year, monthOfYear, dayOfMonth + 1);
                updateLabel(end_date, endDateCalendar);
            }
            startDateCalendar.set(year, monthOfYear, dayOfMonth);
            updateLabel(start_date, startDateCalendar);
        }
    };

    /**
     * The mirror of startDateListener: the end day must be at least tomorrow, and a pick on or
     * before the start moves start to the day before.
     */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            Calendar date = Calendar.getInstance();
            date.set(year, monthOfYear, dayOfMonth);
            setZeroTime(date);

            if (date.before(tomorrow))
                return;

            // keep the start date before the end date
            if (!date.after(startDateCalendar)) {
                // Day 1 minus one becomes day 0, which the lenient Calendar turns into the last
                // day of the previous month.
                startDateCalendar.set(year, monthOfYear, dayOfMonth - 1);
                updateLabel(start_date, startDateCalendar);
            }
            endDateCalendar.set(year, monthOfYear, dayOfMonth);
            updateLabel(end_date, endDateCalendar);
        }
    };

    /**
     * updateGroups replaces this list rather than editing it; the adapter reads the field through
     * getList each time, so it sees the newest list.
     */
    ArrayList<String> vacations = new ArrayList<>();

    TextView start_date;
    TextView end_date;
    TextView current_vacation_hint;
    TextView select_zones;

    RecyclerView list;

    /**
     * Row for one vacation string: shows both halves as day-and-month text and opens
     * FrgVacationChange for that exact string when tapped.
     */
    @Layout.InitAllViews
    class VacationHolder extends IDHolder<String> implements View.OnClickListener {
        TextView date;
        String dates;

        public VacationHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindObject(String object) {
            dates = object;
            // The two dates sit back to back with equal length, so halving the length separates
            // start from end.
            String from = object.substring(0, object.length() / 2);
            String to = object.substring(object.length() / 2);

            date.setText(String.format("%s - %s", dayformat(ThermostatHelper.date(from)), dayformat(ThermostatHelper.date(to))));
        }

        @Override
        public void onClick(View v) {
            FrgVacation.this.go(new FrgVacationChange().addArg("VACATION_DATE", dates));
        }

        /**
         * ThermostatHelper.getMonth takes a zero-based index, like Calendar.MONTH in updateLabel,
         * so the one-based Month value is reduced by one: March, value 3, becomes index 2.
         */
        private String dayformat(ZonedDateTime date) {
            MonthDay md = MonthDay.from(date);
            Month m = Month.from(date);
            return String.format("%d. %s", md.getDayOfMonth(), ThermostatHelper.getMonth(m.getValue() - 1));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateLabel(start_date, startDateCalendar);
        updateLabel(end_date, endDateCalendar);
        // Item ids come from each string's hashCode; updateGroups drops duplicate strings, so
        // equal ids can come only from hash collisions.
        list.setAdapter(new RecyclerAdapter<VacationHolder, String>() {
            @Override
            public VacationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new VacationHolder(View.inflate(parent.getContext(), R.layout.item_vacation, null));
            }

            @Override
            protected List<String> getList() {
                return vacations;
            }

            @Override
            protected long getId(String object) {
                return object.hashCode();
            }
        });

        ViewHelper.setupRecyclerList(list);

        // Fills the list once when the view is created.
        updateGroups();
    }

    /**
     * Opens a picker at the current start day; the Dialog style is passed through the themed
     * constructor only on Lollipop and later.
     */
    @Layout.OnClick(R.id.menu_box)
    private void startDateClick() {
        DatePickerDialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new DatePickerDialog(getActivity(),
                    R.style.Dialog, startDateListener, startDateCalendar
                    .get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH),
                    startDateCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            dialog = new DatePickerDialog(getActivity(), startDateListener, startDateCalendar
                    .get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH),
                    startDateCalendar.get(Calendar.DAY_OF_MONTH));
        }

        // Disables days before today in the picker; startDateListener checks the same bound again.
        dialog.getDatePicker().setMinDate(today.getTimeInMillis());
        ViewHelper.dim(dialog);
        dialog.show();
    }

    @Layout.OnClick(R.id.frgCalendar_buchenBis)
    private void endDateClick() {
        DatePickerDialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new DatePickerDialog(getActivity(),
                    R.style.Dialog, endDateListener,
                    endDateCalendar.get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH),
                    endDateCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            dialog = new DatePickerDialog(getActivity(), endDateListener,
                    endDateCalendar.get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH),
                    endDateCalendar.get(Calendar.DAY_OF_MONTH));
        }

        // End days start at tomorrow, matching the check in endDateListener.
        dialog.getDatePicker().setMinDate(tomorrow.getTimeInMillis());
        ViewHelper.dim(dialog);
        dialog.show();
    }

    @Override
    protected void updateGroups() {
        // Collects into a new list and swaps it in only once it is complete.
        ArrayList<String> tmpVacations = new ArrayList<>();

        for (OWDGroupContent group : ThermostatHelper.getGroups()) {
            // VACATION is the mode setValue assigns while a vacation is already running, so those
            // groups count even with the flag off.
            if (group.getVacationEnabled() || group.getRegulationMode() == ThermostatHelper.RegulationMode.VACATION) {
                // A group counts only when it has thermostats, and each period is added once even
                // when several groups or thermostats share it.
                if (!group.getThermostats().isEmpty() && !tmpVacations.contains(ThermostatHelper.cleanVac(group))) {
                    tmpVacations.add(ThermostatHelper.cleanVac(group));
                }
            }

            // Thermostats are checked on their own, so a thermostat with its own vacation is
            // listed even when its group has none.
            for (OWDThermostat thermostat : group.getThermostats()) {
                if (thermostat.getVacationEnabled() || thermostat.getRegulationMode() == ThermostatHelper.RegulationMode.VACATION) {
                    if (!tmpVacations.contains(ThermostatHelper.cleanVac(thermostat)))
                        tmpVacations.add(ThermostatHelper.cleanVac(thermostat));
                }
            }
        }

        // Sorted as plain strings, so start halves are compared first because they lead each
        // string.
        Collections.sort(tmpVacations);

        vacations = tmpVacations;
        list.getAdapter().notifyDataSetChanged();

        // The current-vacation hint is shown only when at least one period was found.
        current_vacation_hint.setVisibility(vacations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean alwaysCallUpdateGroup() {
        return true;
    }

    /**
     * Shows the day of month with no leading zero, the month name from ThermostatHelper.getMonth
     * using Calendar's zero-based month, and the year, as in "5. <month> <year>".
     */
    private void updateLabel(TextView description, Calendar date) {
        description.setText(String.format("%1$te. %2$s %1$tY", date.getTime(), ThermostatHelper.getMonth(date
                .get(Calendar.MONTH))));
    }

    @Layout.OnClick(R.id.vacation_add)
    private void selectZonesClick() {
        // Guards against an inverted range before navigating: the dialog is shown and nothing else
        // happens.
        if (startDateCalendar.after(endDateCalendar)) {
            ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog)
                    .setTitle(R.string.holiday_invalid_title)
                    .setMessage(getString(R.string.holiday_invalid_description))
                    .setPositiveButton(R.string.ok, null).show());
            return;
        }

        // Each calendar becomes a ZonedDateTime in the device zone and then a date string through
        // ThermostatHelper.getDate; the two strings are joined with start first.
        String date = ThermostatHelper.getDate(ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDateCalendar.getTimeInMillis()), ZoneId.systemDefault())) +
                ThermostatHelper.getDate(ZonedDateTime.ofInstant(Instant.ofEpochMilli(endDateCalendar.getTimeInMillis()), ZoneId.systemDefault()));

        // set the time part of both dates to midnight
        String vacationDate = date.substring(0, 11) + "00:00:00" + date.substring(19, 30) + "00:00:00";

        // The substring indexes expect each getDate result to be 19 characters with the time at
        // characters 11 to 18: 11 date characters plus 8 time characters make 19 per half and 38
        // in all, which the next screen splits back in half.
        go(new FrgVacationChoice().addArg("VACATION_DATE", vacationDate));
    }
}
