package collaboration.infrastructure.ui.adapter;

import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;

import collaboration.infrastructure.ui.images.BOImageLoader;

import java.util.ArrayList;
import java.util.Map;

/** The picker's list of the user's external contacts, by index letter, each with its selection mark. */
public class ExternalUserSelectedAdapter extends SelectedIndexUserAdapter {

    public ExternalUserSelectedAdapter(Context context, LayerDrawable selectedDrawable) {
        super(context, new ArrayList<SelectedUser>(), BOImageLoader.getInstance(), 0, selectedDrawable);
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

    /** Marks selected the contacts among these users (by id) and no others. */
    public void setSelectUser(Map<Guid, SelectedUser> selectedUsers) {
        for (SelectedUser item : items) {
            item.isSelected = selectedUsers.containsKey(item.userId);
        }
        notifyDataSetChanged();
    }
}
