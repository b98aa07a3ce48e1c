/*
 * Runs the module's main screen: a pull-to-refresh list of the user's active tasks, a child
 * FavoriteTasksFragment that a tab shows in place of the list, and a filter panel toggled from the
 * title bar. Every load lands in userTasks, and showTasks rebuilds both the chip grids and the
 * visible list from it. Selections therefore carry across reloads unless no loaded task still has
 * them. Notes changes arrive through notification 8230, and a transfer goes through the friend
 * picker's result; each ends in showTasks or a fresh first-page load.
 */
package mimeno.taskforce.ui;

import android.app.Activity;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.common.ModuleMainFragmentTitleParams;
import mimeno.taskforce.ui.adapter.GvTaskFilterAssignAdapter;
import mimeno.taskforce.ui.adapter.GvTaskFilterOwnerAdapter;
import mimeno.taskforce.ui.adapter.GvTaskFilterTagsAdapter;
import mimeno.taskforce.ui.adapter.TaskAdapter;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.PickFriendsActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.andbase.PickFriendsType;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.TaskFilterTag;
import com.garmedor.taskforce.entity.TaskFilterUser;
import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;
import com.garmedor.taskforce.httpinvokeitems.UpdateTaskAssignee;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The TaskForce module's main screen: the user's open tasks (pull down reloads, pull up loads the
 * next page), the favourite tasks, and the way to the completed ones; an owner hands a task over
 * to a colleague picked in PickFriendsActivity. The filter panel (the title
 * bar's right button) offers the owners, assignees and tags of the loaded tasks as chips; the list
 * shows the tasks that match every kind of chip that has one selected.
 */
public class TaskForceFragment extends BOFragment {
    /**
     * Tasks per request; a pull-up asks for the next 20 after those already loaded.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * onActivityResult tells the two kinds of reply apart by these codes.
     */
    private static final int REQUEST_CODE_TASK_LOG = 500;
    private static final int REQUEST_CODE_TRANSFER = 501;

    private Activity _hostActivity;
    private PullToRefreshListView listView;
    private View favoriteContainer;
    private TaskAdapter adapter;
    /** Every task loaded so far. */
    private ArrayList<UserTask> userTasks = new ArrayList<UserTask>();
    private View filterPanel;
    private GvTaskFilterOwnerAdapter ownerAdapter;
    private GvTaskFilterAssignAdapter assignAdapter;
    private GvTaskFilterTagsAdapter tagsAdapter;
    /**
     * The ids and names of the selected chips; they outlive reloads and decide what showTasks lets
     * through.
     */
    private final ArrayList<Guid> selectedOwners = new ArrayList<Guid>();
    private final ArrayList<Guid> selectedAssignees = new ArrayList<Guid>();
    private final ArrayList<String> selectedTags = new ArrayList<String>();
    /** The task being handed over to the user the picker answers with. */
    private UserTask transferringTask;
    /** Whether each chip grid shows all its chips or only the first ones. */
    private boolean ownersExpanded, assigneesExpanded, tagsExpanded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _hostActivity = activity;
        // TaskAdapter and SelectTagGridActivity post 8230 with a task whose notes changed.
        NotificationCenter.getInstance().addObserver(8230, observerNotesChanged);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NotificationCenter.getInstance().removeObserver(8230, observerNotesChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task_force, container, false);
        // Runs before initFilterPanel, so the filter button can be tapped while filterPanel is
        // still null; its click handler checks for that.
        initActionBarView();
        listView = (PullToRefreshListView) rootView.findViewById(R.id.task_list);
        favoriteContainer = rootView.findViewById(R.id.favorite_container);
        adapter = new TaskAdapter(inflater, _hostActivity, "");
        adapter.setParentFragment(this);
        adapter.setOnTransferTaskClickedListener(new TaskAdapter.OnTransferTaskClickedListener() {
            @Override
            public void onTransferTaskClicked(int position, UserTask userTask) {
                // Kept until the picker answers, because the result carries only the chosen user.
                transferringTask = userTask;
                ArrayList<Guid> withoutUsers = new ArrayList<Guid>();
                // The current assignee is left out of the picker, and only one colleague can be
                // chosen.
                withoutUsers.add(userTask.task.getAssigneeUserId());
                Intent intent = new Intent(_hostActivity, PickFriendsActivity.class);
                intent.putExtra("PickType", PickFriendsType.toInt(PickFriendsType.iTask));
                intent.putExtra("isSingleSelected", true);
                intent.putExtra("withoutUsers", withoutUsers);
                startActivityForResult(intent, REQUEST_CODE_TRANSFER);
            }
        });
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTasks(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTasks(true);
            }
        });
        // After the view is recreated the child fragment manager can still hold the favourites
        // fragment, so a new one is added only when none is there.
        if (getChildFragmentManager().findFragmentById(R.id.favorite_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.favorite_container, new FavoriteTasksFragment()).commit();
        }
        rootView.findViewById(R.id.tab_tasks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both panes stay alive and the tabs only swap which one is visible, so each keeps
                // its rows.
                listView.setVisibility(View.VISIBLE);
                favoriteContainer.setVisibility(View.GONE);
            }
        });
        rootView.findViewById(R.id.tab_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                favoriteContainer.setVisibility(View.VISIBLE);
            }
        });
        rootView.findViewById(R.id.tab_completed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completed tasks open as a separate screen, not as a third pane.
                startActivity(new Intent(_hostActivity, CompletedTaskListActivity.class));
            }
        });
        initFilterPanel(rootView);
        // The first page loads as soon as the view exists.
        loadTasks(false);
        return rootView;
    }

    private void initFilterPanel(View rootView) {
        filterPanel = rootView.findViewById(R.id.filter_panel);
        ownerAdapter = new GvTaskFilterOwnerAdapter(_hostActivity);
        assignAdapter = new GvTaskFilterAssignAdapter(_hostActivity);
        tagsAdapter = new GvTaskFilterTagsAdapter(_hostActivity);
        GridView ownerGrid = (GridView) rootView.findViewById(R.id.gv_owner);
        GridView assignGrid = (GridView) rootView.findViewById(R.id.gv_assign);
        GridView tagsGrid = (GridView) rootView.findViewById(R.id.gv_tags);
        ownerGrid.setAdapter(ownerAdapter);
        assignGrid.setAdapter(assignAdapter);
        tagsGrid.setAdapter(tagsAdapter);
        ownerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Owner and assignee chips share toggle; tag chips are toggled inline because they
                // hold names, not user ids.
                toggle((TaskFilterUser) ownerAdapter.getItem(position), selectedOwners);
            }
        });
        assignGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle((TaskFilterUser) assignAdapter.getItem(position), selectedAssignees);
            }
        });
        tagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskFilterTag tag = (TaskFilterTag) tagsAdapter.getItem(position);
                tag.isSelected = !tag.isSelected;
                if (tag.isSelected) {
                    selectedTags.add(tag.name);
                } else {
                    selectedTags.remove(tag.name);
                }
                showTasks();
            }
        });
        rootView.findViewById(R.id.filter_owner_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is remembered so that showTasks can retract the grid again after it
                // sets new chips.
                ownersExpanded = !ownersExpanded;
                if (ownersExpanded) {
                    ownerAdapter.didExpand();
                } else {
                    ownerAdapter.didRetract();
                }
            }
        });
        rootView.findViewById(R.id.filter_assign_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assigneesExpanded = !assigneesExpanded;
                if (assigneesExpanded) {
                    assignAdapter.didExpand();
                } else {
                    assignAdapter.didRetract();
                }
            }
        });
        rootView.findViewById(R.id.filter_tags_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagsExpanded = !tagsExpanded;
                if (tagsExpanded) {
                    tagsAdapter.didExpand();
                } else {
                    tagsAdapter.didRetract();
                }
            }
        });
        rootView.findViewById(R.id.filter_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the chips' flags and all three selections, then shows every loaded task
                // again.
                ownerAdapter.selectedClear();
                assignAdapter.selectedClear();
                tagsAdapter.selectedClear();
                selectedOwners.clear();
                selectedAssignees.clear();
                selectedTags.clear();
                showTasks();
            }
        });
    }

    private void toggle(TaskFilterUser user, ArrayList<Guid> selected) {
        // The chip's flag and the id list change together; remove gets the Guid as an object, so
        // it deletes that id rather than an index.
        user.isSelected = !user.isSelected;
        if (user.isSelected) {
            selected.add(user.userId);
        } else {
            selected.remove(user.userId);
        }
        showTasks();
    }

    @Override
    public void initActionBarView() {
        // Only a BaseActivity host has the title bar this fills; any other host is left as it is.
        if (!(_hostActivity instanceof BaseActivity)) {
            return;
        }
        AbTitleBar titleBar = ((BaseActivity) _hostActivity).getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        titleBar.clearTitleView();
        titleBar.clearRightView();
        ImageView filterView = new ImageView(_hostActivity);
        filterView.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPanel != null) {
                    // Each tap flips the filter panel between shown and gone.
                    filterPanel.setVisibility(filterPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
        titleBar.addRightView(filterView);
        // A missing resource is logged and leaves the title bar partly set, with the filter button
        // already added.
        try {
            ModuleMainFragmentTitleParams params = TaskForceApplication.getApplicationInstance(_hostActivity);
            titleBar.setTitleText(params.title);
            titleBar.setBackgroundDrawable(getResources().getDrawable(params.actionBarBackgroundResourceId));
            titleBar.setLogo(params.actionBarResourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshFragmentData() {
        // The host's refresh reloads the first page and drops the pages loaded after it.
        loadTasks(false);
    }

    /** The first page again, or the page after the tasks loaded so far. */
    private void loadTasks(final boolean more) {
        // A pull-up's offset is the number of tasks loaded so far, e.g. 40 loaded asks for tasks
        // 40 to 59; any other load starts at 0.
        GetUserTasks item = new GetUserTasks(TaskForceApplication.getUserId(_hostActivity), GetUserTasks.STATUS_ACTIVE,
                null, more ? userTasks.size() : 0, PAGE_SIZE);
        TaskForceApplication.getTaskForceEngine().invokeAsync(item, 3, false,
                new HttpEngineHandleStatusCallBack(_hostActivity, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // A null adapter means the view was destroyed, so the reply is dropped.
                        if (adapter == null) {
                            return;
                        }
                        listView.onRefreshComplete();
                        // A full load replaces the list; a pull-up appends its page to it.
                        if (!more) {
                            userTasks.clear();
                        }
                        userTasks.addAll(((GetUserTasks) item).getOutput());
                        showTasks();
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                });
    }

    /** Offers the chips of the loaded tasks and shows the tasks the selected chips let through. */
    private void showTasks() {
        // One pass over userTasks builds the distinct owner, assignee and tag chips in first-seen
        // order and, at the same time, picks the tasks to show.
        ArrayList<TaskFilterUser> owners = new ArrayList<TaskFilterUser>();
        ArrayList<TaskFilterUser> assignees = new ArrayList<TaskFilterUser>();
        ArrayList<TaskFilterTag> tags = new ArrayList<TaskFilterTag>();
        ArrayList<Guid> ownerIds = new ArrayList<Guid>();
        ArrayList<Guid> assigneeIds = new ArrayList<Guid>();
        ArrayList<String> tagNames = new ArrayList<String>();
        ArrayList<UserTask> shownTasks = new ArrayList<UserTask>();
        for (UserTask userTask : userTasks) {
            Guid ownerId = userTask.task.getOwnerUserId();
            Guid assigneeId = userTask.task.getAssigneeUserId();
            // Ids already seen are skipped, so a user who owns ten tasks gives one chip; a null
            // owner gives no chip.
            if (ownerId != null && !ownerIds.contains(ownerId)) {
                ownerIds.add(ownerId);
                TaskFilterUser owner = new TaskFilterUser(ownerId);
                // New chip objects are made on every pass, so each one's flag is restored from the
                // selection lists.
                owner.isSelected = selectedOwners.contains(ownerId);
                owners.add(owner);
            }
            if (assigneeId != null && !assigneeIds.contains(assigneeId)) {
                assigneeIds.add(assigneeId);
                TaskFilterUser assignee = new TaskFilterUser(assigneeId);
                assignee.isSelected = selectedAssignees.contains(assigneeId);
                assignees.add(assignee);
            }
            boolean hasSelectedTag = false;
            // hasSelectedTag ends up true when any of the task's tags is selected.
            for (String name : userTask.getNoteNames()) {
                hasSelectedTag |= selectedTags.contains(name);
                if (!tagNames.contains(name)) {
                    tagNames.add(name);
                    TaskFilterTag tag = new TaskFilterTag(name);
                    tag.isSelected = selectedTags.contains(name);
                    tags.add(tag);
                }
            }
            // Kinds combine with AND, choices within a kind with OR, and a kind with nothing
            // selected lets everything through; e.g. with owner A and tags x and y selected, A's
            // task tagged y shows, while A's untagged task and B's task tagged x do not.
            if ((selectedOwners.isEmpty() || selectedOwners.contains(ownerId))
                    && (selectedAssignees.isEmpty() || selectedAssignees.contains(assigneeId))
                    && (selectedTags.isEmpty() || hasSelectedTag)) {
                shownTasks.add(userTask);
            }
        }
        // Selections that no loaded task has are dropped, and if any were, the pass runs again
        // with the pruned sets; that second pass finds nothing to prune because the chips are the
        // same. E.g. with owner C selected and no loaded task owned by C, C is dropped and, if
        // nothing else is selected, every task shows.
        boolean pruned = selectedOwners.retainAll(ownerIds);
        pruned |= selectedAssignees.retainAll(assigneeIds);
        pruned |= selectedTags.retainAll(tagNames);
        if (pruned) {
            showTasks();
            return;
        }
        ownerAdapter.setData(owners);
        assignAdapter.setData(assignees);
        tagsAdapter.setData(tags);
        // A grid the user has not expanded is retracted again after its new chips are set.
        if (!ownersExpanded) {
            ownerAdapter.didRetract();
        }
        if (!assigneesExpanded) {
            assignAdapter.didRetract();
        }
        if (!tagsExpanded) {
            tagsAdapter.didRetract();
        }
        // Only the filtered tasks reach the list; userTasks keeps them all for the next filter.
        adapter.setData(shownTasks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The task log answers with the task as it left it.
        if (requestCode == REQUEST_CODE_TASK_LOG && data != null && adapter != null) {
            // The task comes back in the "generalTask" extra; a reply without data changes
            // nothing.
            adapter.updateOneTask((GeneralTask) data.getSerializableExtra("generalTask"));
        } else if (requestCode == REQUEST_CODE_TRANSFER && resultCode == Activity.RESULT_OK && data != null) {
            // Only a confirmed pick that carries data hands transferringTask over to the user id
            // from the "user" extra.
            transferTask(transferringTask, ((DirectoryUser) data.getSerializableExtra("user")).id);
        }
    }

    private void transferTask(UserTask userTask, Guid assigneeUserId) {
        // The loading view stays up until the reply and is dismissed on either outcome.
        LoadingView.show(_hostActivity, _hostActivity);
        TaskForceApplication.getTaskForceEngine().invokeAsync(new UpdateTaskAssignee(userTask.taskId, assigneeUserId), 3, false,
                new HttpEngineHandleStatusCallBack(_hostActivity, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        // Code 0 counts as success and reloads the first page so the new assignee
                        // shows; any other code only shows a toast.
                        if (((UpdateTaskAssignee) item).getOutput().code == 0) {
                            loadTasks(false);
                        } else {
                            Toast.makeText(_hostActivity, R.string.task_transfer_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // The null adapter tells the reply callbacks and the notes observer that the view is gone.
        adapter = null;
        super.onDestroyView();
    }

    private Observer observerNotesChanged = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Each loaded task with the same task id takes the new notes, so the tag chips and the
            // tag filter see them on the next showTasks.
            UserTask changed = (UserTask) data;
            for (UserTask userTask : userTasks) {
                if (userTask.taskId.equals(changed.taskId)) {
                    userTask.notes = changed.notes;
                }
            }
            // Without a view the notes are still copied, but nothing is redrawn.
            if (adapter != null) {
                showTasks();
            }
        }
    };
}
