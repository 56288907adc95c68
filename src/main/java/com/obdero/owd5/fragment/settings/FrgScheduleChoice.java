/*
 * Lists all groups from ThermostatHelper and opens the schedule setup for a tapped one, passing
 * its group id as the ID argument. BaseFragment calls updateGroups on start and whenever groups
 * change, which reloads the list.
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
import java.util.List;

import json.groups.OWDGroupContent;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.ui.RecyclerAdapter;

/**
 * Lists the groups. Tapping one opens its week in FrgScheduleSetup.
 */
@Layout.InitAllViews
public class FrgScheduleChoice extends BaseFragment
{
	RecyclerView list;

	ArrayList<OWDGroupContent> groups;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// Read before the adapter is set, because getList returns this field; updateGroups
		// replaces it later.
		groups = ThermostatHelper.getGroups();

		list.setAdapter( new RecyclerAdapter<GroupHolder, OWDGroupContent>()
		{
			@Override
			public GroupHolder onCreateViewHolder( ViewGroup parent, int viewType )
			{
				return new GroupHolder( View.inflate( parent.getContext(), R.layout.cell_list_item, null ) );
			}

			@Override
			protected List<OWDGroupContent> getList()
			{
				return groups;
			}
		} );
		ViewHelper.setupRecyclerList( list );
	}

	@Override
	protected void updateGroups()
	{
		groups = ThermostatHelper.getGroups();
		// The whole list is redrawn, because the new list may differ in size and order.
		list.getAdapter().notifyDataSetChanged();
	}

	@Layout.InitAllViews
	public class GroupHolder extends IDHolder<OWDGroupContent> implements View.OnClickListener
	{
		TextView name;
		OWDGroupContent group;

		public GroupHolder( View itemView )
		{
			super( itemView );

			itemView.setOnClickListener( this );
		}

		@Override
		public void bindObject( OWDGroupContent object )
		{
			// The bound group is kept so that a tap opens the group this row shows now, even after
			// the row has been recycled.
			group = object;
			name.setText( group.getGroupName() );
		}

		@Override
		public void onClick( View v )
		{
			go( new FrgScheduleSetup().addArg( "ID", group.getGroupId() ) );
		}
	}
}
