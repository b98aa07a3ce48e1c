/*
 * Lists directory users in rows built by UserRows, with no section letter and no selection mark.
 * Portraits load through the shared BOImageLoader instance.
 */
package collaboration.infrastructure.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.images.BOImageLoader;

import java.util.ArrayList;

/** A plain list of users (portrait, name, title), e.g. search results; rows are rowHeight pixels high. */
public class UserAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<DirectoryUser> users;
    private final int rowHeight;

    public UserAdapter(Context context, LayoutInflater inflater, ArrayList<DirectoryUser> users, int rowHeight) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.users = users == null ? new ArrayList<DirectoryUser>() : users;
        this.rowHeight = rowHeight;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public DirectoryUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = UserRows.row(context, convertView, parent);
        // This sets only a minimum, so a row whose content needs more room grows taller than
        // rowHeight.
        row.setMinimumHeight(rowHeight);
        UserRows.bind(row, users.get(position), null, BOImageLoader.getInstance());
        // The mark is hidden. Passing selected as false sets the unselected image, which stays out
        // of sight.
        UserRows.mark(row, false, false, true, null);
        return row;
    }
}
