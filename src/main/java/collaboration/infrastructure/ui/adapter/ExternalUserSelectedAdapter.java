package collaboration.infrastructure.ui.adapter;

import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Map;

/** The picker's list of the user's external contacts, by index letter, each with its selection mark. */
public class ExternalUserSelectedAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    private final Context context;
    private final LayerDrawable selectedDrawable;
    private ArrayList<SelectedUser> items = new ArrayList<SelectedUser>();

    public ExternalUserSelectedAdapter(Context context, LayerDrawable selectedDrawable) {
        this.context = context;
        this.selectedDrawable = selectedDrawable;
    }

    public void setData(ArrayList<DirectoryExternalUser> users) {
        items = new ArrayList<SelectedUser>();
        for (DirectoryExternalUser user : users) {
            items.add(new SelectedUser(user.id, user));
        }
        notifyDataSetChanged();
    }

    public SelectedUser getUserItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Sets the selection of the contact at the position and whether it may change; null for no contact. */
    public SelectedUser setItemSelected(int position, boolean selected, boolean enable) {
        SelectedUser item = getUserItem(position);
        if (item != null) {
            item.isSelected = selected;
            item.enable = enable;
            notifyDataSetChanged();
        }
        return item;
    }

    /** The position of the contact, or -1. */
    public int getUserPosition(Guid userId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).userId != null && items.get(i).userId.equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    /** Marks selected the contacts among these users (by id) and no others. */
    public void setSelectUser(Map<Guid, SelectedUser> selectedUsers) {
        for (SelectedUser item : items) {
            item.isSelected = selectedUsers.containsKey(item.userId);
        }
        notifyDataSetChanged();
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
        UserRows.bind(row, item.user, first ? section : null, BOImageLoader.getInstance());
        UserRows.mark(row, true, item.isSelected, item.enable, selectedDrawable);
        return row;
    }
}
