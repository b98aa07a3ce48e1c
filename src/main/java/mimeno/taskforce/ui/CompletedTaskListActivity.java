/*
 * Shows the user's completed tasks in two views fed by the same requests: a grouped expandable
 * list and a flat pull-to-refresh list. Only one view is visible at a time. loadTasks fetches a
 * page and either replaces both adapters' data or appends to both. Every group is expanded after
 * each load. A task returned from the log screen is updated in both adapters, keeping the two
 * views in agreement.
 */
package mimeno.taskforce.ui;

import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import mimeno.taskforce.ui.adapter.CompletedAdapter;
import mimeno.taskforce.ui.adapter.CompletedListAdapter;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * The user's closed and cancelled tasks, grouped by the week they were completed in or as one list
 * (the title bar's right text switches); the list loads older pages when pulled up.
 */
public class CompletedTaskListActivity extends BaseActivity {
    /**
     * Tasks asked for per request, whether a first page or a further page.
     */
    private static final int PAGE_SIZE = 20;

    private ExpandableListView groupListView;
    private PullToRefreshListView listView;
    private CompletedListAdapter groupAdapter;
    private CompletedAdapter adapter;
    private TextView switchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_completed_task_list);
        AbTitleBar titleBar = getTitleBar();
        titleBar.setTitleText(R.string.task_tab_completed);
        titleBar.setLogo(android.R.drawable.ic_media_previous);
        titleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The label names the view a tap will switch to, not the one on screen.
        switchView = new TextView(this);
        switchView.setText(R.string.completed_show_list);
        switchView.setPadding(0, 0, 20, 0);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows the flat list's current visibility. That list starts hidden,
                // so the first tap shows it and relabels the button for weeks. This listener reads
                // fields assigned further down, which is fine because it only runs on a click
                // after onCreate.
                boolean showList = listView.getVisibility() != View.VISIBLE;
                listView.setVisibility(showList ? View.VISIBLE : View.GONE);
                groupListView.setVisibility(showList ? View.GONE : View.VISIBLE);
                switchView.setText(showList ? R.string.completed_show_weeks : R.string.completed_show_list);
            }
        });
        // The right side is cleared first, so the switch is the only right view.
        titleBar.clearRightView();
        titleBar.addRightView(switchView);

        groupListView = (ExpandableListView) findViewById(R.id.completed_group_list);
        groupAdapter = new CompletedListAdapter(this, this, 0);
        groupListView.setAdapter(groupAdapter);
        listView = (PullToRefreshListView) findViewById(R.id.completed_list);
        listView.setVisibility(View.GONE);
        adapter = new CompletedAdapter(this, this, 0);
        listView.setAdapter(adapter);
        // Pulling down reloads from the first page; pulling up appends the next page.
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
        // The first page loads as soon as the screen opens.
        loadTasks(false);
    }

    private void loadTasks(final boolean more) {
        // When appending, the offset is the flat adapter's row count. For example, with 40 tasks
        // loaded, a pull up asks for 20 tasks starting at 40. The grouped adapter is not consulted
        // for the offset.
        GetUserTasks item = new GetUserTasks(TaskForceApplication.getUserId(this), GetUserTasks.STATUS_COMPLETED,
                null, more ? adapter.getCount() : 0, PAGE_SIZE);
        TaskForceApplication.getTaskForceEngine().invokeAsync(item, 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // Refresh completion is signalled on success and on failure alike, so the
                        // pull indicator always stops.
                        listView.onRefreshComplete();
                        ArrayList<UserTask> userTasks = ((GetUserTasks) item).getOutput();
                        if (more) {
                            adapter.addData(userTasks);
                            groupAdapter.addData(userTasks);
                        } else {
                            adapter.setData(userTasks);
                            // The grouped adapter is emptied before new data is set, so a reload
                            // replaces old weeks instead of merging into them.
                            groupAdapter.cleanAdapter();
                            groupAdapter.setData(userTasks);
                        }
                        // Every group is expanded after every load, including weeks that a later
                        // page has just added.
                        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                            groupListView.expandGroup(i);
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        listView.onRefreshComplete();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result data is required, and the returned task is applied to both adapters so the flat
        // and grouped views match.
        if (requestCode == CompletedAdapter.REQUEST_CODE_RETURN_FROM_LOG_ACTIVITY && data != null) {
            GeneralTask task = (GeneralTask) data.getSerializableExtra("generalTask");
            adapter.updateOneTask(task);
            groupAdapter.updateOneTask(task);
        }
    }
}
