/*
 * A base screen where the user ticks groups in a list and applies one setting to them. The
 * starting ticks come from isChosen and are kept in chosen; each tick recomputes hasChanges to
 * enable OK. OK writes only the groups whose tick or value differs, through setValue, and then
 * leaves the screen. In demo mode the change is copied to the group's thermostats and published
 * locally; otherwise a SetGroup is posted and its answer is ignored.
 */
package com.obdero.owd5.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.helpers.ViewHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import json.DataFetcherOWD;
import json.fetch.PostOWDUpdateGroup;
import json.groups.OWDBase;
import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;
import json.shared.OWDStatus;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.ui.RecyclerAdapter;

/**
 * Lists the groups with a check each, preset by isChosen. OK is enabled once something changed;
 * setData then applies setValue to each group whose choice changed (or, after valueChanged, to each
 * chosen group) and sends it, or keeps it locally in demo mode.
 */
@Layout.InitAllViews
public abstract class BaseGroupListFragment extends BaseFragment
{
	RecyclerView list;
	protected View ok;

	ArrayList<OWDGroupContent> groups;
	/**
	 * Ids of the groups checked now.
	 */
	HashSet<Integer> chosen = new HashSet<>();

	protected abstract boolean isChosen( OWDBase group );

	protected abstract void setValue( OWDBase group, boolean chosen );

	/**
	 * Whether SetGroup leaves the vacation fields as they are.
	 */
	protected boolean excludeVacation()
	{
		return true;
	}

	/**
	 * A change made outside the checks, such as new dates.
	 */
	protected boolean valueChanged()
	{
		return false;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// The starting ticks are read only here. Later reloads keep chosen as it is, so the user's
		// ticks survive data changes.
		groups = ThermostatHelper.getGroups();
		for ( OWDGroupContent group : groups )
		{
			if ( isChosen( group ) )
			{
				chosen.add( group.getGroupId() );
			}
		}

		list.setAdapter( new RecyclerAdapter<GroupHolder, OWDGroupContent>()
		{
			@Override
			public GroupHolder onCreateViewHolder( ViewGroup parent, int viewType )
			{
				return new GroupHolder( View.inflate( parent.getContext(), R.layout.item_group_choice, null ) );
			}

			@Override
			protected List<OWDGroupContent> getList()
			{
				return groups;
			}
		} );
		ViewHelper.setupRecyclerList( list );

		// Already enabled when valueChanged reports a change and at least one group is ticked.
		ok.setEnabled( hasChanges() );
		ok.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Disabled first, so that a second tap cannot send again before the screen closes.
				ok.setEnabled( false );
				if ( hasChanges() )
				{
					setData();
				}
				getActivity().onBackPressed();
			}
		} );
	}

	private boolean changed( OWDGroupContent group )
	{
		boolean c = chosen.contains( group.getGroupId() );
		// A group counts as changed when its tick differs from its stored state, or when it is
		// ticked and valueChanged is true. For example, a group stored as chosen and still ticked
		// counts only through valueChanged, and an unticked one counts only if it was stored as
		// chosen.
		return c != isChosen( group ) || ( c && valueChanged() );
	}

	protected boolean hasChanges()
	{
		for ( OWDGroupContent group : groups )
		{
			if ( changed( group ) )
			{
				return true;
			}
		}
		return false;
	}

	protected void setData()
	{
		for ( OWDGroupContent group : new ArrayList<>( groups ) )
		{
			if ( !changed( group ) )
			{
				continue;
			}
			// changed must be checked before setValue, because after setValue isChosen matches the
			// tick. setValue changes the group object itself.
			setValue( group, chosen.contains( group.getGroupId() ) );

			if ( Prefs.isDemoMode() )
			{
				// The server gives the group's settings to its thermostats; demo mode does it here.
				for ( OWDThermostat thermostat : group.getThermostats() )
				{
					ThermostatHelper.copySettings( thermostat, group );
				}
				ThermostatHelper.updateGroup( group, ThermostatHelper.UPDATE );
			}
			else
			{
				// excludeVacation tells SetGroup whether to leave the vacation fields alone, so
				// screens that are not about vacation do not touch them.
				DataFetcherOWD.postUpdateGroup( Config.SESSION_ID, new PostOWDUpdateGroup( DataFetcherOWD.APIKEY,
						new ThermostatHelper.SetGroup( group, null, excludeVacation() ) ), new OWDResponseListener<OWDStatus>()
				{
					@Override
					public void onResponse( OWDStatus response )
					{
					}
				} );
			}
		}
	}

	@Override
	protected void updateGroups()
	{
		// Only the list is reloaded; chosen keeps its ids, so the ticks of groups that still exist
		// stay as the user set them.
		groups = ThermostatHelper.getGroups();
		list.getAdapter().notifyDataSetChanged();
	}

	@Layout.InitAllViews
	class GroupHolder extends IDHolder<OWDGroupContent> implements CompoundButton.OnCheckedChangeListener
	{
		TextView name;
		CompoundButton check;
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
			// The listener is removed while the recycled check is set, so that binding does not
			// count as a user tick and change chosen.
			check.setOnCheckedChangeListener( null );
			check.setChecked( chosen.contains( group.getGroupId() ) );
			check.setOnCheckedChangeListener( this );
		}

		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
		{
			if ( isChecked )
			{
				chosen.add( group.getGroupId() );
			}
			else
			{
				chosen.remove( group.getGroupId() );
			}
			ok.setEnabled( hasChanges() );
		}
	}
}
