/*
 * Feeds a grid of assignee filter chips, each showing a user's name on a selected or unselected
 * background. tempData keeps the full list given to setData, while assigns is what the grid
 * displays, so didRetract can cut the display to the first four entries and didExpand can restore
 * it. Both lists hold the same TaskFilterUser objects, so selection flags survive collapsing and
 * expanding. Names load asynchronously for each row, from getUser or getExternalUser depending on
 * the id.
 */
package mimeno.taskforce.ui.adapter;

import android.app.Activity;
import android.common.Guid;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mimeno.taskforce.ui.R;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.garmedor.taskforce.entity.TaskFilterUser;

import java.util.ArrayList;
import java.util.List;

public class GvTaskFilterAssignAdapter extends BaseAdapter {
    private Activity mActivity;

    private ArrayList<TaskFilterUser> tempData = new ArrayList<TaskFilterUser>();

    private ArrayList<TaskFilterUser> assigns = new ArrayList<TaskFilterUser>();

    public GvTaskFilterAssignAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * users must be non-null. Its entries are copied into both lists, which then share the same
     * element objects.
     */
    public void setData(List<TaskFilterUser> users) {
        assigns.clear();
        assigns.addAll(users);

        tempData.clear();
        tempData.addAll(assigns);

        notifyDataSetChanged();
    }

    /**
     * Does nothing with four or fewer entries; otherwise it keeps entries 0 to 3, so seven users
     * collapse to four.
     */
    public void didRetract() {
        if (assigns == null) return;
        if (assigns.isEmpty()) return;
        if (assigns.size() <= 4) return;

        List<TaskFilterUser> temp = new ArrayList<TaskFilterUser>();
        temp.addAll(assigns.subList(0,5 - 1));
        assigns.clear();
        assigns.addAll(temp);

        notifyDataSetChanged();
    }

    public void didExpand() {
        assigns.clear();
        assigns.addAll(tempData);

        notifyDataSetChanged();
    }

    /**
     * Returns the live displayed list, so after didRetract it holds at most four entries.
     */
    public List<TaskFilterUser> getData() {
        return assigns;
    }

    /**
     * Clears the flags through tempData, so users hidden by didRetract are unselected as well.
     */
    public void selectedClear() {
        for (int i = 0; i < tempData.size(); i++) {
            tempData.get(i).isSelected = false;
        }

        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return assigns.size();
	}

	@Override
	public Object getItem(int position) {
		return assigns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.layout_task_gridview_condition_filter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TaskFilterUser user = assigns.get(position);
        if (user.isSelected) {
            viewHolder.nameTv.setBackgroundResource(R.drawable.task_condition_filter_name_selected_bg);
        } else {
            viewHolder.nameTv.setBackgroundResource(R.drawable.task_condition_filter_name_bg);
        }
        final Guid assignId = user.userId;
        // The tag holds this row's Guid instance. The callbacks compare it by reference and drop
        // their results once the view has been rebound to another user.
        viewHolder.nameTv.setTag(assignId);
        viewHolder.nameTv.setText("");
		// Ids that match DirectoryConfiguration.getUserId by equalsBy8 are looked up with getUser;
		// all others go through getExternalUser, keyed by that user id together with the
		// assignee's id.
		if (DirectoryConfiguration.getUserId(mActivity).equalsBy8(assignId)){
			final ViewHolder holder = viewHolder;
			CollaborationHeart.getDirectoryRepository().getUser(assignId, new DirectoryRepository.OnUserData() {
				@Override
				public void onSuccess(DirectoryUser assignUser, boolean b) {
					if (holder.nameTv.getTag() != assignId) {
						return;
					}
					holder.nameTv.setText(TextUtils.isEmpty(assignUser.name) ? "" : assignUser.name);
				}

				@Override
				public void onFailure() {
					if (holder.nameTv.getTag() != assignId) {
						return;
					}
					holder.nameTv.setText("");
				}
			});
		} else {
			final ViewHolder holder = viewHolder;
			CollaborationHeart.getDirectoryRepository().getExternalUser(DirectoryConfiguration.getUserId(mActivity), assignId, new DirectoryRepository.OnExternalUserData() {
				@Override
				public void onSuccess(DirectoryExternalUser assignExternalUser, boolean b) {
					if (holder.nameTv.getTag() != assignId) {
						return;
					}
					holder.nameTv.setText(TextUtils.isEmpty(assignExternalUser.name) ? "" : assignExternalUser.name);
				}

				@Override
				public void onFailure() {
					if (holder.nameTv.getTag() != assignId) {
						return;
					}
					holder.nameTv.setText("");
				}
			});
		}
        return convertView;
	}

    class ViewHolder {
        TextView nameTv;
    }

}
