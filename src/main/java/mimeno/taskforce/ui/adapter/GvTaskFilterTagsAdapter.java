/*
 * Backs a grid of task-filter tags that collapses to its first three entries and expands again,
 * with names taken directly from each tag. setData fills the shown list and a full backup list,
 * and didRetract and didExpand swap between them. getView paints the selected background and the
 * name.
 */
package mimeno.taskforce.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mimeno.taskforce.ui.R;

import com.garmedor.taskforce.entity.TaskFilterTag;

import java.util.ArrayList;
import java.util.List;

public class GvTaskFilterTagsAdapter extends BaseAdapter {
	private Activity mActivity;
	class ViewHolder {
		TextView nameTv;
	}
	/**
	 * Full tag list from the last setData; didExpand rebuilds the shown list from it.
	 * selectedClear resets flags through it, which also reaches the shown rows because both lists
	 * hold the same objects.
	 */
	private ArrayList<TaskFilterTag> tempData = new ArrayList<>();
	private ArrayList<TaskFilterTag> tags = new ArrayList<TaskFilterTag>();
	
	public GvTaskFilterTagsAdapter(Activity activity) {
		this.mActivity = activity;
	}
	
	public void setData(List<TaskFilterTag> tags){
		this.tags.clear();
		this.tags.addAll(tags);
		
		tempData.clear();
		tempData.addAll(tags);
		notifyDataSetChanged();
	}
	
	/**
	 * Only acts with more than three tags: five tags become the first three. Otherwise nothing
	 * changes and no refresh is sent.
	 */
	public void didRetract() {
		if ((tags != null)
				&& (!tags.isEmpty())
				&& (tags.size() > 3)) {
			List<TaskFilterTag> temp = new ArrayList<>();
			temp.addAll(tags.subList(0, 3));
			tags.clear();
			tags.addAll(temp);
			notifyDataSetChanged();
		}
	}
	
	public void didExpand(){
		tags.clear();
		tags.addAll(tempData);
		notifyDataSetChanged();
	}
	
	public List<TaskFilterTag> getData(){
		return tags;
	}
	
	/**
	 * Walks tempData, so tags hidden by didRetract are deselected as well.
	 */
	public void selectedClear(){
		for (int i = 0; i < tempData.size(); i++) {
			tempData.get(i).isSelected = false;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView  = View.inflate(mActivity, R.layout.layout_task_gridview_condition_filter_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		TaskFilterTag tag = tags.get(position);
		if (tag.isSelected) {
			viewHolder.nameTv.setBackgroundResource(R.drawable.task_condition_filter_name_selected_bg);
		}else {
			viewHolder.nameTv.setBackgroundResource(R.drawable.task_condition_filter_name_bg);
		}
		if (!TextUtils.isEmpty(tag.name)) {
			// A tag whose name equals the task_star string is shown with the task_display_star
			// text instead; empty or null names show blank.
			if (tag.name.equals(mActivity.getString(R.string.task_star))) {
				viewHolder.nameTv.setText(mActivity.getString(R.string.task_display_star));
			}else {
				viewHolder.nameTv.setText(tag.name);
			}
		}else {
			viewHolder.nameTv.setText("");
		}
		
		return convertView;
	}
	
}
