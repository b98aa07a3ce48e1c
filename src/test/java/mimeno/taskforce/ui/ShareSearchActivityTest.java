/*
 * Signs Alice in and opens the share search screen with a file path and display name, as a share
 * from another app would. The first test narrows the open tasks by subject, opens the matching
 * task's log, and checks that the posted log carries the file as a PDF attachment. It also checks
 * that the share screen finishes on a good result. The second test removes the report's assignee
 * from the stub data and checks that the row still appears with an empty next-user name.
 */
package mimeno.taskforce.ui;

import static mimeno.taskforce.ui.TaskForceTesting.TASK_REPORT;
import static mimeno.taskforce.ui.TaskForceTesting.TASK_SUPPLIES;
import static mimeno.taskforce.ui.TaskForceTesting.row;
import static mimeno.taskforce.ui.TaskForceTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.TaskLog;
import com.garmedor.taskforce.httpinvokeitems.GetTaskLogs;

import java.io.File;
import java.io.FileOutputStream;

import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShareSearchActivityTest {

    /** A file shared into the task found by its subject is posted to that task's log. */
    @Test
    public void shareFileIntoTask() throws Exception {
        TaskForceTesting.signInAlice();
        // A real temporary file starting with a PDF header, so the post has content to read.
        File file = File.createTempFile("share", ".pdf");
        FileOutputStream out = new FileOutputStream(file);
        out.write("%PDF minutes".getBytes("UTF-8"));
        out.close();
        final ShareSearchActivity activity = Robolectric.buildActivity(ShareSearchActivity.class, new Intent()
                .putExtra("filePath", file.getPath()).putExtra("shareFileName", "Minutes.pdf")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.share_task_list);
        // The three open tasks are listed before any search text is entered.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        ((EditText) activity.findViewById(R.id.share_search_edit)).setText("SUPPLIES");
        // Upper-case "SUPPLIES" still matches "Order office supplies", so the filter ignores case.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && row(list, TASK_SUPPLIES) != null);

        tap(row(list, TASK_SUPPLIES).findViewById(R.id.item_linear));
        // The row tap starts the log for a result; the captured intent both builds the log and is
        // returned below.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("Moss", false));
        final GeneralTask task = (GeneralTask) intent.getSerializableExtra("generalTask");
        // Building the log from the same intent is what posts the shared file; the screen itself
        // is not kept.
        Robolectric.buildActivity(TaskLogActivity.class, intent).setup();
        final GetTaskLogs logs = new GetTaskLogs(task.id, 0, 10);
        // The query is invoked again on every poll, because the post completes in the background.
        TestSupport.waitFor(() -> {
            TaskForceApplication.getTaskForceEngine().invoke(logs, 3);
            return logs.getOutput().size() == 1;
        });
        TaskLog posted = logs.getOutput().get(0);
        // The attachments JSON is checked by substring, so field order and other fields don't
        // matter.
        assertTrue(posted.attachmentsJson.contains("\"Name\":\"Minutes.pdf\""));
        assertTrue(posted.attachmentsJson.contains("\"MimeType\":\"application/pdf\""));

        // An OK result with no data is enough for the share screen to finish.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(TASK_SUPPLIES, task.subject);
    }

    /** A task on record without an assignee is offered with its owner's name alone. */
    @Test
    public void taskWithoutAssigneeIsOffered() {
        // The stub data is changed before the activity is built, so its first load already lacks
        // the assignee.
        TaskForceTesting.signInAliceWithoutReportAssignee();
        final ShareSearchActivity activity = Robolectric.buildActivity(ShareSearchActivity.class, new Intent()
                .putExtra("filePath", "minutes.pdf").putExtra("shareFileName", "Minutes.pdf")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.share_task_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3 && row(list, TASK_REPORT) != null);
        // The next-user name is empty rather than a placeholder.
        assertEquals("", TaskForceTesting.text(row(list, TASK_REPORT), R.id.next_user_name));
    }
}
