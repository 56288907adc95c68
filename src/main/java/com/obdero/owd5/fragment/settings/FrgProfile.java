package com.obdero.owd5.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obdero.owd5.Config;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActStart;
import com.obdero.owd5.fragment.BaseFragment;

import java.util.ArrayList;

import json.groups.OWDGroupContent;

import valdalia.ui.Layout;

/**
 * The signed-in user, the temperature unit and log out.
 */
@Layout.InitAllViews
public class FrgProfile extends BaseFragment
{
	TextView user_name, celsius, fahrenheit;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		user_name.setText( Prefs.isDemoMode() ? getString( R.string.profile_demo ) : Prefs.getUsername() );
		showUnit();
	}

	@Layout.OnClick( R.id.celsius )
	private void celsiusClick()
	{
		setFahrenheit( false );
	}

	@Layout.OnClick( R.id.fahrenheit )
	private void fahrenheitClick()
	{
		setFahrenheit( true );
	}

	private void setFahrenheit( boolean on )
	{
		Prefs.setFahrenheit( on );
		// Config.FAHRENHEIT is what every screen reads.
		Config.init( getContext() );
		showUnit();
	}

	private void showUnit()
	{
		celsius.setActivated( !Config.FAHRENHEIT );
		fahrenheit.setActivated( Config.FAHRENHEIT );
	}

	@Layout.OnClick( R.id.logout )
	private void logoutClick()
	{
		// The same clearing as a rejected sign-in, then the welcome screen in a new task. The next
		// demo starts from the asset again.
		if ( Prefs.isDemoMode() )
		{
			ThermostatHelper.Assets.demoRemove();
		}
		Config.SESSION_ID = null;
		Prefs.setDemoMode( false );
		Prefs.setLoggedIn( false );
		Prefs.setUsernamePassword( null, null );
		ThermostatHelper.initGroups( new ArrayList<OWDGroupContent>() );

		startActivity( new Intent( getContext(), ActStart.class ).putExtra( "LOGOUT", true )
				.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ) );
	}
}
