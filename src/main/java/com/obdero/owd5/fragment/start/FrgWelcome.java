package com.obdero.owd5.fragment.start;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.obdero.owd5.Config;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.activity.ActMain;
import com.obdero.owd5.fragment.BaseFragment;

import json.DataFetcherOWD;
import json.fetch.PostOWDSignIn;
import json.signIn.OWDSignIn;

import valdalia.ui.Layout;

/**
 * Sign in with user name and password, or start the demo. The login is stored only once the server
 * accepted it; ActMain's SignalRService then loads the groups with the session kept here.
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
				if ( getActivity() != null )
				{
					startActivity( new Intent( getActivity(), ActMain.class ) );
					getActivity().finish();
				}
			}
		} );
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
		startActivity( new Intent( getActivity(), ActMain.class ) );
		getActivity().finish();
	}
}
