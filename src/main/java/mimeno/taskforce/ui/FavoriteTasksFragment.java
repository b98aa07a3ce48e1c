/*
 * Shows the tasks of one folder of the user in a pull-to-refresh list: pulling down loads the
 * first page and pulling up loads the next. Creating the view asks the service for the user's
 * folders. The first folder returned becomes the shared static folderId, and its first page of
 * tasks is loaded. Each later load pages through that folder by the number of rows already in the
 * adapter; if folderId is still empty, it asks for the folders again instead. onDestroyView clears
 * the adapter so that replies arriving afterwards are dropped.
 */
package mimeno.taskforce.ui;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import mimeno.taskforce.ui.adapter.CompletedAdapter;

import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import com.garmedor.taskforce.httpinvokeitems.GetUserFolders;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The tasks in the user's favourites folder. folderId is that folder, the one the completed lists
 * add tasks to; it is known once this fragment has loaded the user's folders.
 */
public class FavoriteTasksFragment extends Fragment {
    /**
     * The number of tasks asked for per request; a pull-up asks for this many more after the rows
     * already shown.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Static, so it outlives this fragment and is shared with any other code that reads it; it
     * stays empty until a folder reply contains a folder.
     */
    public static Guid folderId;

    private Activity _hostActivity;
    private PullToRefreshListView listView;
    private CompletedAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the list, adapter and requests built in onCreateView, which runs after
        // onAttach.
        _hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new PullToRefreshListView(_hostActivity);
        adapter = new CompletedAdapter(_hostActivity, _hostActivity, 0);
        listView.setAdapter(adapter);
        // BOTH turns on the two pull directions that the listener below tells apart.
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
        loadFolders();
        return listView;
    }

    private void loadFolders() {
        GetUserFolders item = new GetUserFolders(TaskForceApplication.getUserId(_hostActivity));
        TaskForceApplication.getTaskForceEngine().invokeAsync(item, 3, false,
                new HttpEngineHandleStatusCallBack(_hostActivity, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // An empty folder list leaves folderId unset and loads nothing; the next
                        // pull-down asks for the folders again.
                        if (!((GetUserFolders) item).getOutput().isEmpty()) {
                            folderId = ((GetUserFolders) item).getOutput().get(0);
                            loadTasks(false);
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    private void loadTasks(final boolean more) {
        // Without a folder there is nothing to page through, so the folders are requested (which
        // loads the first page on success) and the pull indicator is released at once.
        if (Guid.isNullOrEmpty(folderId)) {
            loadFolders();
            listView.onRefreshComplete();
            return;
        }
        GetUserTasks item = new GetUserTasks(TaskForceApplication.getUserId(_hostActivity), "", folderId,
                more ? adapter.getCount() : 0, PAGE_SIZE);
        TaskForceApplication.getTaskForceEngine().invokeAsync(item, 3, false,
                new HttpEngineHandleStatusCallBack(_hostActivity, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // The adapter is null once the view is destroyed, so a late reply is
                        // ignored.
                        if (adapter == null) {
                            return;
                        }
                        listView.onRefreshComplete();
                        // A pull-up appends the page; any other load replaces the rows.
                        if (more) {
                            adapter.addData(((GetUserTasks) item).getOutput());
                        } else {
                            adapter.setData(((GetUserTasks) item).getOutput());
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }
}
