/*
 * Mode screen for one group, identified by the ID argument and read again from ThermostatHelper
 * each time it is used. BaseModeFragment calls getObject and postIfNeeded. postIfNeeded copies the
 * group's settings onto each of its thermostats, then either publishes the group locally in demo
 * mode or posts it as a SetGroup. Each thermostat row receives updates only while it is attached,
 * and the screen itself is the group's handler, so a removed group closes it.
 */
package com.obdero.owd5.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseModeFragment;

import java.util.ArrayList;
import java.util.List;

import json.DataFetcherOWD;
import json.fetch.PostOWDUpdateGroup;
import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;
import json.shared.OWDStatus;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.ui.RecyclerAdapter;

/**
 * Mode screen of a group (argument ID). A change is made on the group, copied to its thermostats
 * and sent as one SetGroup. The list below shows the group's thermostats; a tap opens one.
 */
@Layout.InitAllViews
public class FrgModeGroup extends BaseModeFragment implements BaseModeFragment.GroupUpdate
{
	RecyclerView list;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		list.setLayoutManager( new LinearLayoutManager( getContext() ) );
		list.setAdapter( new RecyclerAdapter<ThermostatHolder, OWDThermostat>()
		{
			@Override
			public ThermostatHolder onCreateViewHolder( ViewGroup parent, int viewType )
			{
				return new ThermostatHolder( LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_mode_thermostat, parent, false ) );
			}

			@Override
			protected List<OWDThermostat> getList()
			{
				OWDGroupContent group = getObject();
				// Gives an empty list once the group no longer exists, so the adapter shows
				// nothing until updateGroup closes the screen.
				return group == null ? new ArrayList<OWDThermostat>() : group.getThermostats();
			}

			@Override
			protected long getId( OWDThermostat object )
			{
				return object.getId();
			}

			@Override
			public void onViewAttachedToWindow( ThermostatHolder holder )
			{
				super.onViewAttachedToWindow( holder );
				// Rows register when attached and unregister when detached, so only visible rows
				// receive thermostat updates. addUpdateHandler also rebinds the row right away
				// with current data.
				addUpdateHandler( holder );
			}

			@Override
			public void onViewDetachedFromWindow( ThermostatHolder holder )
			{
				removeUpdateHandler( holder );
				super.onViewDetachedFromWindow( holder );
			}
		} );

		// Registering calls updateGroup at once, which either refreshes the list or leaves if the
		// group is already gone.
		addUpdateHandler( this );
	}

	@Override
	public int groupId()
	{
		return getArguments().getInt( "ID" );
	}

	@Override
	public void updateGroup( OWDGroupContent group )
	{
		// The group is gone, so the screen is left.
		if ( group == null )
		{
			getFragmentManager().popBackStack();
			return;
		}
		list.getAdapter().notifyDataSetChanged();
		updateLayout();
	}

	@Override
	protected OWDGroupContent getObject()
	{
		return ThermostatHelper.getGroup( groupId() );
	}

	@Override
	protected void postIfNeeded()
	{
		OWDGroupContent group = getObject();
		// The copy happens before the demo check, so in both modes the local thermostats match the
		// group right away.
		for ( OWDThermostat thermostat : group.getThermostats() )
		{
			ThermostatHelper.copySettings( thermostat, group );
		}

		if ( Prefs.isDemoMode() )
		{
			ThermostatHelper.updateGroup( group, ThermostatHelper.UPDATE );
			return;
		}
		// The reply is ignored. A request that brings no answer reaches
		// OWDResponseListener.onError, which does nothing here.
		DataFetcherOWD.postUpdateGroup( Config.SESSION_ID, new PostOWDUpdateGroup( DataFetcherOWD.APIKEY, new ThermostatHelper.SetGroup( group ) ), new OWDResponseListener<OWDStatus>()
		{
			@Override
			public void onResponse( OWDStatus response )
			{
			}
		} );
	}

	@Layout.InitAllViews
	class ThermostatHolder extends IDHolder<OWDThermostat> implements ThermostatUpdate
	{
		TextView name;
		TextView degrees_primary;
		TextView degrees_secondary;

		OWDThermostat thermostat;

		public ThermostatHolder( View itemView )
		{
			super( itemView );
			itemView.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Opens the tapped thermostat's own mode screen, where a change applies to
					// that thermostat alone.
					go( new FrgModeThermostat().addArg( "ID", thermostatId() ) );
				}
			} );
		}

		@Override
		public void bindObject( OWDThermostat object )
		{
			thermostat = object;
			// A null from updateThermostat leaves the row's text unchanged. thermostatId then
			// returns -1, so no later update matches this row.
			if ( thermostat == null )
			{
				return;
			}
			name.setText( thermostat.getThermostatName() );
			ThermostatHelper.setDegrees( degrees_primary, degrees_secondary, ThermostatHelper.getTemperature( thermostat ) );
		}

		@Override
		public int thermostatId()
		{
			return thermostat == null ? -1 : thermostat.getId();
		}

		@Override
		public void updateThermostat( OWDThermostat thermostat )
		{
			bindObject( thermostat );
		}
	}
}
