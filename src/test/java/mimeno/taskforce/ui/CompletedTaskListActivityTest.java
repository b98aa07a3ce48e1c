/*
 * Robolectric tests for the completed-task screens of the task module. completedTasks opens the
 * module and switches to the completed tab, then checks the week-grouped view. In list view it
 * swipes a row open and taps it to make the task a favourite, then checks both the service and the
 * row. dateRules builds CompletedListAdapter and TaskAdapter directly on a bare activity. It
 * checks how completion dates fall into five week groups and the early, late and remaining texts
 * the adapters produce.
 */
package mimeno.taskforce.ui;

import static mimeno.taskforce.ui.TaskForceTesting.row;
import static mimeno.taskforce.ui.TaskForceTesting.serviceTask;
import static mimeno.taskforce.ui.TaskForceTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.GeneralTaskStatus;
import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mimeno.app.MainActivity;
import mimeno.taskforce.ui.adapter.CompletedListAdapter;
import mimeno.taskforce.ui.adapter.TaskAdapter;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CompletedTaskListActivityTest {
    private static final String TASK_ACCOUNTS = "Close the March accounts";

    /** The completed tasks by week and as a list; a tap on a swiped-open row makes it a favourite. */
    @Test
    public void completedTasks() {
        MainActivity main = TaskForceTesting.openTaskModule();
        // The favourites folder id must be loaded first, because the later assertion compares the
        // task's folder with it.
        TestSupport.waitFor(() -> FavoriteTasksFragment.folderId != null);
        tap(main.findViewById(R.id.tab_completed));
        Intent intent = shadowOf(main).getNextStartedActivity();
        CompletedTaskListActivity activity = Robolectric.buildActivity(CompletedTaskListActivity.class, intent).setup().get();
        final ExpandableListView groups = (ExpandableListView) activity.findViewById(R.id.completed_group_list);
        TestSupport.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
        int children = 0;
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            children += groups.getExpandableListAdapter().getChildrenCount(i);
        }
        // The backend's sample data gives three completed tasks in total, summed over every group.
        assertEquals(3, children);

        // Switches from the week groups to the flat pull-to-refresh list.
        tap(TaskForceTesting.find(activity.getTitleBar(), activity.getString(R.string.completed_show_list)));
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.completed_list)).getRefreshableView();
        TestSupport.waitFor(() -> row(list, TASK_ACCOUNTS) != null);
        TaskItemHorizontalScrollView scroll = (TaskItemHorizontalScrollView) row(list, TASK_ACCOUNTS);
        // Scrolls the row to its far right, the content width minus the view width, which shows
        // the buttons behind it. A quick down and up at the same point then acts as a tap on the
        // open row.
        scroll.scrollTo(scroll.getChildAt(0).getWidth() - scroll.getWidth(), 0);
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // After the tap, the task's folder on the service is the favourites folder, the row
        // scrolls shut, and its favourite button is visible.
        TestSupport.waitFor(() -> activity.getString(R.string.add_favorite_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(FavoriteTasksFragment.folderId, serviceTask(GetUserTasks.STATUS_COMPLETED, TASK_ACCOUNTS).folderId);
        assertEquals(0, scroll.getScrollX());
        assertEquals(View.VISIBLE, row(list, TASK_ACCOUNTS).findViewById(R.id.favoriteBtn).getVisibility());
    }

    /**
     * Builds a closed task completed daysAgo days plus one more minute before now, and due at that
     * same moment. The extra minute keeps daysAgo 0 in the past.
     */
    private static UserTask completed(long daysAgo) {
        UserTask userTask = new UserTask();
        userTask.task = new GeneralTask();
        userTask.task.id = Guid.newGuid();
        userTask.task.status = GeneralTaskStatus.CLOSED;
        userTask.task.completedDate = new Date(System.currentTimeMillis() - daysAgo * 24 * 3600000L - 60000);
        userTask.task.dueDate = userTask.task.completedDate;
        return userTask;
    }

    /** The week groups of completed tasks and the early / late / left texts of the rows. */
    @Test
    public void dateRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Days since this week began, as the grouping counts them.
        int thisWeek = Math.abs(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2);
        CompletedListAdapter adapter = new CompletedListAdapter(activity, activity, 0);
        ArrayList<UserTask> tasks = new ArrayList<UserTask>();
        for (long daysAgo : new long[]{0, thisWeek + 1, thisWeek + 8, thisWeek + 15, thisWeek + 22}) {
            tasks.add(completed(daysAgo));
        }
        adapter.setData(tasks);
        assertEquals(5, adapter.getGroupCount());
        // Group names are compared with the adapter's literal texts; each group holds exactly the
        // one task built for it, in the same order.
        String[] names = {"本周", "上周", "两周前", "三周前", "更早以前"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], adapter.getGroup(i));
            assertEquals(tasks.get(i), adapter.getChild(i, 0).userTask);
        }

        Date due = new Date();
        // The expected texts trace the rules: 90 minutes early carries the number 2 in hours, and
        // 4620 minutes (77 hours) late carries 3 in days. Finishing 30 seconds after the due time
        // still counts as on time.
        assertEquals("提前2小时", CompletedListAdapter.getDifferenceDateString(new Date(due.getTime() - 90 * 60000L), due));
        assertEquals("延误3天", CompletedListAdapter.getDifferenceDateString(new Date(due.getTime() + 4620 * 60000L), due));
        assertEquals("准点完成", CompletedListAdapter.getDifferenceDateString(new Date(due.getTime() + 30000L), due));

        TaskAdapter taskAdapter = new TaskAdapter(activity, 0);
        long now = System.currentTimeMillis();
        // TaskAdapter measures against now. With 90 minutes 30 seconds left the text carries 2
        // hours, and with 1500 minutes 30 seconds (just over 25 hours) it carries 2 days. At 90
        // minutes overdue it carries 1 hour, and at 30 seconds overdue the late text has no
        // number.
        assertEquals("剩余2小时", taskAdapter.getDifferenceDateString(new Date(now + 90 * 60000L + 30000L)));
        assertEquals("剩余2天", taskAdapter.getDifferenceDateString(new Date(now + 1500 * 60000L + 30000L)));
        assertEquals("延误1小时", taskAdapter.getDifferenceDateString(new Date(now - 90 * 60000L)));
        assertEquals("延误", taskAdapter.getDifferenceDateString(new Date(now - 30000L)));
    }
}
