/*
 * Pages through a list of items with a ViewPager, inflating one layout per page and passing it to
 * the subclass's getView for binding. During scrolling, onEnterView reports the item whose page
 * covers more than half the view. The inner adapter keeps a SparseArray of the live page views
 * keyed by position, which getViewAtPosition reads and notifyDataSetChanged rebinds. When
 * swipeable is false, touch events are neither handled nor intercepted.
 */
package valdalia.views;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

@Deprecated
public abstract class SwipeItemView<T> extends ViewPager{
	
	/**
	 * -1 means no item has been reported, so the next scroll callback calls onEnterView.
	 */
	int currentItem = -1;
	SwipeViewAdapter adapter;
	boolean swipeable = true;

	public SwipeItemView(Context context, int layoutResource) {
		super(context);
		adapter = new SwipeViewAdapter(getContext(),layoutResource,null);
		setAdapter(adapter);
	}
	
	public SwipeItemView(Context context, int layoutResource, ArrayList<T> objects) {
		super(context);
		adapter = new SwipeViewAdapter(getContext(),layoutResource,objects);
		setAdapter(adapter);
	}
	
	public ArrayList<T> getItems(){
		return adapter.items;
	}
	
	public void setItems(ArrayList<T> objects){
		currentItem = -1;
		adapter.setItems(objects);
		// Setting the adapter again makes the pager rebuild its pages for the new list.
		setAdapter(adapter);
	}
	
	public void setSwipeable(boolean swipeable){
		this.swipeable = swipeable;
	}
	
	public View getCurrentView(){
		// Gives null when currentItem is -1 or its page is not instantiated.
		return getViewAtPosition(currentItem);
	}
	
	public View getViewAtPosition(int position){
		return adapter.views.get(position);
	}
	
	public abstract View getView(View view, int position, T object);
	public abstract void onEnterView(int position, T object);
	
	@Override
	protected void onPageScrolled(int position, float offset,
			int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if(adapter.items != null && adapter.items.size() != 0){
		// ViewPager passes the left page and the fraction scrolled toward the next, so position 2
		// at offset 0.7 counts as item 3, whose page is now mostly visible.
		if(offset > 0.5f)
			position++;
		else if(offset < -0.5f)
			position--;
		if(position != currentItem){
			currentItem = position;
			onEnterView(currentItem, adapter.items.get(currentItem));
		}
		}
	}
	
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// A nested ViewPager is reported as scrollable, so drags over it go to the inner pager
		// rather than this one.
		return (v != this && v instanceof ViewPager) ? true : super.canScroll(v, checkV, dx, x, y); 
	}

	/**
	 * Override to specify the page width at each position.
	 * @param position Position in the array of items
	 * @return Float representing the desired fraction of the view width to use (0.0-1.0)
	 */
	public float overridePageWidth(int position) {
		return 1;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false when not swipeable drops the gesture.
		return swipeable ? super.onTouchEvent(ev) : false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipeable ? super.onInterceptTouchEvent(ev) : false;
	}
	
	private  class SwipeViewAdapter extends PagerAdapter{

		private LayoutInflater inflater;
		SparseArray<View> views = new SparseArray<View>();
		ArrayList<T> items;
		int layoutResource;

		public SwipeViewAdapter(Context context, int layoutResource, ArrayList<T> objects) {
			items = objects;
			this.layoutResource = layoutResource;
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setItems(ArrayList<T> objects){
			// With the same list instance nothing is notified.
			if(items == objects) return;
			items = objects;
			notifyDataSetChanged();
		}
		
		@Override
		public float getPageWidth(int position) {
			return SwipeItemView.this.overridePageWidth(position);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inflated without a parent, and getView may return a different one;
			// whichever it returns is stored, added and returned as the page key, which
			// isViewFromObject compares by identity.
			View toRet = inflater.inflate(layoutResource, null);
			toRet = SwipeItemView.this.getView(toRet,position,items.get(position));
			views.append(position, toRet);
			container.addView(toRet);
			return(toRet);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This keeps views limited to the pages currently attached.
			views.remove(position);
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		// Rebinds the views that are still attached to their (possibly new) items
		@Override
		public void notifyDataSetChanged(){
			super.notifyDataSetChanged();
			// Views whose position lies past the end of the new list are left unbound.
			for(int i = 0; i < adapter.views.size();i++){
				int key = adapter.views.keyAt(i);
				if(adapter.items != null && adapter.items.size() > key){
					View currentView = adapter.views.get(key);
					T object = adapter.items.get(key);
					SwipeItemView.this.getView(currentView,key,object);
				}
			}
		}
	}

}
