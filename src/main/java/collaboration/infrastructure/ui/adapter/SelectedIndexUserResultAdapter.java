/*
 * Keeps the picker's search results as SelectedUser rows and flips their selection marks,
 * redrawing the list after each change. Rows are drawn through UserRows with no section letter and
 * with the mark always shown. setData keeps the given list itself rather than a copy, so each flip
 * here changes the same SelectedUser objects the caller holds and can read back.
 */
package collaboration.infrastructure.ui.adapter;

import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import collaboration.infrastructure.ui.images.BOImageLoader;

import java.util.ArrayList;

/** The picker's search results, each with its selection mark. */
public class SelectedIndexUserResultAdapter extends BaseAdapter {
    private final Context context;
    private final BOImageLoader imageLoader;
    private final LayerDrawable selectedDrawable;
    /**
     * Starts empty, so getCount is 0 and nothing is drawn before the first setData.
     */
    private ArrayList<SelectedUser> items = new ArrayList<SelectedUser>();

    public SelectedIndexUserResultAdapter(Context context, BOImageLoader imageLoader, int mainColorResId,
                                          LayerDrawable selectedDrawable) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.selectedDrawable = selectedDrawable;
    }

    public void setData(ArrayList<SelectedUser> users) {
        items = users;
        notifyDataSetChanged();
    }

    /** Turns the selection of the result at the position over. */
    public void setOnSelected(int position) {
        // The position is not range-checked here, so it must come from a shown row.
        items.get(position).isSelected = !items.get(position).isSelected;
        notifyDataSetChanged();
    }

    /** Turns the selection of the user's result over, when the user is among the results. */
    public void setOnSelected(Guid userId) {
        // Every row whose id matches is flipped, so a user listed twice has each of its rows
        // toggled.
        for (SelectedUser item : items) {
            if (item.userId.equals(userId)) {
                item.isSelected = !item.isSelected;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectedUser getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = UserRows.row(context, convertView, parent);
        SelectedUser item = items.get(position);
        UserRows.bind(row, item.user, null, imageLoader);
        // The enable flag still decides the image: a selected row that is not enabled shows the
        // locked mark, not the selected drawable.
        UserRows.mark(row, true, item.isSelected, item.enable, selectedDrawable);
        return row;
    }
}
