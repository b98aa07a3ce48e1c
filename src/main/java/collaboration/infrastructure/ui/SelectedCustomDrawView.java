package collaboration.infrastructure.ui;

import android.common.Guid;
import android.content.Context;
import android.widget.BaseAdapter;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.adapter.SelectedUser;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The organisation page of the multiple-choice picker: users carry selection marks. Tapping a user
 * reports it (type 0); tapping a department reports its users to select them all, or all of them
 * to clear them when all are selected (type 1). code is the tapped row's position.
 */
public class SelectedCustomDrawView extends CustomDrawView {

    public interface OnSelectedClickListener {
        void onSelectedClick(ArrayList<Guid> ids, Guid id, int code, int type);
    }

    private OnSelectedClickListener listener;

    public SelectedCustomDrawView(Context context, ArrayList<Guid> ids, ArrayList<Guid> withoutUsers) {
        super(context, withoutUsers);
        selectedIds = new HashSet<Guid>();
        if (ids != null) {
            selectedIds.addAll(ids);
        }
    }

    public void setOnSelectedClickListener(OnSelectedClickListener listener) {
        this.listener = listener;
    }

    /** Marks the users of the list selected, and no others. */
    public void refreshSelectedUser(ArrayList<SelectedUser> selectedUsers) {
        selectedIds.clear();
        if (selectedUsers != null) {
            for (SelectedUser user : selectedUsers) {
                selectedIds.add(user.userId);
            }
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /** Turns the marks of the users over, as the picker does with their selection. */
    private void toggle(ArrayList<Guid> ids) {
        for (Guid id : ids) {
            if (!selectedIds.remove(id)) {
                selectedIds.add(id);
            }
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onUserClick(int position, DirectoryUser user) {
        ArrayList<Guid> ids = new ArrayList<Guid>();
        ids.add(user.id);
        toggle(ids);
        if (listener != null) {
            listener.onSelectedClick(null, user.id, position, 0);
        }
    }

    @Override
    protected void onDepartmentClick(int position, ArrayList<Guid> userIds) {
        ArrayList<Guid> unselected = new ArrayList<Guid>();
        for (Guid id : userIds) {
            if (!selectedIds.contains(id)) {
                unselected.add(id);
            }
        }
        ArrayList<Guid> ids = unselected.isEmpty() ? userIds : unselected;
        toggle(ids);
        if (listener != null) {
            listener.onSelectedClick(ids, null, position, 1);
        }
    }
}
