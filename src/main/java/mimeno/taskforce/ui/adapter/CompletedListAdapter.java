/*
 * Shows a user's completed tasks in an expandable list, grouped by how many weeks ago each was
 * completed. setData and addData wrap each UserTask in a UserTaskData and store it in allData.
 * groupDate then rebuilds the week buckets and the matching _data and groupNames lists that the
 * group and child callbacks read. Each child row shows the subject, the timing against the due
 * date, participant names fetched asynchronously from the directory repository, the unread log
 * count, a status icon and a favorite mark. Tapping a closed row opens TaskLogActivity for a
 * result, and tapping an open swipe row toggles the task's favorite folder on the server.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import java.util.Calendar;
import java.util.Date;

public class CompletedListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * _data.get(i) is the child list of group i and groupNames.get(i) is its title; groupDate
	 * rebuilds both together so the indices stay aligned, and each entry is one of the bucket
	 * lists below rather than a copy.
	 */
	ArrayList<ArrayList<UserTaskData>> _data = new ArrayList<ArrayList<UserTaskData>>();
	private Activity _parentActivity;

    /**
     * Flat source list of every loaded task; the grouped view is always rebuilt from it by
     * groupDate.
     */
    ArrayList<UserTaskData> allData = new ArrayList<UserTaskData>();
    ArrayList<String> groupNames = new ArrayList<String>();


    /**
     * The bucket lists are reused across groupDate calls: each call clears and refills them, then
     * adds a bucket to _data only when it is non-empty.
     */
    ArrayList<UserTaskData> thisWeek = new ArrayList<UserTaskData>(); // 本周
    ArrayList<UserTaskData> lastWeek = new ArrayList<UserTaskData>(); // 上周
    ArrayList<UserTaskData> lastSecondWeek = new ArrayList<UserTaskData>(); // 上上周
    ArrayList<UserTaskData> lastThirdWeek = new ArrayList<UserTaskData>(); // 上上上周
    ArrayList<UserTaskData> otherWeek = new ArrayList<UserTaskData>(); // 更早以前
	
	LayoutInflater _inflater;
	Context _context;
	
	/**
	 * Role value passed to TaskParticipantRole.vauleOf in getChildView to decide whose name each
	 * row shows.
	 */
	private int _roleStatus;

    /**
     * Request code given to startActivityForResult when a row opens TaskLogActivity, so the parent
     * activity can recognise that result.
     */
    public static final int REQUEST_CODE_RETURN_FROM_LOG_ACTIVITY = 500;
	
	public CompletedListAdapter(Context c, Activity parentActivity, int roleStatus) {
		_inflater = LayoutInflater.from(c);
		_context = c;
		_parentActivity = parentActivity;
		_roleStatus = roleStatus;
	}
	
	/**
	 * Replaces the loaded tasks. A null list keeps the current allData but still regroups and
	 * refreshes, while an empty list removes every task.
	 */
	public void setData(ArrayList<UserTask> data){
		if (data != null) {
            allData.clear();
            for (UserTask taskParticipant : data) {
                allData.add(new UserTaskData(taskParticipant));
            }
		}
        groupDate();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends to allData without removing duplicates, then regroups the whole list, so each new
	 * task lands in the week bucket its completion date falls into.
	 */
	public void addData(ArrayList<UserTask> data){
		if (data != null && data.size() > 0){
            for (UserTask taskParticipant : data) {
                allData.add(new UserTaskData(taskParticipant));
            }
		}
        groupDate();
		this.notifyDataSetChanged();
	}

    /**
     * Only empties allData; the grouped lists and the view keep their contents until the next
     * setData or addData call runs groupDate.
     */
    public void cleanAdapter() {
        allData.clear();
    }

    /**
     * Replaces the task of the first entry whose id matches and zeroes its unread count. A null
     * task does nothing, and with no match only the refresh runs. No regrouping happens, so the
     * entry stays in its current week group.
     */
    public void updateOneTask(GeneralTask task) {
        if (task != null) {
			for (UserTaskData taskParticipant : allData){
				if (taskParticipant.userTask.task.id.equals(task.id)){
                    taskParticipant.userTask.task = task;
                    taskParticipant.userTask.unreadLogCount = 0;
					break;
				}
			}
			this.notifyDataSetChanged();
		}
    }

	@Override
	public UserTaskData getChild(int groupPosition, int childPosition) {
		return _data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.completed_task_list_item, null);
			holder.item = (LinearLayout) convertView.findViewById(R.id.item_linear);
			holder.subject = (TextView) convertView.findViewById(R.id.task_subject);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.nextUserName = (TextView) convertView.findViewById(R.id.next_user_name);
			holder.nextUserRole = (ImageView) convertView.findViewById(R.id.next_user_role);
			holder.unreadTaskCount = (TextView) convertView.findViewById(R.id.unread_task_count);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
			holder.favoriteBtn = convertView.findViewById(R.id.favoriteBtn);
            holder.favoriteBg = convertView.findViewById(R.id.back_favorite_mark);
			holder.scroll = (TaskItemHorizontalScrollView)convertView.findViewById(R.id.scroll_item);
            holder.differenceBetweenNowAndDueDate = (TextView) convertView.findViewById(R.id.difference_between_now_and_due_date);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}

        final UserTaskData task = this.getChild(groupPosition, childPosition);
        holder.subject.setText(task.userTask.task.subject);


        // Compares the completion time with the due date. Late results start with the delay prefix
        // and turn red, while early and on-time texts stay blue.
        String differentDateText = getDifferenceDateString(task.userTask.task.completedDate, task.userTask.task.dueDate);
        if (differentDateText.startsWith("延误")) {
            holder.differenceBetweenNowAndDueDate.setTextColor(Color.rgb(255, 0, 0));
        } else {
            holder.differenceBetweenNowAndDueDate.setTextColor(Color.rgb(31, 164, 255));
        }
        holder.differenceBetweenNowAndDueDate.setText(differentDateText);

        // If several participants share a role, the last one wins. If no participant has a role,
        // its id stays Guid.empty and is still looked up.
        Guid ownerId = Guid.empty;
        Guid assigneeId = Guid.empty;
        for (TaskParticipant taskParticipant : task.userTask.task.participants) {
            if (TaskParticipantRole.OWNER.equals(taskParticipant.role)) {
                ownerId = taskParticipant.userId;
            }
            if (TaskParticipantRole.ASSIGNEE.equals(taskParticipant.role)) {
                assigneeId = taskParticipant.userId;
            }
        }

        // Tagging the name view with this row's task lets each async callback below drop its
        // result when the view has been recycled for another task before the lookup returns. The
        // names are blanked first so a recycled row never shows the previous task's people.
        holder.userName.setTag(task);
        holder.userName.setText("");
        holder.nextUserName.setText("");
        // A viewer in the assignee role sees the owner's name, and a viewer in the owner role sees
        // the assignee's name. Any other role shows both names, with the second line hidden until
        // the assignee lookup succeeds.
        if (TaskParticipantRole.ASSIGNEE.equals(TaskParticipantRole.vauleOf(_roleStatus))) {
            final ViewHolder itemHolder = holder;
            CollaborationHeart.getDirectoryRepository().getUser(ownerId, new DirectoryRepository.OnUserData() {
                @Override
                public void onSuccess(DirectoryUser directoryUser, boolean b) {
                    if (itemHolder.userName.getTag() != task) return;
                    itemHolder.userName.setText(directoryUser.name);
                }

                @Override
                public void onFailure() {
                    Logger.error("CompletedTaskListActivity", "Failed to get user from DirectoryRepository");
                }
            });

            holder.nextUserName.setVisibility(View.GONE);
            holder.nextUserRole.setVisibility(View.GONE);
        } else if (TaskParticipantRole.OWNER.equals(TaskParticipantRole.vauleOf(_roleStatus))) {
            final ViewHolder itemHolder = holder;
            CollaborationHeart.getDirectoryRepository().getUser(assigneeId, new DirectoryRepository.OnUserData() {
                @Override
                public void onSuccess(DirectoryUser directoryUser, boolean b) {
                    if (itemHolder.userName.getTag() != task) return;
                    itemHolder.userName.setText(directoryUser.name);
                }

                @Override
                public void onFailure() {
                    Logger.error("CompletedTaskListActivity", "Failed to get user from DirectoryRepository");
                }
            });

            holder.nextUserName.setVisibility(View.GONE);
            holder.nextUserRole.setVisibility(View.GONE);
        } else {
            final ViewHolder itemHolder = holder;
            holder.nextUserName.setVisibility(View.GONE);
            holder.nextUserRole.setVisibility(View.GONE);
            CollaborationHeart.getDirectoryRepository().getUser(ownerId, new DirectoryRepository.OnUserData() {
                @Override
                public void onSuccess(DirectoryUser directoryUser, boolean b) {
                    if (itemHolder.userName.getTag() != task) return;
                    itemHolder.userName.setText(directoryUser.name);
                }

                @Override
                public void onFailure() {
                    Logger.error("CompletedTaskListActivity", "Failed to get user from DirectoryRepository");
                }
            });

            // The assignee name and its role icon become visible only here, after a successful
            // lookup for the same task; on failure they stay hidden.
            CollaborationHeart.getDirectoryRepository().getUser(assigneeId, new DirectoryRepository.OnUserData() {
                @Override
                public void onSuccess(DirectoryUser directoryUser, boolean b) {
                    if (itemHolder.userName.getTag() != task) return;
                    itemHolder.nextUserName.setVisibility(View.VISIBLE);
                    itemHolder.nextUserRole.setVisibility(View.VISIBLE);
                    itemHolder.nextUserName.setText(directoryUser.name);
                }

                @Override
                public void onFailure() {
                    Logger.error("CompletedTaskListActivity", "Failed to get user from DirectoryRepository");
                }
            });
        }


        if (task.userTask.unreadLogCount > 0) {
            // Counts above 99 are capped; for example, 150 shows as 99+.
            holder.unreadTaskCount.setText(task.userTask.unreadLogCount > 99 ? "99+" : String.valueOf(task.userTask.unreadLogCount));
            holder.unreadTaskCount.setVisibility(View.VISIBLE);
        } else {
            holder.unreadTaskCount.setVisibility(View.GONE);
        }

        // Reset visibility for recycled views; only cancelled tasks hide the date difference
        holder.differenceBetweenNowAndDueDate.setVisibility(View.VISIBLE);
        // Status is compared by its vaule() number. An unknown status clears the icon so a
        // recycled row does not keep the old one.
        int taskStatus = task.userTask.task.status.vaule();
        if (taskStatus == GeneralTaskStatus.CREATED.vaule()) {
            holder.statusIcon.setImageResource(R.drawable.task_status_accepted);
        } else if (taskStatus == GeneralTaskStatus.ONGOING.vaule()) {
            holder.statusIcon.setImageResource(R.drawable.task_status_started);
        } else if (taskStatus == GeneralTaskStatus.COMPLETED.vaule()) {
            holder.statusIcon.setImageResource(R.drawable.task_status_completed);
        } else if (taskStatus == GeneralTaskStatus.CANCELLED.vaule()) {
            holder.statusIcon.setImageResource(R.drawable.task_status_cancelled);
            holder.differenceBetweenNowAndDueDate.setVisibility(View.INVISIBLE);
        } else {
            holder.statusIcon.setImageDrawable(null);
            holder.differenceBetweenNowAndDueDate.setVisibility(View.VISIBLE);
        }

        // A missing folder id means the task is not a favorite, so the button hides and the
        // background shows the cancel mark; with a folder id both switch. updateFolder uses the
        // same test to choose between adding and removing.
        if (Guid.isNullOrEmpty(task.userTask.folderId)) {
            holder.favoriteBtn.setVisibility(View.GONE);
        } else {
            holder.favoriteBtn.setVisibility(View.VISIBLE);
        }

        if (Guid.isNullOrEmpty(task.userTask.folderId)) {
            holder.favoriteBtn.setVisibility(View.GONE);
            holder.favoriteBg.setBackgroundResource(R.drawable.task_favorite_cancel);
        } else {
            holder.favoriteBtn.setVisibility(View.VISIBLE);
            holder.favoriteBg.setBackgroundResource(R.drawable.task_favorite_add);
        }

        // Recycled rows are scrolled back to the start unless this task is marked open.
        if (!task.isOpen) {
            holder.scroll.scrollTo(0,0);
        }

        final ViewHolder itemHolder = holder;
        // Tapping the swipe view while it is open toggles the favorite state through updateFolder,
        // marks the task closed and scrolls the row shut.
        holder.scroll.setClickedListener(new TaskItemOnClicked() {
            @Override
            public void onClicked(TaskItemHorizontalScrollView taskItemHorizontalScrollView) {
                if (taskItemHorizontalScrollView.isOpen()){
                    task.isOpen = false;
                    updateFolder(_context, task.userTask);
                    itemHolder.scroll.scrollTo(0,0);
                }
            }

            @Override
            public void onTagClicked(TaskItemHorizontalScrollView taskItemHorizontalScrollView) {

            }
        });

        // Makes the row content exactly one screen wide inside the horizontal scroll view, so
        // anything laid out after it starts off-screen until the row is scrolled.
        holder.item.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(_context), ViewGroup.LayoutParams.WRAP_CONTENT));

		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Only a closed row opens the log. The task is looked up by position at click
                // time, and its unread count is zeroed locally right after launch, since the
                // original count travels in the intent extra.
                if (!task.isOpen) {
                    UserTask userTask = getChild(groupPosition, childPosition).userTask;
                    Intent intent = new Intent(_context, TaskLogActivity.class);
                    intent.putExtra("generalTask", userTask.task);
                    intent.putExtra("originUnreadLogCount", userTask.unreadLogCount);
                    _parentActivity.startActivityForResult(intent, REQUEST_CODE_RETURN_FROM_LOG_ACTIVITY);
                    userTask.unreadLogCount = 0;
                }
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return _data.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Only non-empty week groups exist, so there are 0 to 5 groups, and a group's position
		// depends on which earlier buckets are empty.
		return _data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder holder;
		if(convertView == null){
			holder = new GroupViewHolder();
			convertView = _inflater.inflate(R.layout.completed_list_group_view, null);
			holder.text = (TextView) convertView.findViewById(R.id.group_title);
			holder.image = (ImageView) convertView.findViewById(R.id.image_mark);
			convertView.setTag(holder);
		}
		else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		holder.text.setText(getGroup(groupPosition));
		// The arrow image follows the expanded state each time the group view is bound.
		if(isExpanded){
			holder.image.setImageResource(R.drawable.expand);
		}
		else{
			holder.image.setImageResource(R.drawable.collapse);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Buckets tasks by whole days since completion, measured against the days elapsed since
	 * Monday; (DAY_OF_WEEK + 5) % 7 maps Monday to 0 and Sunday to 6. Example: on Wednesday differentDay is 2. A task
	 * completed 1 day ago lands in this week, 5 days ago in last week (3..9), and 12 days ago in
	 * the two-weeks group (10..16).
	 */
	public void groupDate() {
        groupNames.clear();
        _data.clear();

        thisWeek.clear();
        lastWeek.clear();
        lastSecondWeek.clear();
        lastThirdWeek.clear();
        otherWeek.clear();


        Calendar cal = Calendar.getInstance();
        int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;

        int differentDay = Math.abs(dayOfWeek);

        for (UserTaskData userTaskdata : allData) {
            // Counts whole days since completion, truncated, so 47 hours gives 1. completedDate
            // must be non-null, and the current time is read anew for each task.
            long interval = (System.currentTimeMillis() - userTaskdata.userTask.task.completedDate.getTime()) / 1000 / 60 / 60 / 24;

            // The buckets are tested in order, so each task lands in exactly one. Anything beyond
            // differentDay + 21 days goes to the oldest group, and a completion time in the future
            // gives a negative interval that lands in this week.
            if (interval <= differentDay) {
                thisWeek.add(userTaskdata);
            } else if (interval > differentDay && interval <= differentDay + 7) {
                lastWeek.add(userTaskdata);
            } else if (interval + 7 > differentDay && interval <= differentDay + 14) {
                lastSecondWeek.add(userTaskdata);
            } else if (interval + 14 > differentDay && interval <= differentDay + 21) {
                lastThirdWeek.add(userTaskdata);
            } else {
                otherWeek.add(userTaskdata);
            }
        }

        // Groups are appended newest first and skipped when empty, so the titles and child lists
        // keep matching indices.
        if (thisWeek.size() > 0) {
            groupNames.add("本周");
            _data.add(thisWeek);
        }

        if (lastWeek.size() > 0) {
            groupNames.add("上周");
            _data.add(lastWeek);
        }

        if (lastSecondWeek.size() > 0) {
            groupNames.add("两周前");
            _data.add(lastSecondWeek);
        }

        if (lastThirdWeek.size() > 0) {
            groupNames.add("三周前");
            _data.add(lastThirdWeek);
        }

        if (otherWeek.size() > 0) {
            groupNames.add("更早以前");
            _data.add(otherWeek);
        }
    }

    /**
     * Labels the completed time eDate against the due time bDate in whole minutes; both dates must
     * be non-null. A positive difference, meaning the task finished before it was due, gets the
     * early prefix and a count raised by one unit. A zero or negative difference gets the delay
     * prefix and the truncated count.
     */
    public static String getDifferenceDateString(Date eDate, Date bDate) {
        String returnString = "";

        int diff=(int) ((bDate.getTime() - eDate.getTime()) / 1000 / 60);

        boolean isDelay = false;
        if (diff > 0) {
            returnString += "提前";
        } else {
            returnString += "延误";
            isDelay = true;
        }

        diff = Math.abs(diff);
        // Units step down from days to hours to minutes by truncation. Example: finishing 90
        // minutes early gives 90 minutes, then 1 hour, shown as 2 hours early. Finishing 3 days 5
        // hours late gives 4620 minutes, then 77 hours, shown as 3 days late.
        if (diff >= 60) {
            diff = diff / 60;

            if (diff >= 24) {
                diff = diff / 24;
                returnString += String.valueOf(isDelay ? diff : diff + 1) + "天";
            } else {
                returnString += String.valueOf(isDelay ? diff : diff + 1) + "小时";
            }

        } else if (diff < 1) {
            // A zero difference, which covers finishing within a minute either side of the due
            // time because the division truncates, is labelled as on time.
            returnString = isDelay ? "准点完成" : (returnString += String.valueOf(1) + "分钟");
        } else {
            returnString += String.valueOf(isDelay ? diff : diff + 1) + "分钟";
        }

        return returnString;
    }

	/**
	 * Caches the row's child views in the view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		LinearLayout item;

        TextView subject;
        TextView userName;
        TextView nextUserName;
        ImageView nextUserRole;
        TextView unreadTaskCount;

        ImageView statusIcon;

        View favoriteBtn;

        View favoriteBg;

        TextView differenceBetweenNowAndDueDate;

		TaskItemHorizontalScrollView scroll;
	}
	
	class GroupViewHolder{
		TextView text;
		ImageView image;
	}

	/**
	 * Toggles the task's favorite state on the server. An empty folder id means adding it to
	 * FavoriteTasksFragment.folderId; otherwise Guid.empty is sent to remove it.
	 */
	private void updateFolder(final Context context, final UserTask userTask) {
        final boolean isAddFavorite = Guid.isNullOrEmpty(userTask.folderId);

		Guid folderId = Guid.empty;
		if (isAddFavorite) {
			folderId = FavoriteTasksFragment.folderId;
		}

		Guid userId = TaskForceApplication.getUserId(context);
		UpdateFolder item = new UpdateFolder(userId, userTask.task.id, folderId);

		TaskForceApplication.getTaskForceEngine().invokeAsync(item, 3, true, new HttpEngineHandleStatusCallBack(_parentActivity, HttpEngineHandleStatusCallBack.RequestType.Operation, true, new Integer[0]) {
			@Override
			public void handleStatusSuccess(HttpInvokeItem httpInvokeItem, boolean isSyncMode) {
				UpdateFolder item = (UpdateFolder)httpInvokeItem;
				HttpInvokeItem.HttpInvokeItemStandardOutput result = item.getOutput();
				// Only a result code of 0 changes the local folderId, and the refresh that follows
				// redraws the row's favorite mark. Any other code leaves the state unchanged and
				// only shows a failure toast.
				if (result.code == 0) {
					if (isAddFavorite){
						userTask.folderId = FavoriteTasksFragment.folderId;

						Toast.makeText(context, R.string.add_favorite_succeeded, Toast.LENGTH_SHORT).show();
					} else {
						userTask.folderId = Guid.empty;
						Toast.makeText(context, R.string.remove_favorite_succeeded, Toast.LENGTH_SHORT).show();
					}
					CompletedListAdapter.this.notifyDataSetChanged();
				} else {
					if (isAddFavorite){
						Toast.makeText(context, R.string.add_favorite_failed, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.remove_favorite_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void handleStatusFailure(HttpInvokeItem httpInvokeItem, boolean isSyncMode) {
			}
		});
	}

    /**
     * Pairs a UserTask with per-row UI state. While isOpen is set, getChildView leaves the swipe
     * row where it is and tapping the row does not open the log.
     */
    public static final class UserTaskData {
        public final UserTask userTask;
        public boolean isOpen;

        public TaskParticipant owner;
        public TaskParticipant assignee;
        public String ownerName;
        public String assigneeName;

        public UserTaskData(UserTask userTask) {
            this.userTask = userTask;
        }
    }
}
