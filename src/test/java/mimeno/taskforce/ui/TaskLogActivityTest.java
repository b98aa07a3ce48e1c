/*
 * Drives the task log screen under Robolectric and checks what its list adapter shows against what
 * the service stores. Each test signs in, takes a task from serviceTask, opens the activity with
 * the task as the "generalTask" extra, and then polls with TestSupport.waitFor, which idles the
 * main looper until the adapter reaches an expected row count or send status. Helper methods reach
 * the adapter through the list's header wrapper and map a log to its laid-out row, so taps land on
 * the views the user would touch. serviceLogs reads the service directly, bypassing the screen, so
 * a test can compare both sides.
 */
package mimeno.taskforce.ui;

import static mimeno.taskforce.ui.TaskForceTesting.TASK_REPORT;
import static mimeno.taskforce.ui.TaskForceTesting.TASK_SUPPLIES;
import static mimeno.taskforce.ui.TaskForceTesting.find;
import static mimeno.taskforce.ui.TaskForceTesting.serviceTask;
import static mimeno.taskforce.ui.TaskForceTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.common.Guid;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.TaskLog;
import com.garmedor.taskforce.entity.TaskLogSendStatus;
import com.garmedor.taskforce.httpinvokeitems.CreateTaskLog;
import com.garmedor.taskforce.httpinvokeitems.GetTaskLogs;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import collaboration.infrastructure.ui.PreviewActivity;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.externaluser.ExternalUserDetailDialog;
import mimeno.taskforce.ui.action.SendBox;
import mimeno.taskforce.ui.adapter.TaskLogAdapter;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

/**
 * The h2000dp qualifier gives a very tall screen, so the few rows these tests use are laid out at
 * once and row() can reach each of them through getChildAt, which only covers views on screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TaskLogActivityTest {
    /**
     * Id strings used with Guid.parse: DAVE is the user id the outside writer's detail must carry,
     * and VOICE is the attachment id of the voice row's file.
     */
    private static final String DAVE = "D41C7E02-9B6A-4F0E-8C1D-2E5A7B3C9F10";
    private static final String VOICE = "249D60A8-7234-469C-BC15-11BAF1473C8D";

    /**
     * setup() takes the activity through create, start and resume, so its first load of logs is
     * already started when this returns.
     */
    private static TaskLogActivity open(GeneralTask task) {
        return Robolectric.buildActivity(TaskLogActivity.class, new Intent().putExtra("generalTask", task)).setup().get();
    }

    /**
     * The list wraps the adapter in a HeaderViewListAdapter because it has header rows; this cast
     * holds only while the list has header or footer views.
     */
    private static TaskLogAdapter adapter(TaskLogActivity activity) {
        return (TaskLogAdapter) ((android.widget.HeaderViewListAdapter) activity.getListView().getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** The row of the list that shows the log. */
    private static View row(TaskLogActivity activity, TaskLog taskLog) {
        // The adapter position is offset by the header count and then made relative to the first
        // visible child. Example: one header, the log at adapter index 4 and first visible
        // position 0 give child 5.
        ListView list = activity.getListView().getRefreshableView();
        int position = list.getHeaderViewsCount() + new ArrayList<TaskLog>(adapterLogs(activity)).indexOf(taskLog);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Reads every item by index at the moment of the call, so later adapter changes are not
     * reflected in the returned list.
     */
    private static ArrayList<TaskLog> adapterLogs(TaskLogActivity activity) {
        ArrayList<TaskLog> logs = new ArrayList<TaskLog>();
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            logs.add(adapter(activity).getItem(i));
        }
        return logs;
    }

    /**
     * Fetches the task's logs through the engine without the activity; the output is read right
     * after invoke returns, so a test can assert on what the service kept.
     */
    private static ArrayList<TaskLog> serviceLogs(Guid taskId) {
        GetTaskLogs item = new GetTaskLogs(taskId, 0, 100);
        TaskForceApplication.getTaskForceEngine().invoke(item, 3);
        return item.getOutput();
    }

    /** The logs; a text and a file posted (the file uploaded; its online preview); a voice row plays; a writer's card, an outside writer's detail. */
    @Test
    public void taskLog() throws Exception {
        TaskForceTesting.signInAlice();
        GeneralTask task = serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_REPORT).task;
        final TaskLogActivity activity = open(task);
        // The report task starts with five logs; the second wait lets the writer names fill in,
        // which can happen after the rows themselves appear.
        TestSupport.waitFor(() -> adapter(activity).getCount() == 5);
        TestSupport.waitFor(() -> find(activity.getListView(), "Dave Zhou") != null);

        ((EditText) activity.findViewById(R.id.input_text)).setText("Figures attached");
        // Sending the typed text adds row 5; the file posted next becomes row 6, so both rows
        // follow the order of posting.
        tap(activity.findViewById(R.id.input_send));
        File file = new File(activity.getCacheDir(), "figures.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("East 120, West 80".getBytes("UTF-8"));
        out.close();
        // The file action starts a picker for a result; the test answers that same intent with the
        // file's Uri, as a picker would, instead of running a picker.
        tap(activity.findViewById(R.id.action_file));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Both new rows must reach SENT before the service is read, otherwise serviceLogs could
        // return only part of the posts.
        TestSupport.waitFor(() -> adapter(activity).getCount() == 7 && adapter(activity).getItem(6).status == TaskLogSendStatus.SENT
                && adapter(activity).getItem(5).status == TaskLogSendStatus.SENT);
        ArrayList<TaskLog> logs = serviceLogs(task.id);
        assertEquals("Figures attached", logs.get(5).text);
        assertTrue(logs.get(6).attachmentsJson.contains("figures.txt"));
        // The service renamed the file; the log's copy moved to the new name.
        TaskLog sent = adapter(activity).getItem(6);
        assertEquals(sent.attachmentsJson, logs.get(6).attachmentsJson);
        // The greedy leading .* makes the regex keep the last "Id" value in the string; for
        // {"Attachments":[{"Id":"abc","Name":"figures.txt"}]} it yields abc, the name the local
        // copy must now be stored under.
        String newId = logs.get(6).attachmentsJson.replaceAll(".*\"Id\":\"([^\"]+)\".*", "$1");
        assertTrue(new File(AttachmentDirectory.getTaskForceAttachmentPath(task.id, newId)).exists());

        // The file's online preview; the service's page names the file.
        tap(row(activity, sent).findViewById(R.id.attachment_detail));
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_menu);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf((WebView) preview.findViewById(R.id.preview_web));
        // Loads the same URL the preview's WebView was given, with the same AccessToken header,
        // and checks that the served page names the posted file.
        HttpURLConnection page = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        page.setRequestProperty("AccessToken", web.getLastAdditionalHttpHeaders().get("AccessToken"));
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("figures.txt"));

        // The voice row's file is downloaded when shown; a tap plays it.
        final String voicePath = AttachmentDirectory.getTaskForceAttachmentPath(task.id, Guid.parse(VOICE).toString());
        TestSupport.waitFor(() -> new File(voicePath).exists());
        // Registers the file with ShadowMediaPlayer as 3000 ms long with no preparation delay, so
        // the adapter's player can prepare and start it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voicePath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View voiceRow = row(activity, adapter(activity).getItem(4));
        tap(voiceRow.findViewById(R.id.attachment_record));
        assertEquals(Guid.parse(VOICE), adapter(activity).getRecordPlayer().getCurrentPlayRecord().getId());

        // Row 2 was written by the task's assignee, so its avatar opens the user badge for that
        // user id.
        tap(row(activity, adapter(activity).getItem(2)).findViewById(R.id.user_avatar));
        Intent badge = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserBadgeDialog.class.getName(), badge.getComponent().getClassName());
        assertEquals(task.getAssigneeUserId(), badge.getSerializableExtra("UserId"));
        // Row 1 was written by an outside user, so the avatar opens the external user detail
        // instead, carrying DAVE's id.
        tap(row(activity, adapter(activity).getItem(1)).findViewById(R.id.user_avatar));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalUserDetailDialog.class.getName(), detail.getComponent().getClassName());
        assertEquals(Guid.parse(DAVE), detail.getSerializableExtra("UserId"));
    }

    /** A log the service refuses is marked failed; sent again it fails again; deleted it is gone. */
    @Test
    public void failedLog() {
        TaskForceTesting.signInAlice();
        // A completed task, so the service refuses new logs and the send below ends as SENDFAILED.
        GeneralTask task = serviceTask(GetUserTasks.STATUS_COMPLETED, "Plan the team outing").task;
        final TaskLogActivity activity = open(task);
        ((EditText) activity.findViewById(R.id.input_text)).setText("Shall we go anyway?");
        tap(activity.findViewById(R.id.input_send));
        TestSupport.waitFor(() -> adapter(activity).getCount() == 1 && adapter(activity).getItem(0).status == TaskLogSendStatus.SENDFAILED);
        final TaskLog failed = adapter(activity).getItem(0);
        // The failed log is also kept in the local send box with the same status, which is what
        // lets it be offered again.
        assertEquals(TaskLogSendStatus.SENDFAILED, SendBox.getTaskLogsFromDb(activity, task.id).get(0).status);

        // The failed marker opens a menu: item 0 sends the log again and item 1 deletes it.
        tap(row(activity, failed).findViewById(R.id.send_failed));
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_menu);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // The status turns to SENDING before the call returns; the wait below then sees the second
        // refusal.
        assertEquals(TaskLogSendStatus.SENDING, failed.status);
        TestSupport.waitFor(() -> failed.status == TaskLogSendStatus.SENDFAILED);

        tap(row(activity, failed).findViewById(R.id.send_failed));
        Dialog dialog = ShadowDialog.getLatestDialog();
        menu = (ListView) dialog.findViewById(R.id.list_menu);
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        // Deleting clears the adapter and the local store; the service never accepted the log, so
        // it holds none.
        assertEquals(0, adapter(activity).getCount());
        assertTrue(SendBox.getTaskLogsFromDb(activity, task.id).isEmpty());
        assertTrue(serviceLogs(task.id).isEmpty());
    }

    /** A log whose attachment list is empty shows as a text log. */
    @Test
    public void logWithEmptyAttachmentList() {
        TaskForceTesting.signInAlice();
        GeneralTask task = serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_SUPPLIES).task;
        // The log is created on the service before the screen opens, so the screen only reads it
        // back.
        TaskLog log = TaskLogActivity.newTaskLog(mimeno.app.MainApplication.getInstance(), task.id);
        log.text = "Agenda follows";
        // An attachment object whose list is empty; the row must still show the text in the
        // content view and not fail or show an attachment cell.
        log.attachmentsJson = "{\"Attachments\":[]}";
        TaskForceApplication.getTaskForceEngine().invoke(new CreateTaskLog(task.id, log), 3);
        final TaskLogActivity activity = open(task);
        TestSupport.waitFor(() -> adapter(activity).getCount() == 1);
        assertEquals("Agenda follows", TaskForceTesting.text(row(activity, adapter(activity).getItem(0)), R.id.tasklog_item_content));
    }

    /** After a log is sent, pulling down loads the older logs without repeating a shown one. */
    @Test
    public void olderLogsAfterSendingAreNotRepeated() throws Exception {
        TaskForceTesting.signInAlice();
        GeneralTask task = serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_SUPPLIES).task;
        // Twenty-one logs are one more than the twenty the first page shows, so "Log 1" is left
        // for the pull.
        for (int i = 1; i <= 21; i++) {
            TaskLog log = TaskLogActivity.newTaskLog(mimeno.app.MainApplication.getInstance(), task.id);
            log.text = "Log " + i;
            TaskForceApplication.getTaskForceEngine().invoke(new CreateTaskLog(task.id, log), 3);
        }
        final TaskLogActivity activity = open(task);
        TestSupport.waitFor(() -> adapter(activity).getCount() == 20);
        ((EditText) activity.findViewById(R.id.input_text)).setText("Ordered");
        tap(activity.findViewById(R.id.input_send));
        // The sent log becomes index 20, after the twenty loaded rows.
        TestSupport.waitFor(() -> adapter(activity).getItem(20).status == TaskLogSendStatus.SENT);

        TestSupport.pullDown(activity.getListView());
        TestSupport.waitFor(() -> "Log 1".equals(adapter(activity).getItem(0).text));
        // Twenty loaded rows, the sent one and the single older one make 22; a repeated row would
        // raise the count or put a duplicate after "Log 1".
        assertEquals(22, adapter(activity).getCount());
        assertEquals("Log 2", adapter(activity).getItem(1).text);
    }

    /** A shared file is posted once, also when the screen is recreated (a rotation). */
    @Test
    public void sharedFilePostedOnceAcrossRecreate() throws Exception {
        TaskForceTesting.signInAlice();
        GeneralTask task = serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_SUPPLIES).task;
        // A temporary PDF handed in through the "filePath" extra with "Moss" set, the form in
        // which the screen is given a shared file to post.
        File file = File.createTempFile("share", ".pdf");
        FileOutputStream out = new FileOutputStream(file);
        out.write("%PDF minutes".getBytes("UTF-8"));
        out.close();
        final ActivityController<TaskLogActivity> controller = Robolectric.buildActivity(TaskLogActivity.class, new Intent()
                .putExtra("generalTask", task).putExtra("Moss", true).putExtra("filePath", file.getPath())).setup();
        // recreate() destroys the activity and builds a new one from the same intent, which
        // carries the same file extras again.
        controller.recreate();
        // An empty send box means every post has finished; only then does the service count below
        // show whether the file was posted once.
        TestSupport.waitFor(() -> SendBox.getTaskLogsFromDb(controller.get(), task.id).isEmpty());
        assertEquals(1, serviceLogs(task.id).size());
    }
}
