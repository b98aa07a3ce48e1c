/*
 * Adapts a list of FrequentUser entries to picker rows and keeps the selection as a map from user
 * id to SelectedUser. Each row is bound without a user first, then the directory repository fills
 * it in asynchronously, checked against the row's tag. setSelectUser replaces the selection
 * wholesale and getSelectItem toggles it per row; both refresh the list. A caller's map handed to
 * setSelectUser is the one the adapter keeps, so later toggles write into that same map.
 */
package collaboration.infrastructure.ui;

import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.directory.models.FrequentUser;
import collaboration.infrastructure.ui.adapter.SelectedUser;
import collaboration.infrastructure.ui.adapter.UserRows;
import collaboration.infrastructure.ui.images.BOImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The picker's list of the colleagues the user picks most, each with its selection mark. */
public class FrequentUserAdapter extends BaseAdapter {
    private final Context context;
    private final LayerDrawable selectedDrawable;
    private final BOImageLoader imageLoader;
    private ArrayList<FrequentUser> users = new ArrayList<FrequentUser>();
    /**
     * Keyed by user id; the presence of a key is what marks a row selected, and the value's enable
     * flag decides whether its mark is enabled.
     */
    private Map<Guid, SelectedUser> selectedUsers = new HashMap<Guid, SelectedUser>();

    public FrequentUserAdapter(Context context, LayerDrawable selectedDrawable, BOImageLoader imageLoader) {
        this.context = context;
        this.selectedDrawable = selectedDrawable;
        this.imageLoader = imageLoader;
    }

    public void setData(ArrayList<FrequentUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /** Marks selected the users of the map (by id) and no others. */
    public void setSelectUser(Map<Guid, SelectedUser> selectedUsers) {
        this.selectedUsers = selectedUsers;
        notifyDataSetChanged();
    }

    public boolean isSelectItem(Guid userId) {
        return selectedUsers.containsKey(userId);
    }

    public SelectedUser getSelectUser(Guid userId) {
        return selectedUsers.get(userId);
    }

    /** Turns the mark of the row at the position over; true when it is now selected. */
    public boolean getSelectItem(int position) {
        // For example, an id that is not in the map is put with a new SelectedUser(id, null) and
        // true is returned; a second tap removes it and returns false.
        Guid id = users.get(position).id;
        boolean selected = !selectedUsers.containsKey(id);
        if (selected) {
            selectedUsers.put(id, new SelectedUser(id, null));
        } else {
            selectedUsers.remove(id);
        }
        notifyDataSetChanged();
        return selected;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is bound with no user first and rebound when the repository answers, so in the
        // meantime a reused row shows no earlier user's data.
        final View row = UserRows.row(context, convertView, parent);
        final Guid id = users.get(position).id;
        // The tag records which id the row shows now; the lookup callback compares against it.
        row.setTag(id);
        UserRows.bind(row, null, null, imageLoader);
        CollaborationHeart.getDirectoryRepository().getUser(id, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean isCache) {
                // The row may show another user by the time the answer comes.
                if (id.equals(row.getTag())) {
                    UserRows.bind(row, user, null, imageLoader);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        SelectedUser selected = selectedUsers.get(id);
        // A row with no map entry is drawn unselected and enabled; for a selected row, the entry's
        // enable flag decides whether the mark is enabled.
        UserRows.mark(row, true, selected != null, selected == null || selected.enable, selectedDrawable);
        return row;
    }
}
