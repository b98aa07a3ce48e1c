package collaboration.infrastructure.ui.adapter;

import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.view.PinnedHeaderListView;

import java.util.ArrayList;

/**
 * The picker's list of all users, by index letter, each with its selection mark. A selected user
 * that is not enabled (preselected and locked by the caller) keeps its selection.
 */
public class SelectedIndexUserAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    private final Context context;
    protected ArrayList<SelectedUser> items;
    private final BOImageLoader imageLoader;
    private final LayerDrawable selectedDrawable;
    private boolean markIsVisible = true;

    public SelectedIndexUserAdapter(Context context, ArrayList<SelectedUser> items, BOImageLoader imageLoader,
                                    int mainColorResId, LayerDrawable selectedDrawable) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
        this.selectedDrawable = selectedDrawable;
    }

    public void setMarkIsVisible(boolean visible) {
        markIsVisible = visible;
        notifyDataSetChanged();
    }

    /** Shows these users (sorted by the caller), none selected. */
    public void setData(ArrayList<? extends DirectoryUser> users) {
        items = new ArrayList<SelectedUser>();
        for (DirectoryUser user : users) {
            items.add(new SelectedUser(user.id, user));
        }
        notifyDataSetChanged();
    }

    public SelectedUser getUserItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Turns the selection of the user at the position over (unless the user is selected and locked)
     * and sets whether it may change later; returns the selected users (a new list). A position of
     * no user changes nothing.
     */
    public ArrayList<SelectedUser> setItemSelected(int position, boolean enable) {
        SelectedUser item = getUserItem(position);
        if (item != null && !(item.isSelected && !item.enable)) {
            item.isSelected = !item.isSelected;
            item.enable = enable;
            notifyDataSetChanged();
        }
        ArrayList<SelectedUser> selected = new ArrayList<SelectedUser>();
        for (SelectedUser user : items) {
            if (user.isSelected) {
                selected.add(user);
            }
        }
        return selected;
    }

    /** The position of the user, or -1. */
    public int getUserPosition(Guid userId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).userId != null && items.get(i).userId.equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the first user of the index letter, or -1. */
    public int getIndexPosition(String letter) {
        for (int i = 0; i < items.size(); i++) {
            if (UserRows.section(items.get(i).user).equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getSectionText(int position) {
        return UserRows.section(items.get(position).user);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = UserRows.row(context, convertView, parent);
        SelectedUser item = items.get(position);
        String section = getSectionText(position);
        boolean first = position == 0 || !section.equals(getSectionText(position - 1));
        UserRows.bind(row, item.user, first ? section : null, imageLoader);
        UserRows.mark(row, markIsVisible, item.isSelected, item.enable, selectedDrawable);
        return row;
    }
}
