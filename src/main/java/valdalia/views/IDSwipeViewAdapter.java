package valdalia.views;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over items that inflates one layout per page. In continuous mode it repeats the
 * list CONTINUOUS_MODULUS times.
 */
public abstract class IDSwipeViewAdapter<T> extends PagerAdapter {
    int layoutResource;
    public ArrayList<T> items;
    /**
     * Views are keyed by item index, so in continuous mode pages showing the same item share a
     * key.
     */
    SparseArray<View> views = new SparseArray<>();

    /**
     * The field is static, so a change applies to every adapter and to the pager's arithmetic.
     */
    protected static int CONTINUOUS_MODULUS = 101;
    protected boolean continuous = false;

    @SuppressWarnings("unused")
    public IDSwipeViewAdapter() {}

    @SuppressWarnings("unused")
    public IDSwipeViewAdapter(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    @SuppressWarnings("unused")
    public IDSwipeViewAdapter(ArrayList<T> items) {
        this.items = items;
    }

    @SuppressWarnings("unused")
    public IDSwipeViewAdapter(int layoutResource, ArrayList<T> items) {
        this.items = items;
        this.layoutResource = layoutResource;
    }

    public View getViewAtPosition(int position) {
        return views.get(position);
    }

    @SuppressWarnings("unused")
    public void setItems(ArrayList<T> items) {
        // Passing the same list reference returns early. After editing a list in place, call
        // notifyDataSetChanged instead.
        if (this.items == items) return;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(continuous) {
            // Reduces the page number to an item index before the layout, item and key are chosen.
            position = position % items.size();
        }
        View retval = getView(View.inflate(container.getContext(), getLayoutResourceForPosition(position), null), position, getItemAtPosition(position));
        views.append(position, retval);
        container.addView(retval);
        return retval;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry holding this very view is dropped, whatever the list's size is now.
        int index = views.indexOfValue((View) object);
        if (index >= 0) views.removeAt(index);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // For example, 4 items in continuous mode give 404 pages. A null list gives 0.
        int retval = (items == null ? 0 : items.size());
        if(continuous) {
            retval *= CONTINUOUS_MODULUS;
        }
        return retval;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself.
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Tracked views past the end of the new list are destroyed. The rest are rebound to their
        // items through getView.
        for(int i = views.size() - 1; i >= 0; i--) {
            int position = views.keyAt(i);
            View view = views.get(position);
            if(items.size() <= position) {
                destroyItem((ViewGroup) view.getParent(), position, view);
            } else {
                getView(view, position, items.get(position));
            }
        }
    }

    /**
     * This method should return the item at the specified
     * position, falling back to the last item when the
     * position is out of range
     *
     * @param position the position of the View requested
     * @return the item object that corresponds to the given index
     */
    public T getItemAtPosition(int position) {
        if(continuous) {
            position = position % items.size();
        }

        // For example, with 3 items, position 7 returns the last item when not continuous, and
        // item 1 (7 % 3) when continuous.
        if (items.size() > position) {
            return items.get(position);
        } else if(items.isEmpty()) {
            return null;
        } else {
            return items.get(items.size() - 1);
        }
    }

    /**
     * Override this to inflate a different layout per position. When instantiateItem calls it, the
     * position is already an item index.
     */
    public int getLayoutResourceForPosition(int position) {
        return layoutResource;
    }

    /**
     * Called when the pager moves to a new page
     *
     * @param index the index of the view
     * @param item the item at that index
     */
    public abstract void onEnterView(int index, T item);

    /**
     * Fillout the view with details from the item
     * provided by the Adapter's source
     *
     * @param view the view to modify
     * @param position the position of the view
     * @param item the item that contains the information
     */
    public abstract View getView(View view, int position, T item);
}
