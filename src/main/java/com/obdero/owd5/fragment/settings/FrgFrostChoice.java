package com.obdero.owd5.fragment.settings;

import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseGroupListFragment;

import json.groups.OWDBase;

import valdalia.ui.Layout;

/**
 * Chooses the groups kept in frost protection. A group taken out of it returns to its last primary
 * mode, schedule or manual.
 */
@Layout.InitAllViews
public class FrgFrostChoice extends BaseGroupListFragment {

    @Override
    protected boolean isChosen(OWDBase group) {
        return group.getRegulationMode() == ThermostatHelper.RegulationMode.FROST_PROTECTION;
    }

    @Override
    protected void setValue(OWDBase group, boolean chosen) {
        if (chosen)
            group.setRegulationMode(ThermostatHelper.RegulationMode.FROST_PROTECTION);
        else
            group.setRegulationMode(group.getLastPrimaryModeIsAuto()
                    ? ThermostatHelper.RegulationMode.AUTO : ThermostatHelper.RegulationMode.MANUAL);
    }
}
