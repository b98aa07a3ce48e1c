/*
 * Loads the corporation's users through GetUsers and groups them by department into a flat row
 * list, each department name followed by its sorted users. The rows are shown with two view types.
 * A tap on a user row goes to onUserClick, which reports the id to the listener. A tap on a
 * department row goes to onDepartmentClick with the ids beneath it; subclasses can override both
 * and pass users to leave out.
 */
package collaboration.infrastructure.ui;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.GetUsers;
import collaboration.infrastructure.sort.UserSortRule;
import collaboration.infrastructure.ui.adapter.UserRows;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The picker's organisation page: the corporation's users under their departments. Tapping a user
 * reports it to the listener.
 */
public class CustomDrawView extends ListView {

    public interface OnSelectedClickListener {
        void onSelectedClick(Guid id);
    }

    /** The rows: a department's name (String) followed by its users (DirectoryUser). */
    protected final List<Object> rows = new ArrayList<Object>();
    /** The users whose rows are marked selected; null for no marks. */
    protected Set<Guid> selectedIds;
    /**
     * Ids left out of the list; null leaves every user in.
     */
    private ArrayList<Guid> withoutUsers;
    private OnSelectedClickListener listener;

    public CustomDrawView(Context context) {
        this(context, null);
    }

    protected CustomDrawView(Context context, ArrayList<Guid> withoutUsers) {
        super(context);
        this.withoutUsers = withoutUsers;
        // The adapter and click listener are set before loadUsers, whose reply fills rows and
        // notifies the adapter.
        setAdapter(new RowAdapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = rows.get(position);
                if (row instanceof DirectoryUser) {
                    onUserClick(position, (DirectoryUser) row);
                } else {
                    // Any row that is not a user is a department name.
                    onDepartmentClick(position, departmentUsers(position));
                }
            }
        });
        loadUsers();
    }

    public void setOnSelectedClickListener(OnSelectedClickListener listener) {
        this.listener = listener;
    }

    protected void onUserClick(int position, DirectoryUser user) {
        if (listener != null) {
            listener.onSelectedClick(user.id);
        }
    }

    protected void onDepartmentClick(int position, ArrayList<Guid> userIds) {
    }

    /** The ids of the users listed under the department row at the position. */
    private ArrayList<Guid> departmentUsers(int position) {
        ArrayList<Guid> ids = new ArrayList<Guid>();
        // Walks forward from the department row and stops at the next department name or at the
        // end of the list. For rows [A, u1, u2, B, u3] at position 0 it gives [u1.id, u2.id].
        for (int i = position + 1; i < rows.size() && rows.get(i) instanceof DirectoryUser; i++) {
            ids.add(((DirectoryUser) rows.get(i)).id);
        }
        return ids;
    }

    private void loadUsers() {
        HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
        // Without an engine no request is made and the list stays empty.
        if (engine == null) {
            return;
        }
        // A null department id asks for every colleague rather than one department.
        engine.invokeAsync(new GetUsers(DirectoryConfiguration.getUserId(getContext()), null), 4, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                showUsers(((GetUsers) item).getOutput());
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
            }
        });
    }

    private void showUsers(ArrayList<DirectoryUser> users) {
        // The TreeMap keeps departments in the natural String order of their names, so the
        // sections appear sorted.
        TreeMap<String, ArrayList<DirectoryUser>> departments = new TreeMap<String, ArrayList<DirectoryUser>>();
        for (DirectoryUser user : users) {
            if (withoutUsers != null && withoutUsers.contains(user.id)) {
                continue;
            }
            // Users without a department are grouped under the corporation's name, so a department
            // with that same name merges with them.
            String department = TextUtils.isEmpty(user.department)
                    ? DirectoryConfiguration.getCorporationInfoName(getContext()) : user.department;
            if (!departments.containsKey(department)) {
                departments.put(department, new ArrayList<DirectoryUser>());
            }
            departments.get(department).add(user);
        }
        // Rows are rebuilt on each reply, so a second load replaces the list rather than adding to
        // it.
        rows.clear();
        for (String department : departments.keySet()) {
            // Each department's users are sorted with UserSortRule before they are appended after
            // the department's name row.
            Collections.sort(departments.get(department), new UserSortRule());
            rows.add(department);
            rows.addAll(departments.get(department));
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a department row and type 1 a user row, so a recycled convertView always
            // matches the kind of row it is reused for.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof DirectoryUser ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (!(row instanceof DirectoryUser)) {
                // A non-null convertView can be reused as is, because getItemViewType ensures it
                // came from a department row.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.directory_department_item, parent, false);
                ((TextView) view.findViewById(R.id.department_name)).setText((String) row);
                return view;
            }
            View view = UserRows.row(getContext(), convertView, parent);
            UserRows.bind(view, (DirectoryUser) row, null, BOImageLoader.getInstance());
            // Marks show only when selectedIds is set, and a row is marked selected when its
            // user's id is in the set.
            UserRows.mark(view, selectedIds != null, selectedIds != null && selectedIds.contains(((DirectoryUser) row).id), true, null);
            return view;
        }
    }
}
