/*
 * Edits one existing vacation, passed as VACATION_DATE in the same start-plus-end string form that
 * FrgVacation lists, and lets the user move its days and choose which groups it applies to.
 * onActivityCreated parses the two halves into the calendars and decides whether the vacation has
 * already begun, which locks the start day. The date listeners then keep start before end,
 * recompute regNow and mark the screen as changed. isChosen matches groups already on this
 * vacation, and setValue writes the new days, the enabled flag and the regulation mode. The ok
 * button checks the range and calls setData only when hasChanges is true.
 */
package com.obdero.owd5.fragment.settings;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseGroupListFragment;
import com.obdero.owd5.helpers.ViewHelper;

import java.util.Calendar;

import json.groups.OWDBase;

import valdalia.ui.Layout;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

@Layout.InitAllViews
public class FrgVacationChange extends BaseGroupListFragment {

    /**
     * onActivityCreated replaces both with the start and end parsed from the argument.
     */
    Calendar startDateCalendar = Calendar.getInstance();
    Calendar endDateCalendar = Calendar.getInstance();

    /**
     * Midnight today and midnight tomorrow, the lowest days that the start and end pickers and
     * listeners accept.
     */
    Calendar today = Calendar.getInstance();
    Calendar tomorrow = Calendar.getInstance();

    /**
     * currentVacation is fixed at load and is true when the stored start is already past, which
     * blocks the start picker; valueChanged becomes true only after an accepted date pick.
     */
    boolean currentVacation = false;
    boolean valueChanged = false;

    String format = "%1$td. %1$tb %1$tY";

    TextView start_date;
    TextView end_date;

    /**
     * The two halves of the argument, kept unchanged; isChosen compares each group against their
     * concatenation.
     */
    String fromDate;
    String toDate;

    /**
     * When true, chosen groups are put into regulation mode VACATION immediately.
     */
    boolean regNow;
    /**
     * Set to true in onActivityCreated, so isChosen matches only groups whose vacation is enabled.
     */
    boolean enabled;

    /**
     * Label next to start_date; it is greyed together with start_date when the start is already
     * past.
     */
    TextView start_date_text;

    {
        setZeroTime(today);
        setZeroTime(tomorrow);
        // add on DAY_OF_YEAR rolls over into the next year at year end, just as DAY_OF_MONTH does
        // in FrgVacation.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
    }

    private void setZeroTime(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected boolean excludeVacation() {
        return false;
    }

    /**
     * Follows the same rules as in FrgVacation; an accepted pick also marks the screen as changed
     * and enables ok.
     */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            Calendar date = Calendar.getInstance();
            date.set(year, monthOfYear, dayOfMonth);
            setZeroTime(date);

            // Picks before tomorrow are dropped without marking a change.
            if (date.before(tomorrow))
                return;

            // keep the start date before the end date
            if (!date.after(startDateCalendar)) {
                startDateCalendar.set(year, monthOfYear, dayOfMonth - 1);
                updateLabel(start_date, startDateCalendar);
            }

            endDateCalendar.set(year, monthOfYear, dayOfMonth);
            updateLabel(end_date, endDateCalendar);

            valueChanged = true;
            ok.setEnabled(true);
        }
    };

    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            Calendar date = Calendar.getInstance();
            date.set(year, monthOfYear, dayOfMonth);
            setZeroTime(date);

            if (date.before(today))
                return;

            // keep the end date after the start date
            if (!date.before(endDateCalendar)) {
                endDateCalendar.set(year, monthOfYear, dayOfMonth + 1);
                updateLabel(end_date, endDateCalendar);
            }

            startDateCalendar.set(year, monthOfYear, dayOfMonth);

            // Decides again whether the edited vacation starts now. If the stored time is
            // midnight, picking today gives a start earlier than the current moment, so regNow
            // becomes true; any later day makes it false.
            regNow = startDateCalendar.before(Calendar.getInstance());

            updateLabel(start_date, startDateCalendar);

            valueChanged = true;
            ok.setEnabled(true);
        }
    };

    @Override
    protected boolean isChosen(OWDBase group) {
        // A group matches when its cleaned vacation string equals the argument and its enabled
        // flag equals enabled, so a disabled group with the same days does not match.
        return ThermostatHelper.cleanVac(group).equals(fromDate + toDate) && group.getVacationEnabled() == enabled;
    }

    @Override
    protected void setValue(OWDBase group, boolean chosen) {
        if (chosen) {
            // Start and end come from the calendars, which may have been edited, converted in the
            // device zone and formatted by ThermostatHelper.getDate, rather than from the original
            // argument halves.
            group.setVacationBeginDay(ThermostatHelper.getDate(ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDateCalendar.getTimeInMillis()), ZoneId.systemDefault())));
            group.setVacationEndDay(ThermostatHelper.getDate(ZonedDateTime.ofInstant(Instant.ofEpochMilli(endDateCalendar.getTimeInMillis()), ZoneId.systemDefault())));
            group.setVacationEnabled(true);

            // Leaving VACATION restores AUTO if getLastPrimaryModeIsAuto, otherwise MANUAL. Other
            // modes are untouched.
            if (regNow)
                group.setRegulationMode(ThermostatHelper.RegulationMode.VACATION);
            else {
                if (group.getRegulationMode() == ThermostatHelper.RegulationMode.VACATION)
                    group.setRegulationMode(group.getLastPrimaryModeIsAuto()
                            ? ThermostatHelper.RegulationMode.AUTO : ThermostatHelper.RegulationMode.MANUAL);
            }
        } else {
            // VACATION is cleared before vacation is disabled, so no group is left in that mode
            // without a vacation.
            if (group.getRegulationMode() == ThermostatHelper.RegulationMode.VACATION)
                group.setRegulationMode(group.getLastPrimaryModeIsAuto()
                        ? ThermostatHelper.RegulationMode.AUTO : ThermostatHelper.RegulationMode.MANUAL);
            group.setVacationEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Both halves must parse with LocalDateTime.parse as ISO local date-times, otherwise
        // parsing throws.
        String vac = getArguments().getString("VACATION_DATE");

        fromDate = vac.substring(0, vac.length() / 2);
        toDate = vac.substring(vac.length() / 2);

        startDateCalendar = Calendar.getInstance();
        // Read in the device zone; toEpochSecond times 1000 gives milliseconds rounded to whole
        // seconds.
        startDateCalendar.setTimeInMillis(LocalDateTime.parse(fromDate).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000);

        endDateCalendar = Calendar.getInstance();
        endDateCalendar.setTimeInMillis(LocalDateTime.parse(toDate).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000);

        // A vacation whose start is already before now counts as running: regNow starts as true,
        // and currentVacation blocks any later edit of the start.
        regNow = currentVacation = startDateCalendar.before(Calendar.getInstance());
        enabled = true;

        // fromDate, toDate and enabled are set before the super call so that isChosen has them
        // whenever it runs.
        super.onActivityCreated(savedInstanceState);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The message receives both label texts as format arguments.
                if (startDateCalendar.after(endDateCalendar)) {
                    ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog)
                            .setTitle(R.string.holiday_invalid_title)
                            .setMessage(
                                    getString(
                                            R.string.holiday_invalid_description,
                                            start_date.getText().toString(),
                                            end_date.getText().toString()))
                            .setPositiveButton(R.string.ok, null).show());
                } else {
                    // ok is disabled first; setData runs only when hasChanges is true, and the
                    // screen is left in either case.
                    ok.setEnabled(false);
                    if (hasChanges()) {
                        setData();
                    }
                    getActivity().onBackPressed();
                }
            }
        });

        updateLabel(start_date, startDateCalendar);

        // The start of a running vacation is shown greyed, matching startDateClick, which ignores
        // taps while currentVacation is true.
        if (regNow) {
            start_date.setTextColor(getResources().getColor(R.color.grey));
            start_date_text.setTextColor(getResources().getColor(R.color.grey));
        }

        updateLabel(end_date, endDateCalendar);

        // Reset so that loading the stored days is not counted as a change; only later picks set
        // it.
        valueChanged = false;
    }

    private void updateLabel(TextView description, Calendar date) {
        description.setText(String.format("%1$te. %2$s %1$tY", date.getTime(), ThermostatHelper.getMonth(date
                .get(Calendar.MONTH))));
    }

    @Layout.OnClick(R.id.menu_box)
    private void startDateClick() {

        // The start of a vacation that had already begun at load cannot be moved.
        if (currentVacation)
            return;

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

        // End picks start at tomorrow, the same bound endDateListener enforces.
        dialog.getDatePicker().setMinDate(tomorrow.getTimeInMillis());
        ViewHelper.dim(dialog);
        dialog.show();
    }

    /**
     * Reports the flag that the date listeners set.
     */
    @Override
    protected boolean valueChanged() {
        return valueChanged;
    }
}
