/*
 * Shows read-only details of one thermostat. On creation it checks the "ID" argument against
 * ThermostatHelper and leaves the screen if no thermostat is found. Otherwise it registers itself
 * with addUpdateHandler, with thermostatId naming the thermostat it follows. Outside demo mode it
 * also posts a flash request for the thermostat's serial with a value of 10. The fields are filled
 * only in updateThermostat.
 */
package com.obdero.owd5.fragment.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseFragment;

import json.DataFetcherOWD;
import json.fetch.PostOWDFlashThermostat;
import json.groups.OWDThermostat;
import json.shared.OWDStatus;

import valdalia.ui.Layout;

@Layout.InitAllViews
public class FrgInfoThermostat extends BaseFragment implements BaseFragment.ThermostatUpdate
{
	int id;

	TextView title, open_window, adaptive_func, sensor_app, error, software_version, serial_number, customer_id, time_zone;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		id = getArguments().getInt( "ID" );

		OWDThermostat thermostat = ThermostatHelper.getThermostat( id );
		if ( thermostat == null )
		{
			getFragmentManager().popBackStack();
			return;
		}
		// The handler is registered only after the thermostat is known to exist.
		addUpdateHandler( this );

		if ( !Prefs.isDemoMode() )
		{
			// The outcome of this request is not used; both callbacks are empty.
			DataFetcherOWD.postFlashThermostat( Config.SESSION_ID,
					new PostOWDFlashThermostat( DataFetcherOWD.APIKEY, DataFetcherOWD.CUSTOMERID, thermostat.getSerialNumber(), 10 ), new OWDResponseListener<OWDStatus>()
					{
						@Override
						public void onError()
						{

						}

						@Override
						public void onResponse( OWDStatus response )
						{

						}
					} );
		}
	}

	@Override
	public int thermostatId()
	{
		return id;
	}

	@Override
	public void updateThermostat( OWDThermostat thermostat )
	{
		// A null thermostat closes the screen, just as a missing one does at creation.
		if ( thermostat == null )
		{
			getFragmentManager().popBackStack();
			return;
		}

		title.setText( thermostat.getThermostatName() );
		// Boolean settings are shown as the localized enabled or disabled text.
		open_window.setText( thermostat.getOpenWindow() ? getString( R.string.enabled ) : getString( R.string.disabled ) );
		adaptive_func.setText( thermostat.getAdaptiveMode() ? getString( R.string.enabled ) : getString( R.string.disabled ) );
		sensor_app.setText( sensorApplicationString( thermostat ) );
		error.setText( errorString( thermostat ) );
		software_version.setText( thermostat.getSWversion() );
		serial_number.setText( thermostat.getSerialNumber() );
		// The id is turned into a string because setText with an int would treat it as a resource
		// id.
		customer_id.setText( "" + thermostat.getCustomerId() );
		time_zone.setText( timeZoneString( thermostat.getTimeZone() ) );
	}

	/**
	 * Formats an offset in seconds: 3600 gives "UTC+1", 19800 gives "UTC+5.5", -18000 gives
	 * "UTC-5" and 0 gives plain "UTC".
	 */
	private String timeZoneString( int timeZone )
	{
		String s = "UTC";

		if ( timeZone > 0 )
		{
			s += "+";
		}
		if ( timeZone < 0 )
		{
			s += "-";
		}

		// Fractional division is used only when the offset is not a whole number of hours, so
		// whole-hour offsets carry no ".0".
		if ( timeZone % 3600 != 0 )
		{
			s += Math.abs( timeZone ) / 3600.;
		}
		else if ( timeZone != 0 )
		{
			s += Math.abs( timeZone ) / 3600;
		}
		return s;
	}

	private String sensorApplicationString( OWDThermostat thermostat )
	{
		// NOSENSOR and any unknown code both read as not defined.
		switch ( thermostat.getSensorAppl() )
		{
			case ThermostatHelper.SensorAppl.ROOM_FLOOR:
				return getString( R.string.room_with_floor_protection );
			case ThermostatHelper.SensorAppl.NOSENSOR:
				return getString( R.string.not_defined );
			case ThermostatHelper.SensorAppl.FLOOR:
				return getString( R.string.floor );
			case ThermostatHelper.SensorAppl.ROOM:
				return getString( R.string.room );
		}

		return getString( R.string.not_defined );
	}

	private String errorString( OWDThermostat thermostat )
	{
		// Any code not listed falls through to the no-error text.
		switch ( thermostat.getErrorCode() )
		{
			case ThermostatHelper.ThermostatErrorCode.NO_ERROR:
				return getString( R.string.no_error );
			case ThermostatHelper.ThermostatErrorCode.INTERNAL_SENSOR:
				return getString( R.string.internal_sensor_defective );
			case ThermostatHelper.ThermostatErrorCode.EXTERNAL_SENSOR:
				return getString( R.string.floor_sensor_disconnected );
			case ThermostatHelper.ThermostatErrorCode.OVERHEATING:
				return getString( R.string.internal_overheating );
			case ThermostatHelper.ThermostatErrorCode.FAILURE:
				return getString( R.string.internal_failure );
		}

		return getString( R.string.no_error );
	}

}
