/*
 * Opens the check-point list of the seeded report task from its log screen and drives the
 * drag-sort list with synthetic touch events. A long press and a drag swap the first two rows, and
 * a quick sideways fling removes the third. Confirming on the title bar hands the result back to
 * the log screen. That screen's save must leave the service with two check points in the new
 * order.
 */
package mimeno.taskforce.ui;

import static mimeno.taskforce.ui.TaskForceTesting.TASK_REPORT;
import static mimeno.taskforce.ui.TaskForceTesting.serviceTask;
import static mimeno.taskforce.ui.TaskForceTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.garmedor.taskforce.entity.CheckPoint;
import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;
import com.mobeta.android.dslv.DragSortListView;

import java.time.Duration;
import java.util.ArrayList;

import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DragSortTodoListActivityTest {

    private static void touch(View view, int action, float x, float y) {
        // The gesture start and the event time are set to the same current uptime; the last
        // argument 0 means no meta keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A check point dragged below the next, a completed one flung away; the service keeps that order. */
    @Test
    public void checkPoints() {
        TaskForceTesting.signInAlice();
        GeneralTask task = serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_REPORT).task;
        TaskLogActivity log = Robolectric.buildActivity(TaskLogActivity.class, new Intent().putExtra("generalTask", task)).setup().get();
        tap(log.findViewById(R.id.task_check_points));
        Intent intent = shadowOf(log).getNextStartedActivityForResult().intent;
        // The list activity is built from the captured intent, so it gets exactly the extras the
        // log screen sent.
        DragSortTodoListActivity activity = Robolectric.buildActivity(DragSortTodoListActivity.class, intent).setup().get();
        DragSortListView list = (DragSortListView) activity.findViewById(R.id.dsl);

        // A long press on the first open check point, then down past the second, and let go.
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // The press lands at x = 10, at the vertical middle of the first row.
        touch(list, MotionEvent.ACTION_DOWN, 10, first.getTop() + first.getHeight() / 2f);
        // Advancing the main looper by a second lets the long-press timeout fire, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moving to the second row's bottom edge carries the dragged row past the second one
        // before release.
        touch(list, MotionEvent.ACTION_MOVE, 10, second.getBottom());
        touch(list, MotionEvent.ACTION_UP, 10, second.getBottom());
        // A quick sideways fling on the completed one.
        View third = list.getChildAt(2);
        // All three events share one down time, 20 ms apart, moving 290 px in 40 ms; the test
        // relies on this speed counting as a fling.
        long down = SystemClock.uptimeMillis();
        float y = third.getTop() + third.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 300, y, 0));
        // Three rows before the fling, one removed, leaves two.
        assertEquals(2, list.getAdapter().getCount());

        // The confirm item is found by its text in the title bar, not by id.
        tap(TaskForceTesting.find(activity.getTitleBar(), activity.getString(R.string.todo_list_drag_sort_complete)));
        Intent result = shadowOf(activity).getResultIntent();
        // Passes the result code and intent straight to the log screen, as the framework would on
        // return.
        shadowOf(log).receiveResult(intent, shadowOf(activity).getResultCode(), result);
        // Waits until the save has reached the service before reading the order.
        TestSupport.waitFor(() -> serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_REPORT).task.checkPoints.size() == 2);
        ArrayList<CheckPoint> checkPoints = serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_REPORT).task.checkPoints;
        // The first check point was dragged down, so the former second one now leads.
        assertEquals("Draw the charts", checkPoints.get(0).content);
        assertEquals("Collect the figures", checkPoints.get(1).content);
    }
}
