/*
 * Base for the module's list adapters: it keeps the row items in one list, answers BaseAdapter's
 * count and item queries from that list, and in getView gets a BaseViewHolder for the single row
 * layout before handing it, with the item, to the subclass's convert. Every mutator replaces or
 * edits the list and then calls notifyDataSetChanged, so the attached list redraws. The list is
 * never null, because a null argument becomes a new empty ArrayList.
 */
package mimeno.datacube.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over one row layout; subclasses bind a row in convert. */
public abstract class DCAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    protected List<T> dataList;

    public DCAdapter(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    public DCAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        // A list passed in is kept as it is, so addAll, remove and replace change the caller's own
        // list.
        this.dataList = data == null ? new ArrayList<T>() : data;
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);

    public Context getContext() {
        return context;
    }

    public void setData(List<T> data) {
        dataList = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return dataList;
    }

    public void addAll(List<T> data) {
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public void replace(int position, T item) {
        dataList.set(position, item);
        notifyDataSetChanged();
    }

    public void replace(T item) {
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = BaseViewHolder.getInstance(layoutId, context, parent, convertView);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
