/*
 * Binds a list of user tasks to swipeable list rows. Each row shows the subject, owner and
 * assignee names, a due-date countdown, an unread-log badge, a status icon, and star and tag marks
 * read from the task's pipe-delimited notes string. Data enters showTasks through setData, addData
 * or updateOneTask. The swipe base calls generateView to inflate a row and keep a ViewHolder in
 * its tag, then fillValues to bind a position to it. Swipe buttons toggle the star on the server
 * through updateFavorite, open tag selection, or pass a transfer request to a listener, and
 * tapping the row opens the task log.
 */
package mimeno.taskforce.ui.adapter;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.taskforce.ui.R;
import mimeno.taskforce.ui.SelectTagGridActivity;
import mimeno.taskforce.ui.ShareSearchActivity;
import mimeno.taskforce.ui.TaskForceApplication;
import mimeno.taskforce.ui.TaskLogActivity;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.GeneralTaskStatus;
import com.garmedor.taskforce.entity.TaskParticipantRole;
import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.UpdateTaskNotes;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Row content, swipe actions and name lookups all read the single backing list showTasks, so
 * positions passed to callbacks index that list as it was when the row was bound.
 */
public class TaskAdapter extends BaseSwipeAdapter {

    /**
     * Picks which names fillValues resolves. The three-argument constructor leaves it null until
     * setRole is called, and a null role falls into the branch that looks up both owner and
     * assignee.
     */
    TaskParticipantRole _role;

    private OnSwipeLayoutListener listener;

    /**
     * Caches the row's child views so fillValues avoids repeated findViewById calls. It is stored
     * as the row view's tag by generateView.
     */
    class ViewHolder {
        TextView subject;
        TextView userName;
        TextView nextUserName;
        ImageView nextUserRole;
        TextView unreadTaskCount;
        ImageView statusIcon;
        TextView differenceBetweenNowAndDueDate;
        View favoriteMarkIv;
        TextView externalUserTag;
        TextView tagNameTv;
        ImageView addFavoriteMarkBtn;
        Button addTag;
        View item;
        Button transferBtn;

    }

    LayoutInflater _inflater;
    /**
     * Compared against "Moss" when a row is tapped. The empty default keeps the equals call from
     * failing when the first constructor is used.
     */
    private String _flag = "";

    private OnTransferTaskClickedListener onTransferTaskClickedListener;

    /**
     * Converts the numeric role code through TaskParticipantRole.vauleOf. This constructor sets
     * neither the inflater nor the current user id.
     */
    public TaskAdapter(Activity activity, int roleStatus) {
        _activity = activity;
        _role = TaskParticipantRole.vauleOf(roleStatus);
    }

    /**
     * Leaves _role unset, so rows show both owner and assignee names until setRole is called.
     * Passing "Moss" as flag requires the activity to be a ShareSearchActivity, because a row tap
     * casts it to that type.
     */
    public TaskAdapter(LayoutInflater inflater, Activity activity, String flag) {
        _activity = activity;
        _inflater = inflater;
        _flag = flag;
        currentUserId = TaskForceApplication.getUserId(_activity);
    }

    protected Activity _activity;
    private Fragment _parentFragment = null;

    /**
     * When set, a row tap starts the task log from this fragment, so the result returns to the
     * fragment rather than to the activity.
     */
    public void setParentFragment(Fragment parentFragment) {
        _parentFragment = parentFragment;
    }

    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    public void setRole(TaskParticipantRole role) {
        _role = role;
    }

    /**
     * Backing list for every row. It is replaced by setData, appended to by addData, and returned
     * as-is by getAllTasks, so outside changes to that list show up on the next refresh.
     */
    private ArrayList<UserTask> showTasks = new ArrayList<UserTask>();

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not affect it. A null argument throws in addAll, unlike addData.
     */
    public void setData(ArrayList<UserTask> userTasks) {
        showTasks.clear();
        showTasks.addAll(userTasks);
        refreshAdapter();
    }

    /**
     * Appends for paging. A null list adds nothing but still triggers a refresh.
     */
    public void addData(ArrayList<UserTask> userTasks) {
        if (userTasks != null) {
            for (UserTask task : userTasks) {
                showTasks.add(task);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same steps as setData: clear, copy, refresh.
     */
    public void setDataByUserTasks(ArrayList<UserTask> userTasks) {
        showTasks.clear();
        showTasks.addAll(userTasks);
        refreshAdapter();
    }

    public ArrayList<UserTask> getAllTasks() {
        return showTasks;
    }

    /**
     * Matches on the nested task id and replaces only the first hit. Unread logs are reset to 0,
     * so the badge disappears for that row. If no id matches, the list is left alone but still
     * refreshed.
     */
    public void updateOneTask(GeneralTask task) {
        if (task != null) {
            for (UserTask t : showTasks) {
                if (t.task.id.equals(task.id)) {
                    t.task = task;
                    t.unreadLogCount = 0;
                    break;
                }
            }
            refreshAdapter();
        }
    }

    /**
     * Matches on UserTask.taskId rather than on task.id as updateOneTask does. Returns -1 when the
     * id is absent or the list is empty.
     */
    public int getPosition(Guid id) {
        if (showTasks != null) {
            for (int i = 0; i < showTasks.size(); i++) {
                if (showTasks.get(i).taskId.equals(id))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Does not notify the list, so the rows on screen stay until refreshAdapter or another data
     * call runs.
     */
    public void clearData() {
        if (showTasks != null) {
            showTasks.clear();
        }
    }

    @Override
    public int getCount() {
        return showTasks.size();
    }

    @Override

    public UserTask getItem(int position) {
        // Returns null only for an empty list. On a non-empty list, an out-of-range position still
        // throws from ArrayList.get.
        return showTasks.isEmpty() ? null : showTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData or addData.
        return position;
    }

    private Guid currentUserId;

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id from the item layout, whatever the position.
        return R.id.task_swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Builds a fresh row with no data bound. The holder saved with setTag below is what
        // fillValues reads back, so every view field it uses must be looked up here.
        View convertView = LayoutInflater.from(_activity).inflate(R.layout.task_fragment_task_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.item = convertView.findViewById(R.id.item_linear);
        holder.subject = (TextView) convertView.findViewById(R.id.task_subject);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.nextUserName = (TextView) convertView.findViewById(R.id.next_user_name);
        holder.nextUserRole = (ImageView) convertView.findViewById(R.id.next_user_role);
        holder.unreadTaskCount = (TextView) convertView.findViewById(R.id.unread_task_count);
        holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
        holder.differenceBetweenNowAndDueDate = (TextView) convertView.findViewById(R.id.difference_between_now_and_due_date);
        holder.favoriteMarkIv = convertView.findViewById(R.id.iv_favorite_mark);
        holder.externalUserTag = (TextView) convertView.findViewById(R.id.tv_tag_external_user);
        holder.tagNameTv = (TextView) convertView.findViewById(R.id.tv_tag_name);
        holder.addFavoriteMarkBtn = (ImageView) convertView.findViewById(R.id.add_favorite_mark);
        holder.addTag = (Button) convertView.findViewById(R.id.add_tag);
        holder.transferBtn = (Button) convertView.findViewById(R.id.btn_transfer);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        // Relies on the tag set in generateView, and convertView itself is the SwipeLayout that
        // the click handlers cast and close.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final UserTask userTask = showTasks.get(position);
        Guid ownerUserId = userTask.task.getOwnerUserId();
        final Guid assigneeId = userTask.task.getAssigneeUserId();

        // Fixed at false, so the external-user label is hidden and, in the two-tag case further
        // down, the tag initial is always shown.
        boolean externalUser = false;

        if (externalUser) {
            holder.externalUserTag.setVisibility(View.VISIBLE);
        } else {
            holder.externalUserTag.setVisibility(View.GONE);
        }

        holder.subject.setText(userTask.task.subject);

        // Closed tasks compare completion against due date. Cancelled ones show no countdown, and
        // any other status counts down from now to the due date. Red marks text that begins with
        // the delayed prefix, blue anything else.
        if (userTask.task.status == GeneralTaskStatus.CLOSED) {
            String differentDateText = CompletedListAdapter.getDifferenceDateString(userTask.task.completedDate, userTask.task.dueDate);
            if (differentDateText.startsWith(_activity.getResources().getString(R.string.time_delayed)))
                holder.differenceBetweenNowAndDueDate.setTextColor(Color.rgb(255, 0, 0));
            else
                holder.differenceBetweenNowAndDueDate.setTextColor(Color.rgb(31, 164, 255));

            holder.differenceBetweenNowAndDueDate.setText(differentDateText);
        } else if (userTask.task.status == GeneralTaskStatus.CANCELLED) {
            holder.differenceBetweenNowAndDueDate.setText("");
        } else {
            String differentDateText = getDifferenceDateString(userTask.task.dueDate);
            if (differentDateText.startsWith(_activity.getResources().getString(R.string.time_delayed)))
                holder.differenceBetweenNowAndDueDate.setTextColor(Color.rgb(255, 0, 0));
            else
                holder.differenceBetweenNowAndDueDate.setTextColor(Color.rgb(31, 164, 255));

            holder.differenceBetweenNowAndDueDate.setText(differentDateText);
        }

        Guid nextUserId = Guid.empty;
        // Labels are cleared and made visible on every bind because recycled rows may still carry
        // the previous task's names.
        holder.nextUserName.setVisibility(View.VISIBLE);
        holder.nextUserRole.setVisibility(View.VISIBLE);
        holder.userName.setText("");
        holder.nextUserName.setText("");
        // Marks the row with the task it now shows. Each directory callback compares this tag
        // before writing, so an answer that arrives after the row was recycled for another task is
        // dropped.
        holder.userName.setTag(userTask);


        // As assignee, the second label is always "myself" and only the owner is looked up. As
        // owner it is the reverse. Any other role, including null, resolves both.
        if (TaskParticipantRole.ASSIGNEE == _role) {
            holder.nextUserName.setText(R.string.task_myself);
            if (!Guid.isNullOrEmpty(ownerUserId)) {
                if (ownerUserId.equals(DirectoryConfiguration.getUserId(_activity))) {
                    holder.userName.setText(R.string.task_myself);
                } else {
                    // The lookup result may come from cache or network, as flagged by fromCache,
                    // and both cases are handled the same.
                    CollaborationHeart.getDirectoryRepository().getUser(ownerUserId, new DirectoryRepository.OnUserData() {
                        @Override
                        public void onSuccess(DirectoryUser user, boolean fromCache) {
                            if (holder.userName.getTag() != userTask) return;
                            // The name is filled in whenever the directory answers, possibly
                            // later. On failure the label stays blank.
                            holder.userName.setText(user.name);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }

        } else if (TaskParticipantRole.OWNER == _role) {
            // The assignee's name goes in the second label. An empty assignee id leaves that label
            // blank.
            holder.userName.setText(R.string.task_myself);
            nextUserId = assigneeId;
            if (!Guid.isNullOrEmpty(nextUserId)) {
                if (nextUserId.equals(DirectoryConfiguration.getUserId(_activity))) {
                    holder.nextUserName.setText(R.string.task_myself);
                } else {
                    CollaborationHeart.getDirectoryRepository().getUser(nextUserId, new DirectoryRepository.OnUserData() {
                        @Override
                        public void onSuccess(DirectoryUser user, boolean fromCache) {
                            // The assignee callback also checks the userName tag, since only that
                            // view carries the task marker.
                            if (holder.userName.getTag() != userTask) return;
                            holder.nextUserName.setText(user.name);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        } else {
            // Owner and assignee are resolved independently, so either label can stay blank if its
            // id is empty or its lookup fails.
            if (!Guid.isNullOrEmpty(ownerUserId)) {
                if (ownerUserId.equals(DirectoryConfiguration.getUserId(_activity))) {
                    holder.userName.setText(R.string.task_myself);
                } else {
                    CollaborationHeart.getDirectoryRepository().getUser(ownerUserId, new DirectoryRepository.OnUserData() {
                        @Override
                        public void onSuccess(DirectoryUser user, boolean fromCache) {
                            if (holder.userName.getTag() != userTask) return;
                            holder.userName.setText(user.name);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
            if (!Guid.isNullOrEmpty(assigneeId)) {
                if (assigneeId.equals(DirectoryConfiguration.getUserId(_activity))) {
                    holder.nextUserName.setText(R.string.task_myself);
                } else {
                    CollaborationHeart.getDirectoryRepository().getUser(assigneeId, new DirectoryRepository.OnUserData() {
                        @Override
                        public void onSuccess(DirectoryUser user, boolean fromCache) {
                            if (holder.userName.getTag() != userTask) return;
                            holder.nextUserName.setText(user.name);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        }
        // Counts above 99 are capped, so 150 shows "99+". INVISIBLE rather than GONE keeps the
        // badge's space so row layout does not shift.
        if (userTask.unreadLogCount > 0) {
            holder.unreadTaskCount.setText(userTask.unreadLogCount <= 99 ? String.valueOf(userTask.unreadLogCount) : "99+");
            holder.unreadTaskCount.setVisibility(View.VISIBLE);
        } else {
            holder.unreadTaskCount.setVisibility(View.INVISIBLE);
        }
        // Status values are compared by their numeric code. An unknown code clears the icon.
        if (userTask.task.status != null) {
            int taskStatus = userTask.task.status.vaule();
            if (taskStatus == GeneralTaskStatus.CREATED.vaule()) {
                holder.statusIcon.setImageResource(R.drawable.task_status_accepted);
            } else if (taskStatus == GeneralTaskStatus.ONGOING.vaule()) {
                holder.statusIcon.setImageResource(R.drawable.task_status_started);
            } else if (taskStatus == GeneralTaskStatus.COMPLETED.vaule()) {
                holder.statusIcon.setImageResource(R.drawable.task_status_completed);
            } else if (taskStatus == GeneralTaskStatus.CLOSED.vaule()) {
                holder.statusIcon.setImageResource(R.drawable.task_status_closed);
            } else if (taskStatus == GeneralTaskStatus.CANCELLED.vaule()) {
                holder.statusIcon.setImageResource(R.drawable.task_status_cancelled);
            } else {
                holder.statusIcon.setImageDrawable(null);
            }
        }

        // Notes hold tags as "|first|second|". The star string, when present, is always the first
        // entry. Example: "|<star>|Work|" is stripped to "<star>|Work" and split into two entries,
        // which shows the star mark and the tag initial "W".
        String notes = userTask.notes;
        boolean isStarTagVisible = false;
        if (TextUtils.isEmpty(notes)) {
            isStarTagVisible = false;
            holder.tagNameTv.setVisibility(View.GONE);
            holder.favoriteMarkIv.setVisibility(View.GONE);
        } else {
            // Anything not both starting and ending with a pipe, or shorter than two characters,
            // is treated as having no tags.
            if (!(notes.length() < 2 || !notes.startsWith("|") || !notes.endsWith("|"))) {
                notes = notes.substring(1, notes.length() - 1);
                // String.split drops trailing empty pieces, so "||" yields a single empty entry.
                // That case reaches the one-entry branch and shows an empty tag label.
                String[] noteArray = notes.split("\\|");

                if (noteArray.length >= 1) {
                    // With one entry, either the star or a tag is shown, never both. A tag is
                    // shown as its first character only.
                    if (noteArray.length == 1) {
                        if (_activity.getString(R.string.task_star).equals(noteArray[0])) {
                            isStarTagVisible = true;
                            holder.favoriteMarkIv.setVisibility(View.VISIBLE);
                            holder.tagNameTv.setVisibility(View.GONE);
                        } else {
                            isStarTagVisible = false;
                            holder.favoriteMarkIv.setVisibility(View.GONE);
                            holder.tagNameTv.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(noteArray[0])) {
                                holder.tagNameTv.setText("");
                            } else {
                                holder.tagNameTv.setText(String.valueOf(noteArray[0].charAt(0)));
                            }
                        }
                    } else {
                        // With two or more entries, only the first two are read. The star plus the
                        // next entry's initial is shown, or, without a star, just the first
                        // entry's initial.
                        if (_activity.getString(R.string.task_star).equals(noteArray[0])) {
                            isStarTagVisible = true;
                            holder.favoriteMarkIv.setVisibility(View.VISIBLE);
                            if (externalUser) {
                                holder.tagNameTv.setVisibility(View.GONE);
                            } else {
                                holder.tagNameTv.setVisibility(View.VISIBLE);
                                if (TextUtils.isEmpty(noteArray[1])) {
                                    holder.tagNameTv.setText("");
                                } else {
                                    holder.tagNameTv.setText(String.valueOf(noteArray[1].charAt(0)));
                                }
                            }
                        } else {
                            isStarTagVisible = false;
                            holder.favoriteMarkIv.setVisibility(View.GONE);
                            holder.tagNameTv.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(noteArray[0])) {
                                holder.tagNameTv.setText("");
                            } else {
                                holder.tagNameTv.setText(String.valueOf(noteArray[0].charAt(0)));
                            }
                        }
                    }
                } else {
                    isStarTagVisible = false;
                    holder.tagNameTv.setVisibility(View.GONE);
                    holder.favoriteMarkIv.setVisibility(View.GONE);
                }
            } else {
                isStarTagVisible = false;
                holder.tagNameTv.setVisibility(View.GONE);
                holder.favoriteMarkIv.setVisibility(View.GONE);
            }
        }

        // The star state is captured at bind time, so a tap toggles against what the row
        // displayed, not against notes changed since.
        final boolean finalIsStarTagVisible = isStarTagVisible;
        holder.addFavoriteMarkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // Each swipe action closes the row before acting, so the buttons are hidden
                    // again after a tap.
                    SwipeLayout sl = (SwipeLayout) convertView;
                    sl.close();
                    if (finalIsStarTagVisible) {
                        String str = userTask.notes;
                        // A split without stripping keeps the leading empty piece, so
                        // "|<star>|Work|" gives ["", "<star>", "Work"]. Blanking index 1 drops the
                        // star, and the rebuild gives "|Work|". For "|<star>|" only "|" is left,
                        // which is turned into "".
                        String[] nArr = str.split("\\|");
                        nArr[1] = "";

                        StringBuilder sb = new StringBuilder();
                        sb.append("|");
                        for (int i = 0; i < nArr.length; i++) {
                            if (!TextUtils.isEmpty(nArr[i])) {
                                sb.append(nArr[i]);
                                sb.append("|");
                            }
                        }
                        String s = "".equals(sb.toString()) || "|".equals(sb.toString()) ? "" : sb.toString();

                        updateFavorite(userTask, s);
                    } else {
                        // Adding the star puts it first, as the parser expects. "|Work|" becomes
                        // "|<star>|Work|", and empty notes become "|<star>|".
                        String s = userTask.notes;
                        if (TextUtils.isEmpty(s)) {
                            s = "|" + _activity.getString(R.string.task_star) + "|";
                        } else {
                            s = "|" + _activity.getString(R.string.task_star) + s;
                        }
                        updateFavorite(userTask, s);
                    }
                }

            }
        });

        holder.addTag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    SwipeLayout sl = (SwipeLayout) convertView;
                    sl.close();

                    Intent intent = new Intent(_activity, SelectTagGridActivity.class);
                    // Passes the task itself, so UserTask must be an extra type Intent accepts.
                    // The tag screen is started without a request code, so its result does not
                    // come back here.
                    intent.putExtra("UserTask", userTask);
                    _activity.startActivity(intent);
                }

            }
        });

        // Transfer is offered only to the task's owner, and only while the task is neither closed
        // nor cancelled.
        if (userTask.task.isOwner(DirectoryConfiguration.getUserId(_activity))
                && userTask.task.status != GeneralTaskStatus.CLOSED
                && userTask.task.status != GeneralTaskStatus.CANCELLED) {
            holder.transferBtn.setVisibility(View.VISIBLE);
        } else {
            holder.transferBtn.setVisibility(View.GONE);
        }

        // The listener is read on click, not at bind time, so a listener set later still receives
        // taps on rows already shown.
        holder.transferBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    SwipeLayout sl = (SwipeLayout) convertView;
                    sl.close();
                    if (onTransferTaskClickedListener != null) {
                        onTransferTaskClickedListener.onTransferTaskClicked(position, userTask);
                    }
                }
            }
        });
        // Forces the row body to the full screen width, so it covers the row while the swipe
        // buttons stay hidden until the row is swiped.
        int width = DensityUtils.getScreenWidth(_activity);
        holder.item.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));


        holder.item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    SwipeLayout sl = (SwipeLayout) convertView;
                    // Lets a tap on the swiped-open row close it.
                    sl.setClickToClose(true);
                    // Reads the task again by position at tap time; this local shadows the one
                    // captured at bind time.
                    UserTask userTask = getItem(position);
                    Intent intent = new Intent(_activity,
                            TaskLogActivity.class);
                    intent.putExtra("generalTask", userTask.task);
                    // In "Moss" mode the activity also forwards a file for this task id before the
                    // log screen starts.
                    if (_flag.equals("Moss")) {
                        intent.putExtra("Moss", true);
                        ((ShareSearchActivity) _activity).forwadFile(userTask.task.id);
                    }

                    // Request code 500 goes to the fragment when one is set, so only that
                    // fragment's onActivityResult sees it.
                    if (_parentFragment != null)
                        _parentFragment.startActivityForResult(intent, 500);
                    else
                        _activity.startActivityForResult(intent, 500);
                }
            }
        });
    }

    /**
     * Sends the whole new notes string to the server. The local copy is changed only after the
     * server answers with code 0, so a failed request leaves the row as it was.
     */
    private void updateFavorite(final UserTask userTask, final String notes) {
        // The loading overlay is dismissed in both success and failure callbacks.
        LoadingView.show(_activity, _activity);
        UpdateTaskNotes item = new UpdateTaskNotes(
                DirectoryConfiguration.getUserId(_activity), userTask.task.id, notes);
        TaskForceApplication.getTaskForceEngine().invokeAsync(item, 3, true,
                new HttpEngineHandleStatusCallBack(_activity, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {

                    @Override
                    public void handleStatusSuccess(
                            HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        UpdateTaskNotes.Result result = ((UpdateTaskNotes) item)
                                .getOutput();
                        // Code 0 commits the notes, refreshes the rows and posts notification 8230
                        // with the task for other listeners. Any other code only shows the failure
                        // toast.
                        switch (result.code) {
                            case 0:
                                if (userTask != null) {
                                    userTask.notes = notes;
                                }
                                notifyDataSetChanged();
                                NotificationCenter.getInstance().postNottification(8230, userTask);
                                Toast.makeText(_activity, R.string.select_tag_update_succeed, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(_activity, R.string.select_tag_update_failed, Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void handleStatusFailure(
                            HttpInvokeItem item, boolean isCache) {
                        // Only removes the loading overlay here; a failure message, if any, is
                        // left to the base callback.
                        LoadingView.dismiss();
                    }

                });
    }


    /**
     * Builds the countdown text: a remaining or delayed prefix, then one amount in days, hours or
     * minutes. Minutes are found by integer division, which truncates toward zero, so a due date
     * less than a minute ahead gives 0 and falls into the delayed branch.
     */
    public String getDifferenceDateString(Date date) {
        String returnString = "";
        boolean isDelay = true;
        int differentMinutes = (int) ((date.getTime() - System.currentTimeMillis()) / 1000 / 60);
        // Remaining time is rounded up by one unit and delayed time is not. 90 minutes ahead
        // becomes 1 hour plus 1, so "2" hours. 90 minutes late stays "1" hour. 3000 minutes ahead
        // is 50 hours, 2 days plus 1, so "3" days.
        if (differentMinutes > 0) {
            returnString += _activity.getResources().getString(R.string.time_insufficient);
            isDelay = false;
        } else {
            differentMinutes = Math.abs(differentMinutes);
            returnString += _activity.getResources().getString(R.string.time_delayed);
        }
        if (differentMinutes >= 60) {
            int differenceHours = differentMinutes / 60;
            if (differenceHours >= 24) {
                int differenceDays = differenceHours / 24;

                if (!isDelay)
                    differenceDays++;
                returnString += String.valueOf(differenceDays) + _activity.getResources().getString(R.string.time_day);
            } else {
                if (!isDelay)
                    differenceHours++;
                returnString += String.valueOf(differenceHours) + _activity.getResources().getString(R.string.time_hour);
            }
        } else if (differentMinutes < 1) {
            // Late by under a minute shows only the delayed prefix with no number.
            if (isDelay) {
                returnString = _activity.getResources().getString(R.string.time_delayed);//超时1分钟以内
            } else {
                differentMinutes = 1;
                returnString += String.valueOf(differentMinutes) + _activity.getResources().getString(R.string.time_minit);
            }
        } else {
            if (!isDelay)
                differentMinutes++;
            returnString += String.valueOf(differentMinutes) + _activity.getResources().getString(R.string.time_minit);
        }
        return returnString;
    }

    /**
     * Only stored here. Star and tag taps are handled directly in fillValues.
     */
    public void setOnSwipeLayoutListener(
            OnSwipeLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * May be null, and the transfer button then does nothing beyond closing the row.
     */
    public void setOnTransferTaskClickedListener(OnTransferTaskClickedListener listener) {
        this.onTransferTaskClickedListener = listener;
    }

    /**
     * Callbacks for the star and tag actions, each given the row position and its task.
     */
    public interface OnSwipeLayoutListener {
        public void onAddFavoriteMarkClicked(int position, UserTask userTask);

        public void onAddTagClicked(int position, UserTask userTask);
    }

    /**
     * Receives the bind-time position and task when a shown transfer button is tapped.
     */
    public interface OnTransferTaskClickedListener {
        public void onTransferTaskClicked(int position, UserTask userTask);
    }

}
