/*
 * Shows the app version and one of three bundled HTML texts. The three tab views work as a switch:
 * show marks the tapped tab as activated, clears the other two and replaces the text.
 */
package com.obdero.owd5.fragment.settings;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.obdero.owd5.BuildConfig;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseFragment;

import valdalia.ui.Layout;

/**
 * The app version and the bundled EULA, privacy and notification texts, one at a time.
 */
@Layout.InitAllViews
public class FrgAbout extends BaseFragment
{
	TextView version, text, eula, privacy, notification;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		version.setText( getString( R.string.about_version, BuildConfig.VERSION_NAME ) );
		// The EULA tab is shown first.
		eulaClick();
	}

	@Layout.OnClick( R.id.eula )
	private void eulaClick()
	{
		show( eula, ThermostatHelper.Assets.eulaHtml() );
	}

	@Layout.OnClick( R.id.privacy )
	private void privacyClick()
	{
		show( privacy, ThermostatHelper.Assets.privacyHtml() );
	}

	@Layout.OnClick( R.id.notification )
	private void notificationClick()
	{
		show( notification, ThermostatHelper.Assets.notificationHtml() );
	}

	private void show( TextView tab, String html )
	{
		eula.setActivated( tab == eula );
		privacy.setActivated( tab == privacy );
		notification.setActivated( tab == notification );
		// Html.fromHtml turns the markup into styled text for the TextView.
		text.setText( Html.fromHtml( html ) );
	}
}
