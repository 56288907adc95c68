/*
 * Entry screen that picks its first fragment from intent extras: MODE gives FrgConnect, LOGOUT
 * gives FrgWelcome, and anything else gives FrgSplash. onStart refreshes Config and wires the back
 * button. In demo mode it asks ThermostatHelper for groups; otherwise it binds SignalRService, but
 * only when the MODE extra is present. onStop mirrors this, saving the demo groups or unbinding
 * under the same MODE check. The service callbacks are empty: the binding only keeps the service
 * alive and triggers its onBind.
 */
package com.obdero.owd5.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.obdero.owd5.Config;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.SignalRService;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.start.FrgConnect;
import com.obdero.owd5.fragment.start.FrgSplash;
import com.obdero.owd5.fragment.start.FrgWelcome;
import com.obdero.owd5.helpers.ViewHelper;

import json.groups.OWDGroup;

public class ActStart extends AppCompatActivity implements ServiceConnection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.act_start);
        ViewHelper.setupDim(this);

        // Fragments are chosen only on a fresh start; after recreation the restored fragment
        // stays.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().hasExtra("MODE")) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new FrgConnect())
                        .commit();
            } else {
                if (getIntent().hasExtra("LOGOUT")) {

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, new FrgWelcome())
                            .commit();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, new FrgSplash())
                            .commit();
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        // Re-read on every start, so changes to the screen size, clock format or locale are picked
        // up.
        Config.init(getBaseContext());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (Prefs.isDemoMode())
        {
            ThermostatHelper.getGroups();
        }
        else
        {
            // The same MODE condition guards unbindService in onStop, so each bind made here has a
            // matching unbind.
            if(getIntent() != null && getIntent().hasExtra("MODE"))
                bindService(new Intent(this, SignalRService.class), this, Context.BIND_AUTO_CREATE);
        }

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (Prefs.isDemoMode()) {
            // The current groups are wrapped in an OWDGroup so demoSave can store the demo state
            // when the screen stops.
            OWDGroup save = new OWDGroup();
            save.setGroupContents(ThermostatHelper.getGroups());

            ThermostatHelper.Assets.demoSave(save);
        }
        else {
            if (getIntent() != null && getIntent().hasExtra("MODE"))
                unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
