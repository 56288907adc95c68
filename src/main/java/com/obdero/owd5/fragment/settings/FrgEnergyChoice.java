package com.obdero.owd5.fragment.settings;

import com.obdero.owd5.fragment.BaseFragment;

import valdalia.ui.Layout;

/**
 * Lists the thermostats under their group titles, as FrgInfoChoice does. Tapping one opens its
 * energy use in FrgEnergyStatistics.
 */
@Layout.InitAllViews
public class FrgEnergyChoice extends FrgInfoChoice
{
	@Override
	protected BaseFragment thermostatScreen()
	{
		return new FrgEnergyStatistics();
	}
}
