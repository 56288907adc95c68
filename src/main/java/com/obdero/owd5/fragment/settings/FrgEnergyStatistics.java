/*
 * Shows one thermostat's energy use as bar graphs for a week, month or year. onActivityCreated
 * looks the thermostat up from the "ID" argument and binds the label and graph views by generated
 * names. It then selects the week view once the first graph has been laid out. setMode marks the
 * chosen tab and clears the graphs, then loads canned data in demo mode or requests usage from the
 * server. updateView flattens the usage into usageList and passes its maximum to updateGraphs,
 * which rounds the scale and spreads the bars over three graph views.
 */
package com.obdero.owd5.fragment.settings;

import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.fragment.BaseFragment;

import java.util.ArrayList;

import json.DataFetcherOWD;
import json.energyUsage.OWDEnergy;
import json.energyUsage.OWDEnergyUse;
import json.energyUsage.OWDUsage;
import json.fetch.PostOWDEnergyUsage;
import json.groups.OWDThermostat;

import valdalia.ui.Layout;
import valdalia.views.graph.IDGraphView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Month;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

@Layout.InitAllViews
public class FrgEnergyStatistics extends BaseFragment
{
	int   id;
	TextView watt, graph_desc, btn_week, btn_month, btn_year, thermostat_title, no_data;
	View month_layout, week_layout, year_layout;
	OWDThermostat thermostat;
	String serial;

	/**
	 * fetchtype and fetchhistory are indexed by VIEW_WEEK, VIEW_MONTH and VIEW_YEAR; the month
	 * view reuses the week fetch type with a history value of 4.
	 */
	final int[] fetchtype = { ThermostatHelper.ViewType.WEEK_VIEW, ThermostatHelper.ViewType.WEEK_VIEW, ThermostatHelper.ViewType.YEAR_VIEW };
	final int[] fetchhistory = { 0, 4, 0 };
	final int VIEW_WEEK = 0, VIEW_MONTH = 1, VIEW_YEAR = 2;

	/**
	 * Each of the three graphs draws every third bar, so together they cover all of usageList.
	 */
	IDGraphView[] graphs = new IDGraphView[3];
	TextView[] year_texts = new TextView[6];
	TextView[] week_texts = new TextView[7];
	TextView[] left_texts = new TextView[6];
	int[] graph_desc_res = { R.string.graph_week_desc, R.string.graph_month_desc, R.string.graph_year_desc };
	OWDEnergy energy = null;

	ArrayList<OWDUsage> usageList = new ArrayList<>();
	/**
	 * Holds the tab last requested; the asynchronous callbacks compare against it and drop
	 * responses for a tab that is no longer shown. It is -1 until the first setMode.
	 */
	int currentType = -1;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		id = getArguments().getInt( "ID" );
		thermostat = ThermostatHelper.getThermostat( id );
		if ( thermostat == null )
		{
			getFragmentManager().popBackStack();
			return;
		}
		serial = thermostat.getSerialNumber();

		thermostat_title.setText( thermostat.getThermostatName() );

		// The layout must contain views named l0 to l5, y0 to y5, w0 to w6 and graph0 to graph2.
		for ( int i = 0; i < left_texts.length; i++ )
		{
			left_texts[i] = findView( "l" + i );
		}
		for ( int i = 0; i < year_texts.length; i++ )
		{
			year_texts[i] = findView( "y" + i );
		}
		for ( int i = 0; i < week_texts.length; i++ )
		{
			week_texts[i] = findView( "w" + i );
		}
		for ( int i = 0; i < graphs.length; i++ )
		{
			graphs[i] = findView( "graph" + i );
			// Together with setMinX( days - 0.5f ) in updateGraph, this leaves half a slot beyond
			// the bars drawn at x = 0 to days - 1.
			graphs[i].setMaxX( -0.5f );
		}

		// Posting waits for layout, because updateGraph needs the graph's width for the bar
		// thickness and its height for the animation pivot.
		graphs[0].post( new Runnable()
		{
			@Override
			public void run()
			{
				setMode( VIEW_WEEK );
			}
		} );
	}

	private <T extends View> T findView( String id )
	{
		// Resolves the view by its resource name and casts it unchecked to whatever type the
		// caller assigns it to.
		return (T) getView().findViewById( getResources().getIdentifier( id, "id", getContext().getPackageName() ) );
	}

	@Layout.OnClick( R.id.week )
	private void weekClick()
	{
		setMode( VIEW_WEEK );
	}

	@Layout.OnClick( R.id.month )
	private void monthClick()
	{
		setMode( VIEW_MONTH );
	}

	@Layout.OnClick( R.id.year )
	private void yearClick()
	{
		setMode( VIEW_YEAR );
	}

	void setMode( final int viewtype )
	{
		setSelected( viewtype );
		// With energy null, updateView draws empty graphs right away. In live mode no_data is
		// hidden again until a response or an error arrives.
		energy = null;
		updateView( viewtype );

		currentType = viewtype;
		if ( Prefs.isDemoMode() )
		{
			switch ( viewtype )
			{
				case VIEW_WEEK:
					energy = ThermostatHelper.Assets.week();
					break;
				case VIEW_MONTH:
					energy = ThermostatHelper.Assets.month();
					break;
				case VIEW_YEAR:
					energy = ThermostatHelper.Assets.year();
					break;
			}
			updateView( viewtype );
		}
		else
		{
			no_data.setVisibility( View.GONE );
			ZonedDateTime calendar = ThermostatHelper.getCalendar( thermostat );

			if ( viewtype == VIEW_YEAR )
			{
				// The year request starts one month ahead and one year back, so from a March date
				// it starts at April of the previous year.
				calendar = calendar.plus( 1, ChronoUnit.MONTHS ).minus( 1, ChronoUnit.YEARS );
			}

			DataFetcherOWD.postEnergyUsage( Config.SESSION_ID,
					new PostOWDEnergyUsage( DataFetcherOWD.APIKEY, serial, fetchtype[viewtype], ThermostatHelper.getDate( calendar ), fetchhistory[viewtype] ), new OWDResponseListener<OWDEnergy>()
					{
						@Override
						public void onError()
						{
							// An error for a tab the user has already left must not show no_data
							// over the new tab.
							if ( currentType != viewtype )
							{
								return;
							}

							no_data.setVisibility( View.VISIBLE );
						}

						@Override
						public void onResponse( OWDEnergy energy )
						{
							if ( currentType != viewtype )
							{
								return;
							}

							FrgEnergyStatistics.this.energy = energy;
							updateView( viewtype );
						}
					} );
		}
	}

	float getValue( OWDUsage usage )
	{
		// All plotting and scaling read values through this method, so it decides the quantity
		// shown.
		return usage.getEnergyKWattHour();
	}

	void updateView( final int viewtype )
	{
		// The list is built locally and only then replaces the field, so usageList always holds
		// one complete data set.
		ArrayList<OWDUsage> usageList = new ArrayList<>();
		float max = 0;
		if ( energy != null )
		{
			for ( OWDEnergyUse use : energy.getEnergyUsage() )
			{
				for ( OWDUsage usage : use.getUsage() )
				{
					usageList.add( usage );

					if ( getValue( usage ) > max )
					{
						max = getValue( usage );
					}
				}
			}
		}
		// A maximum of 0 covers no data, an empty response and all-zero usage alike.
		no_data.setVisibility( max == 0 ? View.VISIBLE : View.GONE );
		this.usageList = usageList;

		switch ( viewtype )
		{
			case VIEW_WEEK:
				updateGraphs( 7, max );
				break;
			case VIEW_MONTH:
				updateGraphs( 30, max );
				break;
			case VIEW_YEAR:
				updateGraphs( 12, max );
				break;
		}
	}

	void setSelected( int viewtype )
	{
		btn_week.setActivated( viewtype == VIEW_WEEK );
		btn_month.setActivated( viewtype == VIEW_MONTH );
		btn_year.setActivated( viewtype == VIEW_YEAR );

		// The selected tab is disabled, so tapping it again does not trigger a new fetch.
		btn_week.setEnabled( viewtype != VIEW_WEEK );
		btn_month.setEnabled( viewtype != VIEW_MONTH );
		btn_year.setEnabled( viewtype != VIEW_YEAR );

		week_layout.setVisibility( viewtype == VIEW_WEEK ? View.VISIBLE : View.GONE );
		month_layout.setVisibility( viewtype == VIEW_MONTH ? View.VISIBLE : View.GONE );
		year_layout.setVisibility( viewtype == VIEW_YEAR ? View.VISIBLE : View.GONE );

		graph_desc.setText( graph_desc_res[viewtype] );

		ZonedDateTime calendar = ThermostatHelper.getCalendar( thermostat );

		switch ( viewtype )
		{
			case VIEW_WEEK:
				// The labels are filled from the rightmost one backwards, each one day earlier. w6
				// names yesterday and w0 the day seven days back; the day index is 0-based
				// starting at Monday.
				for ( int i = week_texts.length - 1; i >= 0; i-- )
				{
					calendar = calendar.minus( 1, ChronoUnit.DAYS );
					week_texts[i].setText( ThermostatHelper.getShortDayOfWeek( DayOfWeek.from( calendar ).getValue() - 1 ) );
				}
				break;
			case VIEW_MONTH:
				break;
			case VIEW_YEAR:
				// each label covers two months
				for ( int i = year_texts.length - 1; i >= 0; i-- )
				{
					calendar = calendar.minus( 1, ChronoUnit.MONTHS );
					// Month values are turned into a 0-based index, so January is 0.
					year_texts[i].setText( ThermostatHelper.getMonth( Month.from( calendar ).getValue() - 1 ) );
					calendar = calendar.minus( 1, ChronoUnit.MONTHS );
				}
				break;
		}
	}

	void updateGraphs( int days, float max )
	{
		// The choice between watts and kWh uses the unrounded maximum: below 5 kWh the labels are
		// scaled by 1000 and shown in watts.
		boolean watt = max < 5;
		String format = "%.0f";
		// The maximum is rounded up to the next step of its size band. For example, 3.2 becomes
		// 3.2 + (0.5 - 0.2) = 3.5 and 42 becomes 45. An exact multiple still rises a full step, so
		// 40 becomes 45, and 0 becomes 0.005.
		if ( max < 0.1 )
		{
			max = (float)( max + ( .005 - max % .005 ) );
		}
		else if ( max < 1 )
		{
			max = (float)( max + ( .05 - max % .05 ) );
		}
		else if ( max < 10 )
		{
			max = (float)( max + ( .5 - max % .5 ) );
			// One decimal place is used once the rounded maximum reaches 5.
			if ( max >= 5 )
			{
				format = "%.1f";
			}
		}
		else
		{
			if ( max < 100 )
			{
				max = max + ( 5 - max % 5 );
			}
			else if ( max < 1000 )
			{
				max = max + ( 50 - max % 50 );
			}
			else
			{
				max = max + ( 500 - max % 500 );
			}
		}

		for ( int i = 0; i < graphs.length; i++ )
		{
			updateGraph( graphs[i], days, max, i );
		}

		this.watt.setText( watt ? R.string.watt : R.string.kwh );

		// The six axis labels are 0, max/5, and so on up to max; for max 3.5 in watts they read 0,
		// 700 and so on up to 3500. With no data the previous labels stay.
		if ( usageList.size() > 0 )
		{
			for ( int i = 0; i < left_texts.length; i++ )
			{
				left_texts[i].setText( String.format( format, i * max / 5 * ( watt ? 1000 : 1 ) ) );
			}
		}
	}

	void updateGraph( IDGraphView graph, int days, float max, int index )
	{
		graph.setMinX( days - 0.5f );
		graph.setMaxY( max );
		// Each bar takes 80% of its slot's width.
		graph.setPaintWidth( graph.getWidth() / days * .8f );
		setupGraph( graph, index );
		// Starting from zero height with the pivot at the bottom edge makes the bars grow upward
		// over 500 ms.
		graph.setScaleY( 0 );
		graph.setPivotY( graph.getHeight() );
		graph.animate().scaleY( 1 ).setDuration( 500 ).start();
	}

	/**
	 * Graph number index draws the bars at indices index, index+3 and so on, each a line from 0
	 * up to its value at x = i.
	 */
	void setupGraph( IDGraphView graph, int index )
	{
		Path path = new Path();
		// each graph draws every third bar, starting at its own offset
		for ( int i = index; i < usageList.size(); i += 3 )
		{
			path.moveTo( i, 0 );
			path.lineTo( i, getValue( usageList.get( i ) ) );
		}
		graph.setPath( path );
	}

}
