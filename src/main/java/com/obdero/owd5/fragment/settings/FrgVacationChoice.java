/*
 * Assigns a new vacation, passed as VACATION_DATE, to the groups the user picks from the base
 * group list. The two halves of the argument are written unchanged as begin and end days. regNow
 * is set once at load and puts chosen groups straight into VACATION mode when the start has
 * already passed.
 */
package com.obdero.owd5.fragment.settings;

import android.os.Bundle;

import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseGroupListFragment;

import json.groups.OWDBase;

import valdalia.ui.Layout;

import org.threeten.bp.Instant;

@Layout.InitAllViews
public class FrgVacationChoice extends BaseGroupListFragment {

    String fromDate;
    String toDate;

    boolean regNow;
    boolean enabled;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        String vac = getArguments().getString("VACATION_DATE");

        fromDate = vac.substring(0, vac.length() / 2);
        toDate = vac.substring(vac.length() / 2);

        // True when the current instant is past the start, for example a vacation starting at
        // midnight today.
        regNow = Instant.now().isAfter(ThermostatHelper.date(fromDate).toInstant());
        enabled = true;

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean excludeVacation() {
        return false;
    }

    @Override
    protected boolean isChosen(OWDBase group) {
        // The same match as in FrgVacationChange: an equal cleaned string and an enabled vacation.
        return ThermostatHelper.cleanVac(group).equals(fromDate + toDate) && group.getVacationEnabled() == enabled;
    }

    @Override
    protected void setValue(OWDBase group, boolean chosen) {
        if (chosen) {
            // The halves are written exactly as received, with no reformatting.
            group.setVacationBeginDay(fromDate);
            group.setVacationEndDay(toDate);
            group.setVacationEnabled(true);

            if (regNow)
                group.setRegulationMode(ThermostatHelper.RegulationMode.VACATION);
            else {
                if (group.getRegulationMode() == ThermostatHelper.RegulationMode.VACATION)
                    group.setRegulationMode(group.getLastPrimaryModeIsAuto()
                            ? ThermostatHelper.RegulationMode.AUTO : ThermostatHelper.RegulationMode.MANUAL);
            }
        } else {
            if (group.getRegulationMode() == ThermostatHelper.RegulationMode.VACATION)
                group.setRegulationMode(group.getLastPrimaryModeIsAuto()
                        ? ThermostatHelper.RegulationMode.AUTO : ThermostatHelper.RegulationMode.MANUAL);
            group.setVacationEnabled(false);
        }
    }
}
