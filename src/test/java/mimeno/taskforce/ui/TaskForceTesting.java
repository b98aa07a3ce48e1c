package mimeno.taskforce.ui;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;

import mimeno.app.MainActivity;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;

/** What the TaskForce tests share: signing Alice in, finding rows, tapping past the double-tap guard. */
final class TaskForceTesting {
    static final String TASK_REPORT = "Prepare Q3 sales report";
    static final String TASK_CONTRACT = "Renew the Hilltop contract";
    static final String TASK_SUPPLIES = "Order office supplies";

    private TaskForceTesting() {
    }

    /** The stub backend at its seed, Alice signed in. */
    static void signInAlice() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
    }

    /** Alice signed in; the service's record of the report task has no assignee. */
    static void signInAliceWithoutReportAssignee() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        backend.data().getJSONObject("TaskForce").getJSONArray("Tasks").getJSONObject(0).getJSONArray("Participants").remove(1);
    }

    /** The main screen with the TaskForce module shown, its task list loaded. */
    static MainActivity openTaskModule() {
        signInAlice();
        return showTaskModule();
    }

    /** The main screen with the TaskForce module shown, for the user signed in. */
    static MainActivity showTaskModule() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isLoginCompleted", true)).setup().get();
        tap(find(main.findViewById(mimeno.app.R.id.main_modules), main.getString(R.string.title_taskforce_home)));
        TestSupport.waitFor(() -> main.findViewById(R.id.task_list) != null);
        return main;
    }

    /** The first view under root whose text is text, or whose task_subject is text (a row). */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows the task. */
    static View row(ViewGroup list, String subject) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View subjectView = list.getChildAt(i).findViewById(R.id.task_subject);
            if (subjectView != null && subject.equals(((TextView) subjectView).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the view once the app's double-tap guard (half a second) has passed. */
    static void tap(View view) {
        assertNotNull(view);
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }

    /** Alice's task as the service now has it (asked through the app's own item). */
    static UserTask serviceTask(String status, String subject) {
        GetUserTasks item = new GetUserTasks(TaskForceApplication.getUserId(mimeno.app.MainApplication.getInstance()),
                status, null, 0, 100);
        TaskForceApplication.getTaskForceEngine().invoke(item, 3);
        for (UserTask userTask : item.getOutput()) {
            if (subject.equals(userTask.task.subject)) {
                return userTask;
            }
        }
        return null;
    }
}
