/*
 * Builds the settings menu from two parallel resource arrays, one of label string ids and one of
 * icon drawable ids. The adapter's items are positions into both arrays. Each row shows the icon
 * and label at its position. A tap switches on the label's string id to open the matching screen,
 * so reordering the arrays changes the menu without code changes.
 */
package com.obdero.owd5.fragment.settings;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;
import com.obdero.owd5.fragment.BaseFragment;
import com.obdero.owd5.helpers.FirstLastItemSpaceDecoration;
import com.obdero.owd5.helpers.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.ui.RecyclerAdapter;

@Layout.InitAllViews
public class FrgMenu extends BaseFragment
{
	RecyclerView list;

	ArrayList<Integer> strings, drawables, index;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		strings = getArray( R.array.menu_strings );
		drawables = getArray( R.array.menu_drawables );
		// index holds 0 to n-1, one entry per label. The icon array must be at least as long as
		// the label array, or binding a row fails.
		index = new ArrayList<>( strings.size() );

		for ( int i = 0; i < strings.size(); i++ )
		{
			index.add( i );
		}

		list.setAdapter( new RecyclerAdapter<MenuHolder, Integer>()
		{
			@Override
			public MenuHolder onCreateViewHolder( ViewGroup parent, int viewType )
			{
				return new MenuHolder( View.inflate( parent.getContext(), R.layout.item_menu, null ) );
			}

			@Override
			protected List<Integer> getList()
			{
				return index;
			}
		} );
		list.addItemDecoration( new FirstLastItemSpaceDecoration( getContext() ) );
		ViewHelper.setupRecyclerList( list );
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The activity's back button is shown each time this screen starts.
		getActivity().findViewById( R.id.back ).setVisibility( View.VISIBLE );
	}

	private ArrayList<Integer> getArray( int resourceId )
	{
		TypedArray array = getResources().obtainTypedArray( resourceId );
		ArrayList<Integer> list = new ArrayList<>( array.length() );

		for ( int i = 0; i < array.length(); i++ )
		{
			// An entry that is not a resource reference reads as 0.
			list.add( array.getResourceId( i, 0 ) );
		}
		// The typed array is recycled once every id has been copied out.
		array.recycle();

		return list;
	}

	@Layout.InitAllViews
	public class MenuHolder extends IDHolder<Integer> implements View.OnClickListener
	{
		ImageView icon;
		int index;
		TextView name;

		public MenuHolder( View itemView )
		{
			super( itemView );

			itemView.setOnClickListener( this );
		}

		@Override
		public void bindObject( Integer object )
		{
			index = object;
			icon.setImageResource( drawables.get( index ) );
			name.setText( getContext().getString( strings.get( index ) ) );
		}

		@Override
		public void onClick( View v )
		{
			// Dispatch uses the label's string id rather than the position. A label id missing
			// from these cases makes the tap do nothing.
			switch ( strings.get( index ) )
			{
				case R.string.menu_schedule:
					go( new FrgScheduleChoice() );
					break;
				case R.string.menu_frost:
					go( new FrgFrostChoice() );
					break;
				case R.string.menu_vacation:
					go( new FrgVacation() );
					break;
				case R.string.menu_profile:
					go( new FrgProfile() );
					break;
				case R.string.menu_energy:
					go( new FrgEnergyChoice() );
					break;
				case R.string.menu_manage_groups:
					go( new FrgManageGroups() );
					break;
				case R.string.menu_about:
					go( new FrgAbout() );
					break;
				case R.string.menu_info:
					go( new FrgInfoChoice() );
					break;
			}
		}
	}

}
