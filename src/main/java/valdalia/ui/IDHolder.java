package valdalia.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A ViewHolder whose views are injected (Layout) in the constructor, so subclasses can use their
 * fields right after super.
 */
public abstract class IDHolder<T> extends RecyclerView.ViewHolder
{
    public IDHolder(View itemView)
    {
        super(itemView);
        Layout.inject(this, itemView);
    }

    public abstract void bindObject(T object);
}
