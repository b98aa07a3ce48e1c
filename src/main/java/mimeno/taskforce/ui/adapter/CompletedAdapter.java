/*
 * Backs a list of completed tasks by wrapping each UserTask in a UserTaskData row record kept in
 * allData. setData replaces the rows, addData appends to them, and updateOneTask patches one row
 * in place, and each then asks the list to redraw. getView binds a recycled row view: subject, an
 * early or late label from getDifferenceDateString, participant names fetched asynchronously from
 * the directory repository, an unread badge, a status icon and favorite marks. Tapping a row opens
 * TaskLogActivity for a result. Tapping a swiped-open row toggles the favorite folder through
 * updateFolder, which changes folderId only after the server answers with code 0.
 */
package mimeno.taskforce.ui.adapter;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.taskforce.ui.FavoriteTasksFragment;
import mimeno.taskforce.ui.R;
import mimeno.taskforce.ui.TaskForceApplication;
import mimeno.taskforce.ui.TaskItemHorizontalScrollView;
import mimeno.taskforce.ui.TaskItemOnClicked;
import mimeno.taskforce.ui.TaskLogActivity;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.GeneralTaskStatus;
import com.garmedor.taskforce.entity.TaskParticipant;
import com.garmedor.taskforce.entity.TaskParticipantRole;
import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.UpdateFolder;

import java.util.ArrayList;
import java.util.Date;

public class CompletedAdapter extends BaseAdapter {

	private Context _context;
	/**
	 * Role code passed to TaskParticipantRole.vauleOf in getView to choose whether the owner's
	 * name, the assignee's name or both are shown.
	 */
	private int _roleStatus;
	private Activity _parentActivity;
	public static final int REQUEST_CODE_RETURN_FROM_LOG_ACTIVITY = 500;
	private ArrayList<UserTaskData> allData = new ArrayList<UserTaskData>();

	/**
	 * Per-row wrapper that adds view state, such as whether the row's swipe area is open, to the
	 * shared UserTask.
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

	public CompletedAdapter(Context context,Activity parentActivity,int roleStatus) {

		_context = context;
		_parentActivity = parentActivity;
		_roleStatus = roleStatus;
	}

	/**
	 * A null list leaves the current rows in place but still triggers a redraw.
	 */
	public void setData(ArrayList<UserTask> taskParticipants) {

		if (taskParticipants != null) {
			allData.clear();
			for (UserTask t : taskParticipants) {

				allData.add(new UserTaskData(t));
			}
		}

		notifyDataSetChanged();
	}

	public void addData(ArrayList<UserTask> taskParticipants) {

		if (taskParticipants != null) {
			for (UserTask t : taskParticipants) {

				allData.add(new UserTaskData(t));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike setData and addData, this does not notify observers, so the list keeps its old rows
	 * until the next notification.
	 */
	public void cleanData() {
		allData.clear();
	}

	/**
	 * Only the first row whose task id matches is patched, and its unread count is reset to 0. A
	 * null task returns without redrawing.
	 */
	public void updateOneTask(GeneralTask task) {
		if (task != null) {
			for (UserTaskData data : this.allData) {
				if (data.userTask.task.id.equals(task.id)) {
					data.userTask.task = task;
					data.userTask.unreadLogCount = 0;
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return this.allData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.allData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, so ids are not stable across setData or addData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when there is none to recycle. Its looked-up children are cached
		// in a ViewHolder stored as the view's tag, so reused views skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(_context, R.layout.completed_task_list_item, null);
			holder.item = (LinearLayout) convertView.findViewById(R.id.item_linear);
			holder.subject = (TextView) convertView.findViewById(R.id.task_subject);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.nextUserName = (TextView) convertView.findViewById(R.id.next_user_name);
			holder.nextUserRole = (ImageView) convertView.findViewById(R.id.next_user_role);
			holder.unreadTaskCount = (TextView) convertView.findViewById(R.id.unread_task_count);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
			holder.favoriteBtn = convertView.findViewById(R.id.favoriteBtn);
			holder.favoriteBg = convertView.findViewById(R.id.back_favorite_mark);
			holder.scroll = (TaskItemHorizontalScrollView) convertView.findViewById(R.id.scroll_item);
			holder.differenceBetweenNowAndDueDate = (TextView) convertView.findViewById(R.id.difference_between_now_and_due_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserTaskData userTaskData = this.allData.get(position);
		final UserTaskData task = userTaskData;
		holder.subject.setText(task.userTask.task.subject);
		// The label's color keys off its delay prefix: red for late, blue otherwise.
		String differentDateText = CompletedAdapter.getDifferenceDateString(task.userTask.task.completedDate,task.userTask.task.dueDate);
		if(differentDateText.startsWith("延误")){
			holder.differenceBetweenNowAndDueDate.setTextColor(Color.rgb(255,0,0));
		}else{
			holder.differenceBetweenNowAndDueDate.setTextColor(Color.rgb(31,164,255));
		}
		holder.differenceBetweenNowAndDueDate.setText(differentDateText);

		Guid ownerId = Guid.empty,assigneeId = Guid.empty;

		// Ids default to Guid.empty when no participant has the role. If several participants
		// share a role, the last one in the list wins.
		for(TaskParticipant p : task.userTask.task.participants) {
			if (TaskParticipantRole.OWNER.equals(p.role)) {
				ownerId = p.userId;
			}
			if (TaskParticipantRole.ASSIGNEE.equals(p.role)) {
				assigneeId = p.userId;
			}
		}
		holder.userName.setText("");
		// Tagging userName with this row's data lets each async callback check that the recycled
		// view still shows the same task before writing a name into it.
		holder.userName.setTag(task);
		if(TaskParticipantRole.ASSIGNEE.equals(TaskParticipantRole.vauleOf(this._roleStatus))){
			//只显示ownerName
			final ViewHolder holderFinal = holder;
			CollaborationHeart.getDirectoryRepository().getUser(ownerId, new DirectoryRepository.OnUserData() {
				@Override
				public void onSuccess(DirectoryUser directoryUser, boolean isCache) {
					// Drops a late answer when the view has since been rebound to another task.
					if (holderFinal.userName.getTag() != task) return;
					holderFinal.userName.setText(directoryUser.name);
				}

				@Override
				public void onFailure() {
					Logger.error("CompletedTaskListActivity", "Failed to get user from DirectoryRepository");
				}
			});
			holder.nextUserName.setVisibility(View.GONE);
			holder.nextUserRole.setVisibility(View.GONE);
		}else if(TaskParticipantRole.OWNER.equals(TaskParticipantRole.vauleOf(this._roleStatus))){
			//只显示assigneeName
			final ViewHolder holderFinal = holder;
			CollaborationHeart.getDirectoryRepository().getUser(assigneeId, new DirectoryRepository.OnUserData() {
				@Override
				public void onSuccess(DirectoryUser directoryUser, boolean isCache) {
					if (holderFinal.userName.getTag() != task) return;
					holderFinal.userName.setText(directoryUser.name);
				}

				@Override
				public void onFailure() {
					Logger.error("CompletedTaskListActivity", "Failed to get user from DirectoryRepository");
				}
			});
			holder.nextUserName.setVisibility(View.GONE);
			holder.nextUserRole.setVisibility(View.GONE);
		}else{
			//同时显示ownerName，assigneeName
			final ViewHolder holderFinal = holder;
			// The second name and its role icon stay hidden until the assignee lookup succeeds, so
			// a failed lookup shows only the owner.
			holder.nextUserName.setVisibility(View.GONE);
			holder.nextUserRole.setVisibility(View.GONE);
			CollaborationHeart.getDirectoryRepository().getUser(ownerId, new DirectoryRepository.OnUserData() {
				@Override
				public void onSuccess(DirectoryUser directoryUser, boolean isCache) {
					if (holderFinal.userName.getTag() != task) return;
					holderFinal.userName.setText(directoryUser.name);
				}

				@Override
				public void onFailure() {
					Logger.error("CompletedTaskListActivity", "Failed to get user from DirectoryRepository");
				}
			});
			CollaborationHeart.getDirectoryRepository().getUser(assigneeId, new DirectoryRepository.OnUserData() {
				@Override
				public void onSuccess(DirectoryUser directoryUser, boolean isCache) {
					if (holderFinal.userName.getTag() != task) return;
					holderFinal.nextUserName.setVisibility(View.VISIBLE);
					holderFinal.nextUserRole.setVisibility(View.VISIBLE);
					holderFinal.nextUserName.setText(directoryUser.name);
				}

				@Override
				public void onFailure() {
					Logger.error("CompletedTaskListActivity", "Failed to get user from DirectoryRepository");
				}
			});
		}

		// unreadTaskCount
		if (task.userTask.unreadLogCount > 0) {

			// Counts above 99 are capped, so 150 shows as "99+".
			holder.unreadTaskCount.setText(task.userTask.unreadLogCount <= 99 ? String.valueOf(task.userTask.unreadLogCount) : "99+");
			holder.unreadTaskCount.setVisibility(View.VISIBLE);
		}
		else
			holder.unreadTaskCount.setVisibility(View.GONE);

		// statusIcon
		int status = task.userTask.task.status.vaule();
		// Visibility is set on every bind because a recycled view may still hold the INVISIBLE
		// state left by a cancelled task.
		holder.differenceBetweenNowAndDueDate.setVisibility(View.VISIBLE);
		if (status == GeneralTaskStatus.CREATED.vaule())
			holder.statusIcon.setImageResource(R.drawable.task_status_accepted);
		else if (status == GeneralTaskStatus.ONGOING.vaule())
			holder.statusIcon.setImageResource(R.drawable.task_status_started);
		else if (status == GeneralTaskStatus.COMPLETED.vaule())
			holder.statusIcon.setImageResource(R.drawable.task_status_completed);
		else if (status == GeneralTaskStatus.CANCELLED.vaule()) {
			holder.statusIcon.setImageResource(R.drawable.task_status_cancelled);
			// Cancelled tasks hide the date text but keep its space. Every other status shows it.
			holder.differenceBetweenNowAndDueDate.setVisibility(View.INVISIBLE);
		}
		else {
			holder.differenceBetweenNowAndDueDate.setVisibility(View.VISIBLE);
			holder.statusIcon.setImageDrawable(null);
		}
		//已收藏时favoriteBtn可见
		if (Guid.isNullOrEmpty(task.userTask.folderId))
			holder.favoriteBtn.setVisibility(View.GONE);
		else
			holder.favoriteBtn.setVisibility(View.VISIBLE);

		// favorite
		if (Guid.isNullOrEmpty(task.userTask.folderId)) {
			holder.favoriteBtn.setVisibility(View.GONE);
			holder.favoriteBg.setBackgroundResource(R.drawable.task_favorite_cancel);

		} else {
			holder.favoriteBtn.setVisibility(View.VISIBLE);
			holder.favoriteBg.setBackgroundResource(R.drawable.task_favorite_add);
		}


		// A recycled scroll view may still be swiped open from its previous row, so closed rows
		// are scrolled back to the start.
		if(task.isOpen == false){
			holder.scroll.scrollTo(0, 0);
		}

		final ViewHolder holderFinal = holder;
		holder.scroll.setClickedListener(new TaskItemOnClicked() {

			@Override
			public void onTagClicked(TaskItemHorizontalScrollView scrollView) {
			}

			@Override
			public void onClicked(TaskItemHorizontalScrollView scrollView) {
				// Acts only when the swipe area is open. It marks the row closed, toggles the
				// favorite and scrolls back.
				if (scrollView.isOpen()) {
					task.isOpen = false;
					updateFolder(_context, task.userTask);
					holderFinal.scroll.scrollTo(0, 0);
				}
			}
		});

		// Makes the row content exactly one screen wide inside the horizontal scroll view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DensityUtils.getScreenWidth(_context),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.item.setLayoutParams(params);
		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks on a swiped-open row are ignored so they do not open the log.
				if(task.isOpen == false) {

					// The row is read from allData at click time, using the position captured when
					// the view was bound.
					UserTask task = allData.get(position).userTask;

					Intent i = new Intent(_context, TaskLogActivity.class);
					i.putExtra("generalTask", task.task);
					// The count is sent before being zeroed, so the log screen receives the unread
					// count the row had when tapped.
					i.putExtra("originUnreadLogCount", task.unreadLogCount);
					_parentActivity.startActivityForResult(i, REQUEST_CODE_RETURN_FROM_LOG_ACTIVITY);

					// Clears the unread count locally without a redraw, so the badge disappears
					// the next time the row is bound.
					task.unreadLogCount = 0;
				}
			}
		});

		return convertView;
	}

	private void updateFolder(final Context context, final UserTask userTask) {

		// An empty folderId means the task is not a favorite. The request then moves it into
		// FavoriteTasksFragment.folderId, and otherwise moves it to Guid.empty to remove it.
		final boolean isAddFavorite = Guid.isNullOrEmpty(userTask.folderId);
		Guid targetFolderId = Guid.empty;
		if (isAddFavorite) {
			targetFolderId = FavoriteTasksFragment.folderId;
		}

		Guid userId = TaskForceApplication.getUserId(context);
		UpdateFolder updateFolder = new UpdateFolder(userId,
				userTask.task.id, targetFolderId);
		TaskForceApplication.getTaskForceEngine().invokeAsync(updateFolder, 3,
				true, new HttpEngineHandleStatusCallBack(
						_parentActivity,
						HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
					@Override
					public void handleStatusSuccess(HttpInvokeItem item,
													boolean isCache) {
						HttpInvokeItem.HttpInvokeItemStandardOutput output = ((UpdateFolder) item)
								.getOutput();
						// Local folderId changes only when the server returns code 0. The redraw
						// then switches the favorite marks, while other codes just show a failure
						// toast.
						if (output.code == 0) {
							if (isAddFavorite) {
								userTask.folderId = FavoriteTasksFragment.folderId;
								Toast.makeText(context,
										R.string.add_favorite_succeeded,
										Toast.LENGTH_SHORT).show();
							} else {
								userTask.folderId = Guid.empty;
								Toast.makeText(context,
										R.string.remove_favorite_succeeded,
										Toast.LENGTH_SHORT).show();
							}
							notifyDataSetChanged();
						} else {
							if (isAddFavorite) {
								Toast.makeText(context,
										R.string.add_favorite_failed,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										R.string.remove_favorite_failed,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void handleStatusFailure(HttpInvokeItem item,
													boolean isCache) {

					}
				});
	}

	/**
	 * Cached child views of one row, reused across getView calls for the same recycled view.
	 */
	class ViewHolder {

		LinearLayout item;
		TextView subject;
		TextView userName;
		TextView nextUserName;
		ImageView nextUserRole;
		TextView unreadTaskCount;
		ImageView statusIcon;
		View favoriteBtn;
		View favoriteBg;
		TaskItemHorizontalScrollView scroll;
		TextView differenceBetweenNowAndDueDate;
	}

	/**
	 * Returns a label for how far completedDate is from dueDate. The label starts with an early
	 * prefix when the due date is at least a whole minute later, and with the delay prefix
	 * otherwise.
	 */
	public static String getDifferenceDateString(Date completedDate, Date dueDate){
		String returnString = "";
		//计算完成时间和到期时间相差时间，正+、负-,精确到1分钟
		long millis = dueDate.getTime() - completedDate.getTime();
		boolean delay;
		// Integer division truncates toward zero, so anything under a whole minute becomes 0. For
		// example, 30 seconds early gives 0 minutes.
		int minutes = (int)((millis)/1000/60);
		// A zero difference takes the delay branch, which the goal < 1 case below then turns into
		// the on-time text.
		if(minutes > 0){
			returnString += "提前";
			delay = false;
		}else{
			returnString += "延误";
			delay = true;
		}
		int goal = Math.abs(minutes);
		// Larger differences are shown in hours, and differences of 24 hours or more in days. For
		// example, 90 minutes early gives hour = 1.
		if(goal >= 60){
			int hour = goal / 60;
			if(hour >= 24){
				int day = hour / 24;
				if(delay == false){
					// Early amounts round up by one unit while late amounts truncate. 25 hours
					// early shows 2 days, but 25 hours late shows 1 day.
					day = day + 1;
				}
				returnString += String.valueOf(day)+"天";
			}else{
				if(delay == false){
					hour = hour + 1;
				}
				returnString += String.valueOf(hour)+"小时";
			}
		}else if(goal < 1){
			if(delay) {
				returnString = "准点完成";
			}
			else {
				returnString += String.valueOf(1) + "分钟";
			}
		}
		else {
			// Same rounding under an hour: 30 minutes early shows 31 minutes, while 30 minutes
			// late shows 30.
			if (delay == false) {
				goal = goal + 1;
			}
			returnString += String.valueOf(goal) + "分钟";
		}
		return returnString;
	}
}
