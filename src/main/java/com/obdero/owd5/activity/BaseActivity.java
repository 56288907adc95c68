/*
 * Common base for the screens after sign-in. On every start it refreshes Config, applies the dim
 * setup and routes the back icon to onBackPressed. Outside demo mode it binds SignalRService; in
 * demo mode it asks ThermostatHelper for groups. onStop unbinds or saves the demo groups. Back
 * goes to the current fragment first and reaches the default handling only if the fragment does
 * not consume it.
 */
package com.obdero.owd5.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.obdero.owd5.Config;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.SignalRService;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseFragment;
import com.obdero.owd5.helpers.ViewHelper;

import json.groups.OWDGroup;

public class BaseActivity extends AppCompatActivity implements ServiceConnection
{
    /**
     * Set when this activity binds, so onStop calls unbindService only for an activity that bound.
     */
    boolean bound = false;

    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onStart()
    {
        Config.init(getBaseContext());
        ViewHelper.setupDim(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.onBackPressed();
            }
        });

        if(!Prefs.isDemoMode())
        {
            bound = true;
            // BIND_AUTO_CREATE creates the service if it is not running; its onBind then starts
            // the connection.
            bindService(new Intent(this, SignalRService.class), this, Context.BIND_AUTO_CREATE);
        }
        else
        {
            ThermostatHelper.getGroups();
        }

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Demo mode is checked again here, and the demo groups are saved only in that case.
        if(!Prefs.isDemoMode())
        {
            if(bound) unbindService(this);
        }
        else
        {
            OWDGroup save = new OWDGroup();
            save.setGroupContents(ThermostatHelper.getGroups());

            ThermostatHelper.Assets.demoSave(save);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {}

    // pass onBackPressed to fragment first for custom handling
    @Override
    public void onBackPressed()
    {
        // With no current fragment, or when the fragment returns false, the default Back behaviour
        // runs.
        if(BaseFragment.currentFragment == null || !BaseFragment.currentFragment.overrideBackPressed())
        {
            super.onBackPressed();
        }
    }
}
