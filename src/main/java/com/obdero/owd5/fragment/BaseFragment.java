package com.obdero.owd5.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;

import java.util.ArrayList;
import java.util.HashSet;

import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

import valdalia.helpers.Helpers;
import valdalia.ui.Layout;

/**
 * Base of every screen. The layout is found from the class name (FrgModeGroup -> frg_mode_group)
 * and its views are injected (Layout). While started, data changes from ThermostatHelper reach the
 * registered update handlers and updateGroups on the main thread.
 */
public abstract class BaseFragment extends Fragment
{
    /**
     * The resumed fragment, asked first about back presses.
     */
    public static BaseFragment currentFragment;

    private final ArrayList<ThermostatUpdate> thermostatHandlers = new ArrayList<>();
    private final ArrayList<GroupUpdate> groupHandlers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layout = getResources().getIdentifier("frg_" + Helpers.getIdentifierFromClass(getClass()), "layout", getContext().getPackageName());
        View view = inflater.inflate(layout, container, false);
        Layout.inject(this, view);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ThermostatHelper.addCallback(callback);
        // Changes made while stopped were not heard, so the screen catches up.
        updateGroups();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        currentFragment = this;
    }

    @Override
    public void onPause()
    {
        if (currentFragment == this)
        {
            currentFragment = null;
        }
        super.onPause();
    }

    @Override
    public void onStop()
    {
        ThermostatHelper.removeCallback(callback);
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        thermostatHandlers.clear();
        groupHandlers.clear();
        super.onDestroyView();
    }

    /**
     * Return true to keep the back press from the activity.
     */
    public boolean overrideBackPressed()
    {
        return false;
    }

    public void go(BaseFragment fragment)
    {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public BaseFragment addArg(String key, int value)
    {
        args().putInt(key, value);
        return this;
    }

    public BaseFragment addArg(String key, String value)
    {
        args().putString(key, value);
        return this;
    }

    private Bundle args()
    {
        if (getArguments() == null)
        {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    /**
     * Registers the handler and hands it its thermostat at once.
     */
    public void addUpdateHandler(ThermostatUpdate update)
    {
        thermostatHandlers.add(update);
        update.updateThermostat(ThermostatHelper.getThermostat(update.thermostatId()));
    }

    public void addUpdateHandler(GroupUpdate update)
    {
        groupHandlers.add(update);
        update.updateGroup(ThermostatHelper.getGroup(update.groupId()));
    }

    public void removeUpdateHandler(ThermostatUpdate update)
    {
        thermostatHandlers.remove(update);
    }

    public void removeUpdateHandler(GroupUpdate update)
    {
        groupHandlers.remove(update);
    }

    /**
     * Called when groups changed (and on start). Screens listing groups reload here.
     */
    protected void updateGroups()
    {
    }

    /**
     * True makes updateGroups run on thermostat-only changes too.
     */
    protected boolean alwaysCallUpdateGroup()
    {
        return false;
    }

    private final ThermostatHelper.UpdateCallback callback = new ThermostatHelper.UpdateCallback()
    {
        @Override
        public void callback(HashSet<Integer> thermostatIds, HashSet<Integer> groupIds)
        {
            // Changes may come from the SignalR thread; views are touched on the main thread only.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    deliver(thermostatIds, groupIds);
                }
            });
        }
    };

    private void deliver(HashSet<Integer> thermostatIds, HashSet<Integer> groupIds)
    {
        if (getView() == null)
        {
            return;
        }
        for (GroupUpdate update : new ArrayList<>(groupHandlers))
        {
            if (groupIds.contains(update.groupId()))
            {
                update.updateGroup(ThermostatHelper.getGroup(update.groupId()));
            }
        }
        for (ThermostatUpdate update : new ArrayList<>(thermostatHandlers))
        {
            if (thermostatIds.contains(update.thermostatId()))
            {
                update.updateThermostat(ThermostatHelper.getThermostat(update.thermostatId()));
            }
        }
        if (!groupIds.isEmpty() || alwaysCallUpdateGroup())
        {
            updateGroups();
        }
    }

    public interface ThermostatUpdate
    {
        int thermostatId();

        void updateThermostat(OWDThermostat thermostat);
    }

    public interface GroupUpdate
    {
        int groupId();

        void updateGroup(OWDGroupContent group);
    }
}
