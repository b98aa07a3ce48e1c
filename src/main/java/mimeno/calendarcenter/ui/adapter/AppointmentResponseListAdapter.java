package mimeno.calendarcenter.ui.adapter;

import android.common.Guid;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mimeno.calendarcenter.ui.R;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;

import java.util.ArrayList;

/** One row per user id, showing the user's name from the directory. */
public class AppointmentResponseListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Guid> managers;

    public AppointmentResponseListAdapter(Context context, ArrayList<Guid> managers) {
        this.context = context;
        this.managers = managers;
    }

    public void setManagers(ArrayList<Guid> managers) {
        this.managers = managers;
        notifyDataSetChanged();
    }

    public Guid getItemGuid(int position) {
        return managers.get(position);
    }

    @Override
    public int getCount() {
        return managers.size();
    }

    @Override
    public Object getItem(int position) {
        return managers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.appointment_response_item, parent, false);
        }
        final TextView name = (TextView) convertView.findViewById(R.id.user_name);
        final Guid userId = managers.get(position);
        name.setTag(userId);
        name.setText("");
        CollaborationHeart.getDirectoryRepository().getUser(userId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean isFromCache) {
                // The row may have been reused for another user meanwhile.
                if (user != null && userId.equals(name.getTag())) {
                    name.setText(user.name);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        return convertView;
    }
}
