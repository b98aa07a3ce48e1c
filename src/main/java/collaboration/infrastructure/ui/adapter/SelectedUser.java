package collaboration.infrastructure.ui.adapter;

import android.common.Guid;

import collaboration.infrastructure.directory.models.DirectoryUser;

/**
 * A user as a picker row: whether it is selected, and whether the picker may change that (a
 * preselected user the caller locks is not enabled). Two rows of the same user are equal.
 */
public class SelectedUser {
    public Guid userId;
    public DirectoryUser user;
    public boolean enable = true;
    public boolean isSelected;

    public SelectedUser(Guid userId, DirectoryUser user) {
        this.userId = userId;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectedUser && userId != null && userId.equals(((SelectedUser) o).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }
}
