/*
 * Drives the BaseModeFragment mode screen for one thermostat. getObject looks the thermostat up by
 * the ID argument, postIfNeeded sends the changed settings on, and updateThermostat redraws the
 * screen or leaves it once that thermostat is gone.
 */
package com.obdero.owd5.fragment.main;

import android.os.Bundle;

import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseModeFragment;

import json.DataFetcherOWD;
import json.fetch.PostOWDUpdateThermostat;
import json.groups.OWDThermostat;
import json.shared.OWDStatus;

import valdalia.ui.Layout;

/**
 * Mode screen of one thermostat (argument ID). A change is sent as SetThermostat for this
 * thermostat only; its group and the other thermostats keep their settings.
 */
@Layout.InitAllViews
public class FrgModeThermostat extends BaseModeFragment implements BaseModeFragment.ThermostatUpdate
{
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// Registering calls updateThermostat at once, so the layout is drawn, or the screen left,
		// from the current data.
		addUpdateHandler( this );
	}

	@Override
	public int thermostatId()
	{
		// Requires the ID argument, set for instance with addArg("ID", id); without it
		// getArguments is null.
		return getArguments().getInt( "ID" );
	}

	@Override
	public void updateThermostat( OWDThermostat thermostat )
	{
		// Null means ThermostatHelper knows no thermostat with this ID any more.
		if ( thermostat == null )
		{
			getFragmentManager().popBackStack();
			return;
		}
		updateLayout();
	}

	@Override
	protected OWDThermostat getObject()
	{
		return ThermostatHelper.getThermostat( thermostatId() );
	}

	@Override
	protected void postIfNeeded()
	{
		OWDThermostat thermostat = getObject();
		// Demo mode has no server, so the change goes straight into the local data with UPDATE.
		if ( Prefs.isDemoMode() )
		{
			ThermostatHelper.updateThermostat( thermostat, ThermostatHelper.UPDATE );
			return;
		}
		// The thermostat is addressed by its serial number, and SetThermostat builds the values
		// from it.
		DataFetcherOWD.postUpdateThermostat( Config.SESSION_ID, new PostOWDUpdateThermostat( DataFetcherOWD.APIKEY, new ThermostatHelper.SetThermostat( thermostat ), thermostat.getSerialNumber() ), new OWDResponseListener<OWDStatus>()
		{
			@Override
			public void onResponse( OWDStatus response )
			{
			}
		} );
	}
}
