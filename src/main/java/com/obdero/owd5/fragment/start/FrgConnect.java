package com.obdero.owd5.fragment.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActMain;
import com.obdero.owd5.fragment.BaseFragment;

import java.util.ArrayList;

import json.DataFetcherOWD;
import json.fetch.PostOWDCreateRegroup;
import json.fetch.PostOWDRegroup;
import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;
import json.shared.OWDStatus;

import valdalia.ui.Layout;

/**
 * Adds a thermostat by its serial number (typed; the camera area is only framed here) to the group
 * in the GROUP_ID extra, or to a new group named here. With FINISH the screen just closes after;
 * otherwise the main screen opens in initial setup (INITIAL) for adding more.
 */
@Layout.InitAllViews
public class FrgConnect extends BaseFragment
{
	/**
	 * ErrorCode of a serial the server does not know.
	 */
	static final int UNKNOWN_SERIAL = 3;

	EditText serial;
	EditText group_name;
	TextView error;
	View connect;

	int groupId;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// Without GROUP_ID the thermostat goes into a new group, which needs a name.
		groupId = getActivity().getIntent().getIntExtra( "GROUP_ID", 0 );
		group_name.setVisibility( groupId == 0 ? View.VISIBLE : View.GONE );
	}

	@Layout.OnClick( R.id.connect )
	private void connectClick()
	{
		final String serialNumber = serial.getText().toString().trim();
		final String name = group_name.getText().toString().trim();
		final boolean newGroup = groupId == 0;
		error.setVisibility( View.GONE );

		if ( serialNumber.isEmpty() )
		{
			serial.setError( getString( R.string.start_err_empty ) );
			return;
		}
		if ( newGroup && name.isEmpty() )
		{
			group_name.setError( getString( R.string.start_err_empty ) );
			return;
		}

		if ( Prefs.isDemoMode() )
		{
			addDemo( serialNumber, newGroup ? name : null );
			done();
			return;
		}

		connect.setEnabled( false );
		OWDResponseListener<OWDStatus> listener = new OWDResponseListener<OWDStatus>()
		{
			@Override
			public void onError()
			{
				showError( R.string.err_error );
			}

			@Override
			public void onResponse( OWDStatus response )
			{
				if ( response.getErrorCode() == 0 )
				{
					done();
				}
				else
				{
					showError( response.getErrorCode() == UNKNOWN_SERIAL ? R.string.start_err_serial : R.string.err_error );
				}
			}
		};

		if ( newGroup )
		{
			DataFetcherOWD.postCreateRegroup( Config.SESSION_ID, new PostOWDCreateRegroup( DataFetcherOWD.APIKEY, name, serialNumber ), listener );
		}
		else
		{
			DataFetcherOWD.postRegroup( Config.SESSION_ID, new PostOWDRegroup( DataFetcherOWD.APIKEY, groupId, serialNumber ), listener );
		}
	}

	/**
	 * Demo: a copy of assets/thermostat.json (and group.json for a new group) with ids one above the
	 * highest in use. The thermostat takes its group's settings.
	 */
	private void addDemo( String serialNumber, String newGroupName )
	{
		int thermostatId = 1;
		int newGroupId = 1;
		for ( OWDGroupContent group : ThermostatHelper.getGroups() )
		{
			newGroupId = Math.max( newGroupId, group.getGroupId() + 1 );
			for ( OWDThermostat thermostat : group.getThermostats() )
			{
				thermostatId = Math.max( thermostatId, thermostat.getId() + 1 );
			}
		}

		if ( newGroupName != null )
		{
			OWDGroupContent group = ThermostatHelper.Assets.group();
			group.setGroupId( newGroupId );
			group.setGroupName( newGroupName );
			group.setThermostats( new ArrayList<OWDThermostat>() );
			ThermostatHelper.updateGroup( group, ThermostatHelper.INSERT );
			groupId = newGroupId;
		}

		OWDThermostat thermostat = ThermostatHelper.Assets.thermostat();
		thermostat.setId( thermostatId );
		thermostat.setSerialNumber( serialNumber );
		thermostat.setGroupId( groupId );
		ThermostatHelper.copySettings( thermostat, ThermostatHelper.getGroup( groupId ) );
		ThermostatHelper.updateThermostat( thermostat, ThermostatHelper.INSERT );
	}

	private void done()
	{
		if ( getActivity() == null )
		{
			return;
		}
		if ( getActivity().getIntent().getBooleanExtra( "FINISH", false ) )
		{
			getActivity().finish();
			return;
		}
		Intent intent = new Intent( getActivity(), ActMain.class ).putExtra( "INITIAL", true )
				.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		if ( groupId != 0 )
		{
			intent.putExtra( "GROUP_ID", groupId );
		}
		startActivity( intent );
		getActivity().finish();
	}

	private void showError( int message )
	{
		if ( getView() == null )
		{
			return;
		}
		connect.setEnabled( true );
		error.setText( message );
		error.setVisibility( View.VISIBLE );
	}
}
