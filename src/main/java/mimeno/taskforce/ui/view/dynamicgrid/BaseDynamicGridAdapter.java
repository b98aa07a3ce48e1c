package mimeno.taskforce.ui.view.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a DynamicGridView: a list that can be added to, removed from and reordered. The
 * grid lays out its columns itself; columnCount is what the caller set on it.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Object> items = new ArrayList<Object>();

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items.addAll(items);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Object> getItems() {
        return items;
    }

    public void add(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /** Moves the item at one position to another, when both may move. */
    public void reorderItems(int from, int to) {
        if (from != to && canReorder(from) && canReorder(to)) {
            items.add(to, items.remove(from));
            notifyDataSetChanged();
        }
    }

    /** Whether the item at this position may be moved. */
    public boolean canReorder(int position) {
        return true;
    }
}
