/*
 * Lists the user's tasks so one can be picked as the target for sharing a file. Tapping a row
 * opens TaskLogActivity for a result, passing that task and the adapter's file path and share
 * name. Rows come either from setData or setRefreshData, which wrap each UserTask in a
 * UserTaskData and start asynchronous owner and assignee name lookups, or from setDataByUserTasks,
 * which skips those lookups. getView renders the subject, due-date text, names, unread count,
 * status icon and folder mark, and updateOneTask swaps in a changed task by id.
 */
package mimeno.taskforce.ui.adapter;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.log.Logger;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.taskforce.ui.R;
import mimeno.taskforce.ui.TaskLogActivity;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.GeneralTaskStatus;
import com.garmedor.taskforce.entity.TaskParticipant;
import com.garmedor.taskforce.entity.TaskParticipantRole;
import com.garmedor.taskforce.entity.UserTask;
import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.ArrayList;
import java.util.Date;

public class PickTaskAdapter extends BaseAdapter {

	/**
	 * Per-row state: the wrapped task plus its owner and assignee participants and their looked-up
	 * names, which stay null until a lookup succeeds.
	 */
	public static final class UserTaskData {
		public final UserTask userTask;
		public TaskParticipant owner;
		public TaskParticipant assignee;
		public String ownerName;
		public String assigneeName;
		public boolean isOpen;

		public UserTaskData(UserTask userTask) {
			this.userTask = userTask;
		}
	}

	private ArrayList<UserTaskData> _allTasks = new ArrayList<UserTaskData>();

	LayoutInflater _inflater;

	private Activity _activity;
	
	/**
	 * Passed to TaskLogActivity on every row tap; both stay null when the two-argument constructor
	 * is used and no setter is called.
	 */
	private String filePath;
	private String shareFileName;

	public PickTaskAdapter(LayoutInflater inflater, Activity activity) {
		_activity = activity;
		_inflater = inflater;
	}

	public PickTaskAdapter(LayoutInflater inflater, Activity activity,
			String filePath, String shareFileName) {
		_activity = activity;
		_inflater = inflater;
		this.filePath = filePath;
		this.shareFileName = shareFileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getShareFileName() {
		return shareFileName;
	}

	public void setShareFileName(String shareFileName) {
		this.shareFileName = shareFileName;
	}

	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list object, so a caller still holding the old one from getAllTasks keeps the
	 * old contents.
	 */
	public void setData(ArrayList<UserTask> userTasks) {
		_allTasks = generateAllTasks(userTasks);

		refreshAdapter();
	}

	/**
	 * Unlike setData, this first empties the old list object, so a list obtained earlier from
	 * getAllTasks becomes empty before the new one is built.
	 */
	public void setRefreshData(ArrayList<UserTask> userTasks) {
		_allTasks.clear();
		_allTasks = generateAllTasks(userTasks);
		refreshAdapter();
	}

	/**
	 * Returns the live list; setData and setRefreshData replace it, and setDataByUserTasks clears
	 * and refills it in place.
	 */
	public ArrayList<UserTaskData> getAllTasks() {
		return _allTasks;
	}

	@Override
	public int getCount() {
		return _allTasks.size();
	}

	@Override
	public UserTask getItem(int position) {
		return _allTasks.get(position).userTask;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.layout_share_task, null);
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.item_linear);
			holder.subject = (TextView) convertView
					.findViewById(R.id.task_subject);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.nextUserName = (TextView) convertView
					.findViewById(R.id.next_user_name);
			holder.nextUserRole = (ImageView) convertView
					.findViewById(R.id.next_user_role);
			holder.unreadTaskCount = (TextView) convertView
					.findViewById(R.id.unread_task_count);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.status_icon);
			holder.differenceBetweenNowAndDueDate = (TextView) convertView
					.findViewById(R.id.difference_between_now_and_due_date);
			holder.favoriteBtn = convertView.findViewById(R.id.favoriteBtn);
			holder.favoriteBg = convertView.findViewById(R.id.back_favorite_mark);
			holder.changeFolder = (ImageView) convertView
					.findViewById(R.id.change_folder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserTaskData task = _allTasks.get(position);
		holder.subject.setText(task.userTask.task.subject);
		// Closed tasks show the gap between completion and due date via CompletedListAdapter;
		// every other status shows the time left until, or past, the due date from
		// getDifferenceDateString.
		if (task.userTask.task.status == GeneralTaskStatus.CLOSED) {
			String differentDateText = CompletedListAdapter
					.getDifferenceDateString(task.userTask.task.completedDate,
							task.userTask.task.dueDate);
			if (differentDateText.startsWith("延误")) {
				holder.differenceBetweenNowAndDueDate
						.setTextColor(Color.rgb(255, 0, 0));
			} else {
				holder.differenceBetweenNowAndDueDate
						.setTextColor(Color.rgb(31, 164, 255));
			}
			holder.differenceBetweenNowAndDueDate
					.setText(differentDateText);
		} else {
			String differentDateText = getDifferenceDateString(task.userTask.task.dueDate);

			// Red marks an overdue task (text beginning with the time_delayed string), blue
			// otherwise.
			if (differentDateText
					.startsWith(_activity.getResources().getString(
							R.string.time_delayed))) {
				holder.differenceBetweenNowAndDueDate
						.setTextColor(Color.rgb(255, 0, 0));
			} else {
				holder.differenceBetweenNowAndDueDate
						.setTextColor(Color.rgb(31, 164, 255));
			}
			holder.differenceBetweenNowAndDueDate
					.setText(differentDateText);
		}

		holder.nextUserName.setVisibility(View.VISIBLE);
		holder.nextUserRole.setVisibility(View.VISIBLE);
		// Names may still be null if their lookup has not finished or never ran; TextView shows
		// null as empty text.
		holder.userName.setText(task.ownerName);
		holder.nextUserName.setText(task.assigneeName);

		// Counts above 99 display as 99+, so 150 shows 99+; zero or less hides the badge.
		if (task.userTask.unreadLogCount > 0) {
			holder.unreadTaskCount
					.setText(task.userTask.unreadLogCount <= 99 ? String
							.valueOf(task.userTask.unreadLogCount) : "99+");
			holder.unreadTaskCount.setVisibility(View.VISIBLE);
		} else {
			holder.unreadTaskCount.setVisibility(View.GONE);
		}

		
		// Statuses other than these four clear the icon so a recycled view keeps no earlier image.
		int taskStatus = task.userTask.task.status.vaule();
		if (taskStatus == GeneralTaskStatus.CREATED.vaule()) {
			holder.statusIcon.setImageResource(R.drawable.task_status_accepted);
		}else if (taskStatus == GeneralTaskStatus.ONGOING.vaule()) {
			holder.statusIcon.setImageResource(R.drawable.task_status_started);
		}else if (taskStatus == GeneralTaskStatus.COMPLETED.vaule()) {
			holder.statusIcon.setImageResource(R.drawable.task_status_completed);
		}else if (taskStatus == GeneralTaskStatus.CLOSED.vaule()) {
			holder.statusIcon.setImageResource(R.drawable.task_status_closed);
		}else {
			holder.statusIcon.setImageDrawable(null);
		}
		// A task with a folder id shows the favourite mark and background; without one the mark is
		// hidden.
		if (Guid.isNullOrEmpty(task.userTask.folderId)) {
			holder.favoriteBtn.setVisibility(View.GONE);
			holder.favoriteBg
					.setBackgroundResource(R.drawable.task_favorite_cancel);
		} else {
			holder.favoriteBtn.setVisibility(View.VISIBLE);
			holder.favoriteBg
					.setBackgroundResource(R.drawable.task_favorite_add);
		}
		
		// Forces each row to the full screen width.
		holder.item.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(_activity),LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps so the activity is not started twice.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				// Uses the position captured at bind time, read from the list as it stands when
				// tapped.
				UserTask task = getItem(position);
				shareFile(task.task);		
			}
		});
		return convertView;
	}
 
	/**
	 * Starts TaskLogActivity with request code 500, so the calling activity's onActivityResult
	 * receives the outcome. The extras carry the task, a Moss extra set to true, and the file path
	 * and share name.
	 */
	public void shareFile(GeneralTask generalTask) {
		Intent intent = new Intent(_activity, TaskLogActivity.class);
		intent.putExtra("generalTask", generalTask);
		intent.putExtra("Moss", true);
		intent.putExtra("filePath", this.filePath);
		intent.putExtra("shareFileName", this.shareFileName);
		_activity.startActivityForResult(intent, 500);
	}

	class ViewHolder {
		LinearLayout item;
		TextView subject;
		TextView differenceBetweenNowAndDueDate;
		TextView userName;
		TextView nextUserName;
		TextView unreadTaskCount;
		ImageView statusIcon;
		ImageView changeFolder;
		View favoriteBtn;
		View favoriteBg;

		ImageView nextUserRole;

	}

	/**
	 * Wraps tasks without resolving owner or assignee, so those rows show blank names.
	 */
	public void setDataByUserTasks(final ArrayList<UserTask> userTasks) {
		_allTasks.clear();
		UserTaskData userTaskData;

		for (final UserTask userTask : userTasks) {
			userTaskData = new UserTaskData(userTask);
			_allTasks.add(userTaskData);
		}

		refreshAdapter();
	}

	/**
	 * Matches by task id, replaces only the first match's task and resets its unread count to
	 * zero. A null task does nothing; with no match the rows are unchanged but a refresh is still
	 * sent.
	 */
	public void updateOneTask(final GeneralTask task) {

		if (task != null) {

			for (final UserTaskData userTaskData : _allTasks) {

				if (userTaskData.userTask.task.id.equals(task.id)) {

					userTaskData.userTask.task = task;
					userTaskData.userTask.unreadLogCount = 0;
					break;
				}
			}

			refreshAdapter();
		}
	}

	/**
	 * Builds a prefix (time_insufficient when the date is ahead, time_delayed otherwise) followed
	 * by a count in the largest fitting unit of minutes, hours or days. Minutes are truncated
	 * toward zero, and only future counts are rounded up by one. Due in 90 minutes gives 90, then
	 * 1 hour, plus one, so 2 hours. Overdue by 30 hours gives -1800, abs 1800, 30 hours, 1 day.
	 */
	public String getDifferenceDateString(Date date) {

		String returnString = "";
		boolean isDelay = false;
		int differentMinutes = (int) ((date.getTime() - System
				.currentTimeMillis()) / 1000 / 60);
		// A date less than one minute ahead truncates to 0 and so takes the delayed branch.
		if (differentMinutes > 0) {
			returnString += _activity.getResources().getString(
					R.string.time_insufficient);
			isDelay = false;
		} else {
			isDelay = true;
			differentMinutes = Math.abs(differentMinutes);
			returnString += _activity.getResources().getString(
					R.string.time_delayed);
		}
		if (differentMinutes >= 60) {
			int differenceHours = differentMinutes / 60;
			if (differenceHours >= 24) {
				int differenceDays = differenceHours / 24;
				if (!isDelay) {

					differenceDays += 1;
				}
				returnString += String.valueOf(differenceDays)
						+ _activity.getResources().getString(R.string.time_day);// 在前面的数据上加日
			} else {
				if (!isDelay) {
					differenceHours += 1;
				}
				returnString += String.valueOf(differenceHours)
						+ _activity.getResources().getString(R.string.time_hour);// 在前面的数据上加小时
			}
		} else {
			// Reached with 0 from that branch, where the result is just the time_delayed text with
			// no count.
			if (differentMinutes < 1) {
				if (isDelay) {
					returnString = _activity.getResources().getString(
							R.string.time_delayed);// 延误时间不足60秒
				} else {
					returnString += String.valueOf(1)
							+ _activity.getResources().getString(
									R.string.time_minit);// 不足
				}
			} else {
				if (!isDelay) {
					differentMinutes += 1;
				}
				returnString += String.valueOf(differentMinutes)
						+ _activity.getResources().getString(R.string.time_minit);// 在前面的数据上加分钟
			}
		}

		return returnString;
	}

	/**
	 * Produces a fresh list; the name lookups it starts may complete after it returns.
	 */
	private ArrayList<UserTaskData> generateAllTasks(
			ArrayList<UserTask> userTasks) {
		ArrayList<UserTaskData> allTasks = new ArrayList<UserTaskData>();
		for (UserTask userTask : userTasks) {
			TaskParticipant assignee = null;
			TaskParticipant owner = null;
			// Stops once both roles are found; until then a later participant with the same role
			// replaces an earlier one. A task lacking one of the roles keeps null for it.
			for (TaskParticipant taskParticipant : userTask.task.participants) {
				if (TaskParticipantRole.ASSIGNEE.equals(taskParticipant.role)) {
					assignee = taskParticipant;
					if (owner != null) {
						break;
					}
				} else if (TaskParticipantRole.OWNER
						.equals(taskParticipant.role)) {
					owner = taskParticipant;
					if (assignee != null) {
						break;
					}
				}
			}
			final UserTaskData taskData = new UserTaskData(userTask);
			taskData.owner = owner;
			taskData.assignee = assignee;

			// ownerName and assigneeName are set only by these callbacks, and getView shows
			// whatever they hold when the row is bound. On failure, or without that participant,
			// the name stays null; a failure writes a log line.
			if (taskData.owner != null) {
				CollaborationHeart.getDirectoryRepository().getUser(
						taskData.owner.userId, new DirectoryRepository.OnUserData() {
							@Override
							public void onSuccess(DirectoryUser user,
									boolean fromNetwork) {
								taskData.ownerName = user.name;
							}

							@Override
							public void onFailure() {
								Logger.error("TaskAdapter",
										"Failed to get user from DirectoryRepository."
												+ taskData.owner.userId.toString());
							}
						});
			}
			if (taskData.assignee != null) {
				CollaborationHeart.getDirectoryRepository().getUser(
						taskData.assignee.userId, new DirectoryRepository.OnUserData() {
							@Override
							public void onSuccess(DirectoryUser user,
									boolean fromNetwork) {
								taskData.assigneeName = user.name;
							}

							@Override
							public void onFailure() {
								Logger.error("TaskAdapter",
										"Failed to get user from DirectoryRepository."
												+ taskData.assignee.userId
														.toString());
							}
						});
			}
			allTasks.add(taskData);
		}
		return allTasks;
	}
}
