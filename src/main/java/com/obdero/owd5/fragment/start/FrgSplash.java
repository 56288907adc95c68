package com.obdero.owd5.fragment.start;

import android.content.Intent;

import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.activity.ActMain;
import com.obdero.owd5.fragment.BaseFragment;

/**
 * First screen: a stored login or demo mode goes straight to the main screen, anything else to the
 * welcome screen.
 */
public class FrgSplash extends BaseFragment
{
	@Override
	public void onStart()
	{
		super.onStart();

		if ( Prefs.isLoggedIn() || Prefs.isDemoMode() )
		{
			startActivity( new Intent( getActivity(), ActMain.class ) );
			getActivity().finish();
		}
		else
		{
			getFragmentManager().beginTransaction()
					.replace( R.id.fragment_container, new FrgWelcome() )
					.commit();
		}
	}
}
