/*
 * Backs a grid of task-filter owners that can be collapsed to its first four entries and expanded
 * again. It shows each owner's name, looked up through the directory repository. setData fills
 * both lists, and didRetract and didExpand switch the shown rows between them. getView paints the
 * selected background and starts an asynchronous name lookup; the result is applied only while the
 * recycled row still shows the same owner.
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

public class GvTaskFilterOwnerAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * Full list from the last setData; didExpand restores from it and selectedClear resets flags
	 * through it. Its elements are the same objects that owners holds, so clearing flags here also
	 * clears them on the visible rows.
	 */
	private List<TaskFilterUser> tempData = new ArrayList<>();
	/**
	 * Rows currently shown: either all of tempData or, after didRetract, its first four.
	 */
	private List<TaskFilterUser> owners = new ArrayList<TaskFilterUser>();
	
	class ViewHolder {
		TextView nameTv;
	}
	
	public GvTaskFilterOwnerAdapter(Activity activity){
		this.mActivity = activity;
	}
	
	/**
	 * Both lists copy the caller's elements, so later adds or removes on the caller's list do not
	 * change the adapter; a null list makes addAll throw.
	 */
	public void setData(List<TaskFilterUser> owners){
		this.owners.clear();
		this.owners.addAll(owners);
		
		tempData.clear();
		tempData.addAll(owners);
		notifyDataSetChanged();
	}
	
	/**
	 * Only acts with more than four rows: seven owners become the first four, and tempData keeps
	 * all seven for didExpand. With four or fewer nothing changes and no refresh is sent.
	 */
	public void didRetract() {
		if ((owners != null)
				&& (!owners.isEmpty())
				&& (owners.size() > 4)) {
			List<TaskFilterUser> temp = new ArrayList<>();
			temp.addAll(owners.subList(0, 4));
			owners.clear();
			owners.addAll(temp);
			notifyDataSetChanged();
		}
	}
	
	public void didExpand(){
		owners.clear();
		owners.addAll(tempData);
		notifyDataSetChanged();
	}
	
	/**
	 * Walks tempData rather than owners, so rows hidden by didRetract are cleared too.
	 */
	public void selectedClear(){
		for (int i = 0; i < tempData.size(); i++) {
			tempData.get(i).isSelected = false;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so its size reflects the collapsed or expanded state at call time.
	 */
	public List<TaskFilterUser> getData(){
		return owners;
	}
	
	@Override
	public int getCount() {
		return owners.size();
	}

	@Override
	public Object getItem(int position) {
		return owners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.layout_task_gridview_condition_filter_item, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		TaskFilterUser user = owners.get(position);
		if (user.isSelected) {
			viewHolder.nameTv.setBackgroundResource(R.drawable.task_condition_filter_name_selected_bg);
		}else {
			viewHolder.nameTv.setBackgroundResource(R.drawable.task_condition_filter_name_bg);
		}
		
		final Guid ownerId = user.userId;
		// The tag records which owner this recycled TextView currently shows. The callbacks below
		// compare it by reference and drop results that arrive after the view was rebound to
		// another owner's Guid object.
		viewHolder.nameTv.setTag(ownerId);
		// Blanks the name left over from a previous row so a reused view shows nothing stale while
		// the lookup runs.
		viewHolder.nameTv.setText("");
		// Uses getUser when the current user id matches the owner by equalsBy8, and
		// getExternalUser otherwise.
		if (DirectoryConfiguration.getUserId(mActivity).equalsBy8(ownerId)) {
			CollaborationHeart.getDirectoryRepository().getUser(ownerId,  new DirectoryRepository.OnUserData() {

				@Override
				public void onSuccess(DirectoryUser user, boolean fromNetwork) {
					if (viewHolder.nameTv.getTag() != ownerId) {
						return;
					}
					if (!TextUtils.isEmpty(user.name)) {
						viewHolder.nameTv.setText(user.name);
					}else {
						viewHolder.nameTv.setText("");
					}
				}

				@Override
				public void onFailure() {
					if (viewHolder.nameTv.getTag() != ownerId) {
						return;
					}
					viewHolder.nameTv.setText("");
				}
			});
		}else {
			// A null or empty id skips the lookup and leaves the name blank.
			if (!Guid.isNullOrEmpty(ownerId)) {
				CollaborationHeart.getDirectoryRepository().getExternalUser(
						DirectoryConfiguration.getUserId(mActivity), 
						ownerId,
						new DirectoryRepository.OnExternalUserData() {

							@Override
							public void onSuccess(DirectoryExternalUser user, boolean fromNetwork) {
								if (viewHolder.nameTv.getTag() != ownerId) {
									return;
								}
								if (!TextUtils.isEmpty(user.name)) {
									viewHolder.nameTv.setText(user.name);
								}else {
									viewHolder.nameTv.setText("");
								}								
							}

							@Override
							public void onFailure() {
								if (viewHolder.nameTv.getTag() != ownerId) {
									return;
								}
								viewHolder.nameTv.setText("");
							}
						});
			}else {
				viewHolder.nameTv.setText("");
			}
		}
		return convertView;
	}

}
