package com.obdero.owd5.fragment.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseFragment;
import com.obdero.owd5.helpers.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.ui.RecyclerAdapter;

/**
 * Lists every thermostat, group by group. Tapping one opens its energy use in FrgEnergyStatistics.
 */
@Layout.InitAllViews
public class FrgEnergyChoice extends BaseFragment
{
	RecyclerView list;

	ArrayList<OWDThermostat> thermostats = new ArrayList<>();

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		list.setAdapter( new RecyclerAdapter<ThermostatHolder, OWDThermostat>()
		{
			@Override
			public ThermostatHolder onCreateViewHolder( ViewGroup parent, int viewType )
			{
				return new ThermostatHolder( View.inflate( parent.getContext(), R.layout.cell_list_item, null ) );
			}

			@Override
			protected List<OWDThermostat> getList()
			{
				return thermostats;
			}
		} );
		ViewHelper.setupRecyclerList( list );

		updateGroups();
	}

	@Override
	protected void updateGroups()
	{
		ArrayList<OWDThermostat> all = new ArrayList<>();
		for ( OWDGroupContent group : ThermostatHelper.getGroups() )
		{
			all.addAll( group.getThermostats() );
		}
		thermostats = all;
		list.getAdapter().notifyDataSetChanged();
	}

	@Layout.InitAllViews
	public class ThermostatHolder extends IDHolder<OWDThermostat> implements View.OnClickListener
	{
		TextView name;
		OWDThermostat thermostat;

		public ThermostatHolder( View itemView )
		{
			super( itemView );

			itemView.setOnClickListener( this );
		}

		@Override
		public void bindObject( OWDThermostat object )
		{
			thermostat = object;
			name.setText( thermostat.getThermostatName() );
		}

		@Override
		public void onClick( View v )
		{
			go( new FrgEnergyStatistics().addArg( "ID", thermostat.getId() ) );
		}
	}
}
