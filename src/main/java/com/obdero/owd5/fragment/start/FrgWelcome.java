package com.obdero.owd5.fragment.start;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.activity.ActMain;
import com.obdero.owd5.activity.ActStart;
import com.obdero.owd5.fragment.BaseFragment;

import json.DataFetcherOWD;
import json.fetch.PostOWDSignIn;
import json.groups.OWDGroup;
import json.signIn.OWDSignIn;

import valdalia.ui.Layout;

/**
 * Sign in with user name and password, or start the demo. The login is stored only once the server
 * accepted it; ActMain's SignalRService then loads the groups with the session kept here. An account
 * without thermostats goes to the add-thermostat screen first.
 */
@Layout.InitAllViews
public class FrgWelcome extends BaseFragment
{
	EditText username;
	EditText password;
	TextView error;
	View sign_in;

	@Layout.OnClick( R.id.sign_in )
	private void signInClick()
	{
		final String user = username.getText().toString().trim();
		final String pass = password.getText().toString();
		error.setVisibility( View.GONE );

		if ( user.isEmpty() )
		{
			username.setError( getString( R.string.start_err_empty ) );
			return;
		}
		if ( pass.isEmpty() )
		{
			password.setError( getString( R.string.start_err_empty ) );
			return;
		}

		sign_in.setEnabled( false );
		DataFetcherOWD.postSignIn( new PostOWDSignIn( DataFetcherOWD.APIKEY, user, pass, DataFetcherOWD.CUSTOMERID, Config.CLIENT_VERSION ), new ResponseListener<OWDSignIn>()
		{
			@Override
			public void onErrorResponse( VolleyError volleyError )
			{
				showError( R.string.err_error );
			}

			@Override
			public void onResponse( OWDSignIn response )
			{
				if ( response.getErrorCode() != 0 || response.getSessionId() == null || response.getSessionId().isEmpty() )
				{
					showError( R.string.start_err_sign_in );
					return;
				}
				Config.SESSION_ID = response.getSessionId();
				Prefs.setDemoMode( false );
				Prefs.setUsernamePassword( user, pass );
				Prefs.setLoggedIn( true );
				// An account with no thermostats yet first adds one, into a new zone (initial setup).
				DataFetcherOWD.getGroups( Config.SESSION_ID, new OWDResponseListener<OWDGroup>()
				{
					@Override
					public void onError()
					{
						open( ActMain.class );
					}

					@Override
					public void onResponse( OWDGroup response )
					{
						boolean empty = response.getErrorCode() == 0;
						for ( int i = 0; empty && i < response.getGroupContents().size(); i++ )
						{
							empty = response.getGroupContents().get( i ).getThermostats().isEmpty();
						}
						open( empty ? ActStart.class : ActMain.class );
					}
				} );
			}
		} );
	}

	private void open( Class<?> activity )
	{
		if ( getActivity() != null )
		{
			Intent intent = new Intent( getActivity(), activity );
			if ( activity == ActStart.class )
			{
				// MODE opens the add-thermostat screen; without GROUP_ID it makes a new zone.
				intent.putExtra( "MODE", 1 );
			}
			startActivity( intent );
			getActivity().finish();
		}
	}

	private void showError( int message )
	{
		if ( getView() == null )
		{
			return;
		}
		sign_in.setEnabled( true );
		error.setText( message );
		error.setVisibility( View.VISIBLE );
	}

	@Layout.OnClick( R.id.demo )
	private void demoClick()
	{
		Prefs.setDemoMode( true );
		open( ActMain.class );
	}
}
