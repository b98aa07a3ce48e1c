/*
 * Opens the main screen with Alice's TaskForce module and checks the task list against the stub
 * backend's seed: names, due text and colour, unread count, and star and tag marks. It then drives
 * the row buttons. The star is written to the task's notes on the service, the tag and row taps
 * start the tag grid and the log with the task in the extras, and the hand-over goes through the
 * friend picker and changes the assignee. Other tests list a task with no assignee and use the
 * filter panel, whose owner, assignee and tag chips narrow the list until reset.
 */
package mimeno.taskforce.ui;

import static mimeno.taskforce.ui.TaskForceTesting.TASK_CONTRACT;
import static mimeno.taskforce.ui.TaskForceTesting.TASK_REPORT;
import static mimeno.taskforce.ui.TaskForceTesting.TASK_SUPPLIES;
import static mimeno.taskforce.ui.TaskForceTesting.row;
import static mimeno.taskforce.ui.TaskForceTesting.serviceTask;
import static mimeno.taskforce.ui.TaskForceTesting.tap;
import static mimeno.taskforce.ui.TaskForceTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.TaskFilterTag;
import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.PickFriendsActivity;
import mimeno.app.MainActivity;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

/**
 * The tall screen keeps all four rows laid out as children, which row() scans.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TaskForceFragmentTest {

    /** Alice's open tasks with names, due text and unread count; star, tag, hand-over and the log from a row. */
    @Test
    public void taskList() {
        MainActivity main = TaskForceTesting.openTaskModule();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.task_list)).getRefreshableView();
        // Waits until the names from the directory are shown, not only the rows, since both rows
        // must be filled in.
        TestSupport.waitFor(() -> row(list, TASK_REPORT) != null && "Bob Li".equals(text(row(list, TASK_REPORT), R.id.next_user_name))
                && "Bob Li".equals(text(row(list, TASK_CONTRACT), R.id.user_name)));

        View report = row(list, TASK_REPORT);
        // The signed-in user is shown as "Me" rather than by name.
        assertEquals("Me", text(report, R.id.user_name));
        assertEquals("剩余3天", text(report, R.id.difference_between_now_and_due_date));
        assertEquals("4", text(report, R.id.unread_task_count));
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_favorite_mark).getVisibility());
        // Only the tag's first letter is shown, the "S" of Sales.
        assertEquals("S", text(report, R.id.tv_tag_name));
        View contract = row(list, TASK_CONTRACT);
        assertEquals("Me", text(contract, R.id.next_user_name));
        assertEquals("延误20小时", text(contract, R.id.difference_between_now_and_due_date));
        // The overdue contract's due text is drawn in pure red, rgb 255, 0, 0.
        assertEquals(Color.rgb(255, 0, 0), ((TextView) contract.findViewById(R.id.difference_between_now_and_due_date)).getCurrentTextColor());

        // The star goes first into the task's notes on the service.
        tap(row(list, TASK_SUPPLIES).findViewById(R.id.add_favorite_mark));
        TestSupport.waitFor(() -> row(list, TASK_SUPPLIES).findViewById(R.id.iv_favorite_mark).getVisibility() == View.VISIBLE);
        // The star is stored as a tag at the front of the notes, ahead of the task's existing
        // Office tag.
        assertEquals("|star|Office|", serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_SUPPLIES).notes);

        tap(row(list, TASK_SUPPLIES).findViewById(R.id.add_tag));
        // getNextStartedActivity takes the intent off the shadow's list, so each later call sees
        // only the next launch.
        Intent tags = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectTagGridActivity.class.getName(), tags.getComponent().getClassName());
        // The tag grid gets the whole UserTask, while the log below gets only the GeneralTask.
        assertEquals(TASK_SUPPLIES, ((UserTask) tags.getSerializableExtra("UserTask")).task.subject);

        tap(row(list, TASK_REPORT).findViewById(R.id.item_linear));
        Intent log = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskLogActivity.class.getName(), log.getComponent().getClassName());
        assertTrue(TASK_REPORT.equals(((GeneralTask) log.getSerializableExtra("generalTask")).subject));

        // The owner hands the supplies over from Carol to Bob.
        tap(row(list, TASK_SUPPLIES).findViewById(R.id.btn_transfer));
        // The friend picker is started for a result; its captured intent is handed back with the
        // chosen user.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PickFriendsActivity.class.getName(), pick.getComponent().getClassName());
        DirectoryUser bob = new DirectoryUser();
        // Bob's id is taken from the report task, which is assigned to him.
        bob.id = serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_REPORT).task.getAssigneeUserId();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("user", bob));
        // The new name appears only after the service has taken the hand-over.
        TestSupport.waitFor(() -> "Bob Li".equals(text(row(list, TASK_SUPPLIES), R.id.next_user_name)));
        assertEquals(bob.id, serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_SUPPLIES).task.getAssigneeUserId());
    }

    /** A task on record without an assignee is listed with its owner alone. */
    @Test
    public void taskWithoutAssigneeIsListed() {
        // The stub data is changed before the module is shown, so the first load already sees it.
        TaskForceTesting.signInAliceWithoutReportAssignee();
        MainActivity main = TaskForceTesting.showTaskModule();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.task_list)).getRefreshableView();
        TestSupport.waitFor(() -> row(list, TASK_REPORT) != null && "".equals(text(row(list, TASK_REPORT), R.id.next_user_name)));
        assertEquals("Me", text(row(list, TASK_REPORT), R.id.user_name));
    }

    private static void chip(GridView grid, int position) {
        // The click carries no view, only the position, which also serves as the id.
        grid.performItemClick(null, position, position);
    }

    /** The owner, assignee and tag chips of the loaded tasks fold to their first ones, open, and filter the list. */
    @Test
    public void filterChips() {
        MainActivity main = TaskForceTesting.openTaskModule();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.task_list)).getRefreshableView();
        final GridView owners = (GridView) main.findViewById(R.id.gv_owner);
        final GridView assignees = (GridView) main.findViewById(R.id.gv_assign);
        final GridView tags = (GridView) main.findViewById(R.id.gv_tags);
        // The filter counts depend on all four open tasks being loaded first.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        View panel = main.findViewById(R.id.filter_panel);
        assertEquals(View.GONE, panel.getVisibility());
        // The filter toggle is the first child of the last view in the title bar.
        tap(((ViewGroup) main.getTitleBar().getChildAt(main.getTitleBar().getChildCount() - 1)).getChildAt(0));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Tags of the tasks in list order: Urgent, star, Sales, Office; three are shown until opened.
        assertEquals(3, tags.getAdapter().getCount());
        // The same control opens the tag chips to four and folds them back to three.
        tap(main.findViewById(R.id.filter_tags_more));
        assertEquals(4, tags.getAdapter().getCount());
        tap(main.findViewById(R.id.filter_tags_more));
        assertEquals(3, tags.getAdapter().getCount());
        // The four tasks have two distinct owners and three distinct assignees among them.
        assertEquals(2, owners.getAdapter().getCount());
        assertEquals(3, assignees.getAdapter().getCount());

        chip(owners, 0); // Bob owns only the contract
        assertEquals(2, list.getAdapter().getCount());
        chip(assignees, 2); // ... and it is not Carol's
        assertEquals(1, list.getAdapter().getCount());
        // Reset clears both chips and brings back all four tasks.
        tap(main.findViewById(R.id.filter_reset));
        assertEquals(4, list.getAdapter().getCount());
        chip(tags, 1); // star
        // Waits on the rows themselves because the tag filter changes the list after the tap.
        TestSupport.waitFor(() -> row(list, TASK_REPORT) != null && row(list, TASK_CONTRACT) == null);
        assertEquals(2, list.getAdapter().getCount());
        // The chosen chip stays marked as selected in the adapter.
        assertEquals(true, ((TaskFilterTag) tags.getAdapter().getItem(1)).isSelected);
    }
}
