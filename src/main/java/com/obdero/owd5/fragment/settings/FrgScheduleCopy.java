/*
 * The screen shows the six other days as check boxes. DayHolder keeps the shared chosen list in
 * step with the boxes and keeps ok enabled only while something is ticked. okClick then writes a
 * fresh copy of the source day's events into each ticked day of the static
 * FrgScheduleSetup.schedule, and reports back before leaving.
 */
package com.obdero.owd5.fragment.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseFragment;
import com.obdero.owd5.helpers.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import json.groups.OWDEvent;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.ui.RecyclerAdapter;

/**
 * Copies the events of day ID (0 = Monday) of FrgScheduleSetup.schedule into the days chosen here,
 * tells the target fragment (request 1337) and goes back.
 */
@Layout.InitAllViews
public class FrgScheduleCopy extends BaseFragment
{
	TextView title;
	RecyclerView list;
	View ok;

	/**
	 * Index of the source day, read from the ID argument; it is left out of days so a day cannot
	 * be copied onto itself.
	 */
	int day;
	/**
	 * The other six days, as indexes into the schedule.
	 */
	ArrayList<Integer> days = new ArrayList<>();
	/**
	 * Target day indexes ticked so far, each held at most once; ok is enabled only while it is
	 * non-empty.
	 */
	ArrayList<Integer> chosen = new ArrayList<>();

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		day = getArguments().getInt( "ID" );
		title.setText( getString( R.string.copy_schedule_from, ThermostatHelper.getDayOfWeek( day ) ) );

		// With day 2, days becomes [0, 1, 3, 4, 5, 6], one row per entry in that order.
		for ( int i = 0; i < 7; i++ )
		{
			if ( i != day )
			{
				days.add( i );
			}
		}

		list.setAdapter( new RecyclerAdapter<DayHolder, Integer>()
		{
			@Override
			public DayHolder onCreateViewHolder( ViewGroup parent, int viewType )
			{
				return new DayHolder( View.inflate( parent.getContext(), R.layout.item_group_choice, null ) );
			}

			@Override
			protected List<Integer> getList()
			{
				return days;
			}
		} );
		ViewHelper.setupRecyclerList( list );

		ok.setEnabled( !chosen.isEmpty() );
	}

	@Layout.OnClick( R.id.ok )
	private void okClick()
	{
		List<OWDEvent> source = FrgScheduleSetup.schedule.get( day ).getEvents();
		for ( int target : chosen )
		{
			// A new list of new events is built for each target, so no two days share OWDEvent
			// objects and a later edit of one day leaves the others alone.
			ArrayList<OWDEvent> events = new ArrayList<>();
			for ( OWDEvent ev : source )
			{
				OWDEvent e = new OWDEvent();
				e.setTime( ev.getTime() );
				e.setActive( ev.getActive() );
				e.setScheduleType( ev.getScheduleType() );
				e.setTemperature( ev.getTemperature() );
				events.add( e );
			}
			FrgScheduleSetup.schedule.get( target ).setEvents( events );
		}

		getTargetFragment().onActivityResult( getTargetRequestCode(), Activity.RESULT_OK, null );
		getFragmentManager().popBackStack();
	}

	@Layout.InitAllViews
	class DayHolder extends IDHolder<Integer> implements CompoundButton.OnCheckedChangeListener
	{
		TextView name;
		CompoundButton check;
		Integer index;

		public DayHolder( View itemView )
		{
			super( itemView );
		}

		@Override
		public void bindObject( Integer object )
		{
			index = object;
			name.setText( ThermostatHelper.getDayOfWeek( index ) );
			// The listener is detached while the state is set, so rebinding a recycled holder does
			// not fire onCheckedChanged for the day it showed before.
			check.setOnCheckedChangeListener( null );
			check.setChecked( chosen.contains( index ) );
			check.setOnCheckedChangeListener( this );
		}

		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
		{
			// index is an Integer, so this removes the value, not the element at that position;
			// removing before adding keeps each day in chosen at most once.
			chosen.remove( index );
			if ( isChecked )
			{
				chosen.add( index );
			}
			ok.setEnabled( !chosen.isEmpty() );
		}
	}
}
