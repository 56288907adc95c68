package valdalia.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list: rows are bound through IDHolder.bindObject. Overriding getId gives stable ids.
 */
public abstract class RecyclerAdapter<H extends IDHolder<T>, T> extends RecyclerView.Adapter<H>
{
    public RecyclerAdapter()
    {
        try
        {
            getClass().getDeclaredMethod("getId", Object.class);
            setHasStableIds(true);
        }
        catch (NoSuchMethodException e)
        {
            // getId not overridden: no stable ids
        }
    }

    protected abstract List<T> getList();

    protected long getId(T object)
    {
        return RecyclerView.NO_ID;
    }

    @Override
    public void onBindViewHolder(H holder, int position)
    {
        holder.bindObject(getList().get(position));
    }

    @Override
    public long getItemId(int position)
    {
        return getId(getList().get(position));
    }

    @Override
    public int getItemCount()
    {
        return getList().size();
    }
}
