/*
 * Lists thermostats under their groups: each group that has thermostats gets a header row,
 * followed by one row per thermostat. Tapping a thermostat opens the screen from thermostatScreen,
 * passing the thermostat's id as "ID". The adapter works positions out from groups on each call,
 * so getItemCount and getObject must skip the same empty groups. updateGroups reloads groups and
 * refreshes the whole list.
 */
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

import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;

@Layout.InitAllViews
public class FrgInfoChoice extends BaseFragment
{

	RecyclerView list;

	ArrayList<OWDGroupContent> groups;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		groups = ThermostatHelper.getGroups();

		list.setAdapter( new RecyclerView.Adapter<IDHolder>()
		{
			@Override
			public IDHolder onCreateViewHolder( ViewGroup parent, int viewType )
			{
				View view;
				switch ( viewType )
				{
					case 0:
						view = View.inflate( parent.getContext(), R.layout.cell_list_title, null );
						return new GroupHolder( view );
					case 1:
						view = View.inflate( parent.getContext(), R.layout.cell_list_item, null );
						return new ThermostatHolder( view );
				}

				// Reached only for a type other than 0 or 1, which getItemViewType never returns.
				return null;
			}

			@Override
			public void onBindViewHolder( IDHolder holder, int position )
			{
				holder.bindObject( getObject( position ) );
			}

			@Override
			public int getItemViewType( int position )
			{
				// Headers are type 0 and thermostats type 1, matching the cases in
				// onCreateViewHolder.
				return getObject( position ) instanceof OWDGroupContent ? 0 : 1;
			}

			private Object getObject( int pos )
			{
				// Walks the groups, subtracting each group's header and thermostats from pos. With
				// groups of 2 and 3 thermostats, position 0 is the first header and positions 1
				// and 2 are its thermostats. Position 3 is the second header and position 4 is
				// that group's first thermostat. A position past the end gives null.
				for ( OWDGroupContent group : groups )
				{
					if ( group.getThermostats().isEmpty() )
					{
						continue;
					}

					if ( pos == 0 )
					{
						return group;
					}
					if ( pos <= group.getThermostats().size() )
					{
						return group.getThermostats().get( pos - 1 );
					}
					pos -= group.getThermostats().size() + 1;
				}

				return null;
			}

			@Override
			public int getItemCount()
			{
				int count = 0;
				for ( OWDGroupContent group : groups )
				{
					if ( group.getThermostats().isEmpty() )
					{
						continue;
					}

					// The extra 1 counts the group's header row.
					count += group.getThermostats().size() + 1;
				}

				return count;
			}
		} );

		ViewHelper.setupRecyclerList( list );
	}

	/**
	 * The screen a tapped thermostat opens.
	 */
	protected BaseFragment thermostatScreen()
	{
		return new FrgInfoThermostat();
	}

	@Override
	protected void updateGroups()
	{
		groups = ThermostatHelper.getGroups();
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
			// The "ID" argument is what the opened screen reads to find its thermostat.
			go( thermostatScreen().addArg( "ID", thermostat.getId() ) );
		}
	}

	@Layout.InitAllViews
	public class GroupHolder extends IDHolder<OWDGroupContent>
	{
		TextView name;
		OWDGroupContent group;

		public GroupHolder( View itemView )
		{
			super( itemView );
		}

		@Override
		public void bindObject( OWDGroupContent object )
		{
			group = object;
			name.setText( group.getGroupName() );
		}
	}
}
