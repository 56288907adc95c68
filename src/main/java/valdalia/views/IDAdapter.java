/*
 * Adapts a list to rows and can show it in the order given by compare without reordering the list
 * itself. When autoSort is on, sortedPositions maps each shown position to an index in the list;
 * it is built in the constructor and rebuilt on each notifyDataSetChanged, and getItem reads
 * through it. Subclasses supply row binding through the abstract getView and may override compare
 * to define the order.
 */
package valdalia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class IDAdapter<T> extends ArrayAdapter<T> implements Comparator<T> {
    int layout;
    List<T> items;
    boolean autoSort = false;
    /**
     * Entry i holds the list index of the item shown at position i.
     */
    int[] sortedPositions;

    public IDAdapter(Context con, int layout, List<T> items, boolean autoSort) {
        super(con, layout, items);
        this.layout = layout;
        this.items = items;
        this.autoSort = autoSort;

        if (autoSort) {
            this.sortedPositions = new int[items.size()];
            for (int i = 0; i < sortedPositions.length; i++) {
                sortedPositions[i] = i;
            }
            internalSort();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (autoSort) {
            internalSort();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Sorts a copy, then finds each sorted item back in the list: for items b, a, c under
     * alphabetical order the copy is a, b, c and positions become 1, 0, 2. Equal duplicates all
     * map to the first match from indexOf.
     */
    private void internalSort() {
        List<T> items = new ArrayList<>(this.items);
        Collections.sort(items, this);

        if (sortedPositions.length != this.items.size()) {
            sortedPositions = new int[this.items.size()];
        }
        for (int i = 0; i < this.items.size(); i++) {
            sortedPositions[i] = this.items.indexOf(items.get(i));
        }
    }

    @Override
    public T getItem(int position) {
        if (autoSort) {
            // The position is mapped first, so getItem(0) returns the first item in sorted order.
            return super.getItem(sortedPositions[position]);
        } else {
            return super.getItem(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no row to reuse; reused rows are rebound by
            // the subclass.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }

        return getView(convertView, getItem(position));
    }

    @Override
    public int compare(T first, T second) {
        // Orders by list index, which keeps the list order unless a subclass overrides it.
        if (first == second) {
            return 0;
        } else {
            return items.indexOf(first) - items.indexOf(second);
        }
    }

    public abstract View getView(View row, T item);
}
