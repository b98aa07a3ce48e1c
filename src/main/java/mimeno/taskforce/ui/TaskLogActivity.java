/*
 * Keeps a task's log in step across the server, the local send box and the list adapter. onCreate
 * reads the task, wires the header, list and input view, then asks for the newest page. Text goes
 * through sendText and every other input through sendFile and attachFile; both build a log with
 * newTaskLog and reach send, which shows the log and hands it to SendBox. The task object is
 * shared by the header, the update requests and the result given back on leaving, and it only
 * changes after the server answers with code 0.
 */
package mimeno.taskforce.ui;

import android.app.Activity;
import android.common.ActionBarStyle;
import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.ImageUtility;
import android.common.StorageUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import mimeno.taskforce.ui.action.SendBox;
import mimeno.taskforce.ui.adapter.TaskLogAdapter;

import collaboration.common.emoji.Emoji;
import collaboration.common.emoji.OnEmojiSelectedListener;
import collaboration.common.view.ui.AudioRecordingView;
import collaboration.common.view.ui.OnRecordCompletedListener;
import collaboration.common.view.ui.OnSendButtonClickedListener;
import collaboration.infrastructure.AudioManager.BOAudioManager;
import collaboration.infrastructure.AudioManager.BOAudioManagerInterface;
import collaboration.infrastructure.attachment.download.DownloadPool;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.albumutils.ImageItem;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import com.garmedor.taskforce.AttachmentExtension;
import com.garmedor.taskforce.entity.CheckPoint;
import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.TaskLog;
import com.garmedor.taskforce.entity.TaskLogSendStatus;
import com.garmedor.taskforce.entity.TaskLogType;
import com.garmedor.taskforce.httpinvokeitems.GetTaskLogs;
import com.garmedor.taskforce.httpinvokeitems.UpdateCheckPoints;
import com.garmedor.taskforce.httpinvokeitems.UpdateTaskDueDate;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The log of one task ("generalTask"): its entries, newest last (pulling down loads older ones),
 * and the input that posts text, voice, pictures, animated emoji and files to it. Opened with
 * "Moss" and a "filePath" ("shareFileName" its name), it posts that file at once. Above the log,
 * the task's due day and time open DateTimePickerActivity and its check points
 * DragSortTodoListActivity; what they answer is saved to the task. It answers its caller with the
 * task as it leaves it ("generalTask").
 */
public class TaskLogActivity extends BaseActivity implements BOAudioManagerInterface {
    /**
     * Logs asked for in each request, both for the newest page and for each older page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The two codes keep the picker answers apart from the numeric codes 1003, 1004 and 80 that
     * onActivityResult also handles.
     */
    private static final int REQUEST_CODE_DUE_DATE = 200;
    private static final int REQUEST_CODE_CHECK_POINTS = 201;

    /**
     * Read once from the intent, changed only by successful updates, and handed back to the caller
     * in onBackPressed.
     */
    private GeneralTask generalTask;
    private PullToRefreshListView listView;
    private TaskLogAdapter adapter;
    private AudioRecordingView audioRecordingView;
    /**
     * Its proximity sensor listener is registered and released through the interface methods at
     * the end, and also released in onPause.
     */
    private BOAudioManager _boAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_task_log);
        // The extra must be present: the title line right below dereferences the task, so a
        // missing one throws NullPointerException.
        generalTask = (GeneralTask) getIntent().getSerializableExtra("generalTask");

        AbTitleBar titleBar = getTitleBar();
        titleBar.setTitleText(generalTask.subject);
        // The logo works as a back button and goes through onBackPressed, so the task is still
        // returned as the result.
        titleBar.setLogo(android.R.drawable.ic_media_previous);
        titleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initTaskHeader();
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // In normal transcript mode the list follows newly added rows only when it is already
        // scrolled to the bottom.
        listView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        adapter = new TaskLogAdapter(this, generalTask.id, generalTask, this, new DownloadPool(this, 3), null,
                DensityUtils.getScreenWidth(this));
        listView.setAdapter(adapter);
        // Only pulling down does anything: it asks for the page before the logs shown. The pull-up
        // handler is empty.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadLogs(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        audioRecordingView = (AudioRecordingView) findViewById(R.id.input_view);
        audioRecordingView.setActions(false, false, false);
        audioRecordingView.setActionBarStyle(ActionBarStyle.iTask);
        // The input view keeps its own size limit unless the module application instance exists.
        if (TaskForceApplication.moduleApplicationInstance != null) {
            audioRecordingView.allowedFileMaxSize = TaskForceApplication.moduleApplicationInstance.attachementMaxSize;
        }
        audioRecordingView.setOnSendButtonClickedListener(new OnSendButtonClickedListener() {
            @Override
            public void onClicked(View view, String text) {
                sendText(text);
            }
        });
        audioRecordingView.setOnRecordCompletedListener(new OnRecordCompletedListener() {
            @Override
            public void sendRecord(String recordPath, float secondCount) {
                // A recording is sent under a fixed audio type, and its length in seconds becomes
                // the attachment's duration.
                sendFile(new File(recordPath), new File(recordPath).getName(), "audio/collaboration.amr", secondCount);
            }
        });
        audioRecordingView.setOnGifSelectedListener(new OnEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(Emoji emoji) {
                // An animated emoji is sent as a copy of its source file, typed as a gif and with
                // zero duration.
                File file = new File(emoji.sourcePath);
                sendFile(file, file.getName(), "image/collaboration.gif", 0);
            }

            @Override
            public void onEmojiDeleted() {
            }
        });
        _boAudioManager = new BOAudioManager(this);

        // The newest page is requested before any shared file is sent. Its answer arrives later
        // and rebuilds the list from the server page plus the send box's pending logs.
        loadLogs(false);
        String filePath = getIntent().getStringExtra("filePath");
        // A saved state means the activity is being recreated, so skipping it stops a shared file
        // from being posted a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra("Moss", false) && !TextUtils.isEmpty(filePath)) {
            String shareFileName = getIntent().getStringExtra("shareFileName");
            File file = new File(filePath);
            // With an empty shareFileName, a filePath ending in report.pdf gives the name
            // report.pdf.
            String name = TextUtils.isEmpty(shareFileName) ? file.getName() : shareFileName;
            // The type comes from the chosen name's extension, so a shared display name decides
            // the mime type rather than the file on disk.
            sendFile(file, name, AttachmentExtension.getMimeType(name), 0);
        }
    }

    private void initTaskHeader() {
        showTaskHeader();
        findViewById(R.id.task_due_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDueDate(false);
            }
        });
        findViewById(R.id.task_due_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDueDate(true);
            }
        });
        findViewById(R.id.task_check_points).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskLogActivity.this, DragSortTodoListActivity.class);
                // The check points are copied into a new ArrayList because the parcelable list
                // extra takes an ArrayList.
                intent.putParcelableArrayListExtra("CheckPoints", new ArrayList<CheckPoint>(generalTask.checkPoints));
                startActivityForResult(intent, REQUEST_CODE_CHECK_POINTS);
            }
        });
    }

    /**
     * Runs again after each successful update, so the header always shows the task's current
     * values. With no due date, both the day and time fields are blank.
     */
    private void showTaskHeader() {
        ((TextView) findViewById(R.id.task_due_date)).setText(generalTask.dueDate == null ? ""
                : DateTimeUtility.getDateTimeString(generalTask.dueDate, "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.task_due_time)).setText(generalTask.dueDate == null ? ""
                : DateTimeUtility.getDateTimeString(generalTask.dueDate, "HH:mm"));
        // For example, 2 completed points out of 5 fill the string resource with 2 and 5.
        int completed = 0;
        for (CheckPoint checkPoint : generalTask.checkPoints) {
            completed += checkPoint.isCompleted ? 1 : 0;
        }
        ((TextView) findViewById(R.id.task_check_points)).setText(
                getString(R.string.task_check_points, completed, generalTask.checkPoints.size()));
    }

    /** The picker starts at the due date (now when there is none); time picks the time instead of the day. */
    private void pickDueDate(boolean time) {
        Intent intent = new Intent(this, DateTimePickerActivity.class);
        intent.putExtra("time", time);
        if (generalTask.dueDate != null) {
            // This is the same pattern onActivityResult uses to parse the picker's Day and Time
            // answer, so the two stay compatible.
            intent.putExtra("date", DateTimeUtility.getDateTimeString(generalTask.dueDate, "yyyy-MM-dd HH:mm"));
        }
        startActivityForResult(intent, REQUEST_CODE_DUE_DATE);
    }

    private void updateDueDate(final Date dueDate) {
        // The task and header change only when the answer's code is 0. With any other code, or on
        // failure, the old due date stays shown.
        TaskForceApplication.getTaskForceEngine().invokeAsync(new UpdateTaskDueDate(generalTask.id, dueDate), 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        if (((UpdateTaskDueDate) item).getOutput().code == 0) {
                            // The captured final date is stored only after the server has accepted
                            // it.
                            generalTask.dueDate = dueDate;
                            showTaskHeader();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    private void updateCheckPoints(final ArrayList<CheckPoint> checkPoints) {
        // Works like updateDueDate: the picker's list replaces the task's check points only when
        // the server answers with code 0.
        TaskForceApplication.getTaskForceEngine().invokeAsync(new UpdateCheckPoints(generalTask.id, checkPoints), 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        if (((UpdateCheckPoints) item).getOutput().code == 0) {
                            generalTask.checkPoints = checkPoints;
                            showTaskHeader();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    /** The newest page again (with the logs still on their way), or the page before those shown. */
    private void loadLogs(final boolean older) {
        // The server counts the older pages back from its newest log: the shown logs it holds are
        // the loaded ones and those sent from here since.
        int start = 0;
        // Only runs when older is true, so the newest page starts at 0. For example, 20 loaded
        // logs plus 2 sent from here and 1 still sending give a start of 22, so the server skips
        // its 22 newest logs.
        for (int i = 0; older && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).status == TaskLogSendStatus.SENT) {
                start++;
            }
        }
        // The start counts back from the server's newest log, and PAGE_SIZE caps how many come
        // back.
        GetTaskLogs item = new GetTaskLogs(generalTask.id, start, PAGE_SIZE);
        TaskForceApplication.getTaskForceEngine().invokeAsync(item, 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // The pull indicator is stopped on both success and failure, so a failed
                        // request does not leave it spinning.
                        listView.onRefreshComplete();
                        ArrayList<TaskLog> taskLogs = ((GetTaskLogs) item).getOutput();
                        if (older) {
                            // The older page goes to addDate, and the list is not scrolled to the
                            // end for it.
                            adapter.addDate(taskLogs);
                        } else {
                            // A log on its way that is already shown stays the shown one: its sending reports to it.
                            ArrayList<TaskLog> pending = SendBox.getTaskLogsFromDb(TaskLogActivity.this, generalTask.id);
                            // Logs are matched by id, comparing each pending log against every
                            // shown one, so the cost grows with pending count times shown count.
                            for (int i = 0; i < pending.size(); i++) {
                                for (int j = 0; j < adapter.getCount(); j++) {
                                    if (adapter.getItem(j).id.equals(pending.get(i).id)) {
                                        pending.set(i, adapter.getItem(j));
                                    }
                                }
                            }
                            // Pending logs are appended after the server page, so logs still on
                            // their way are shown last.
                            taskLogs.addAll(pending);
                            adapter.setData(taskLogs);
                            scrollToEnd();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        listView.onRefreshComplete();
                    }
                });
    }

    /** A new log of the signed-in user on the task, now. */
    static TaskLog newTaskLog(Context context, Guid taskId) {
        TaskLog taskLog = new TaskLog();
        // The fresh id is what loadLogs later uses to match a pending log with its shown row.
        taskLog.id = Guid.newGuid();
        taskLog.taskId = taskId;
        taskLog.creatorUserId = TaskForceApplication.getUserId(context);
        // The creation time is stored in UTC, converted from the device's local clock.
        taskLog.createdDate = DateTimeUtility.convertLocalToUtc(new Date());
        taskLog.type = TaskLogType.NORMAL;
        // Every new log starts as SENDING. Only logs whose status is SENT count toward the paging
        // offset.
        taskLog.status = TaskLogSendStatus.SENDING;
        return taskLog;
    }

    private void send(TaskLog taskLog, String attachmentFilePath) {
        // The log is shown before sending starts, and the adapter is handed to SendBox with it.
        adapter.addDateEnd(taskLog);
        scrollToEnd();
        SendBox.sendTaskLog(this, generalTask.id, taskLog, attachmentFilePath, adapter);
    }

    private void sendText(String text) {
        // Blank or whitespace-only text is dropped and the input is left as it is. The text must
        // not be null, because it is trimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        audioRecordingView.clearText();
        TaskLog taskLog = newTaskLog(this, generalTask.id);
        // The text is stored as typed; trimming is used only for the blank check.
        taskLog.text = text;
        // A text log passes an empty attachment path.
        send(taskLog, "");
    }

    private void sendFile(File file, String name, String mimeType, float duration) {
        TaskLog taskLog = newTaskLog(this, generalTask.id);
        String path = attachFile(taskLog, file, name, mimeType, duration);
        // A null path means the copy failed and was logged, so nothing is shown or sent.
        if (path != null) {
            send(taskLog, path);
        }
    }

    /**
     * Makes the log carry the file: copies it into the task's attachment folder under a new
     * attachment id (a picture also tells its size in pixels). Returns the copy's path, or null
     * when the file can't be copied.
     */
    static String attachFile(TaskLog taskLog, File file, String name, String mimeType, float duration) {
        Attachment attachment = new Attachment();
        attachment.id = Guid.newGuid();
        attachment.name = name;
        attachment.mimeType = mimeType;
        attachment.duration = duration;
        // The path is built from the task id and a fresh attachment id, so sending the same file
        // twice makes two separate copies.
        String path = AttachmentDirectory.getTaskForceAttachmentPath(taskLog.taskId, attachment.id.toString());
        try {
            StorageUtility.copyFile(file, new File(path));
        } catch (IOException e) {
            Logger.error("TaskLogActivity", "Failed to copy the file to send", e);
            return null;
        }
        // The size is measured on the copy, not the source file.
        attachment.size = new File(path).length();
        // Any type starting with image counts, including the gif emoji and jpeg captures. The
        // width and height are read from the options after ImageUtility fills them.
        if (mimeType.startsWith("image")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            ImageUtility.getBitmapOptions(path, options);
            attachment.width = options.outWidth;
            attachment.height = options.outHeight;
        }
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(attachment);
        JsonWriter writer = new JsonWriter();
        Attachment.serialize(writer, attachments);
        // An attachment log carries no text, even if the log had text before.
        taskLog.text = "";
        // The JSON holds a list with exactly one attachment.
        taskLog.attachmentsJson = writer.close();
        return path;
    }

    private void scrollToEnd() {
        // Posting defers the selection until the list has handled pending changes, so the count
        // includes rows that were just added.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.getRefreshableView().setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled answers, and answers without data, are ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_DUE_DATE) {
            // The Day and Time strings are joined with a space and parsed with the same pattern
            // pickDueDate sends.
            updateDueDate(DateTimeUtility.covertStringToDate(data.getStringExtra("Day") + " " + data.getStringExtra("Time"),
                    "yyyy-MM-dd HH:mm"));
        } else if (requestCode == REQUEST_CODE_CHECK_POINTS) {
            ArrayList<CheckPoint> checkPoints = data.getParcelableArrayListExtra("CheckPoints");
            updateCheckPoints(checkPoints);
        } else if (requestCode == 1003) {
            // Each selected picture is sent as its own log, typed by its file extension.
            ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImageItem");
            for (ImageItem imageItem : imageItems) {
                File file = new File(imageItem.imagePath);
                sendFile(file, file.getName(), AttachmentExtension.getMimeType(file.getName()), 0);
            }
        } else if (requestCode == 1004) {
            File file = new File(data.getStringExtra("ImagePath"));
            // This answer is always sent as image/jpeg, whatever its extension.
            sendFile(file, file.getName(), "image/jpeg", 0);
        } else if (requestCode == 80) {
            // The input view turns the answer into a file path, and an empty path sends nothing.
            String path = audioRecordingView.gotFilePath(data);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                sendFile(file, file.getName(), AttachmentExtension.getMimeType(file.getName()), 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioRecordingView.onActivityResumed();
    }

    @Override
    protected void onPause() {
        // Playing media and the sensor listener are released before super.onPause runs.
        adapter.stopMedia();
        _boAudioManager.unregisterSensorListener();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK with the task as it stands, changed or not. It is set
        // before super.onBackPressed finishes the activity.
        Intent data = new Intent();
        data.putExtra("generalTask", generalTask);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }

    public PullToRefreshListView getListView() {
        return listView;
    }

    @Override
    public void registerProximinySensor() {
        // Called through BOAudioManagerInterface and passed straight to the audio manager.
        _boAudioManager.registerSensorListener();
    }

    @Override
    public void unregisterProximinySensor() {
        // Releases the same listener that onPause also releases.
        _boAudioManager.unregisterSensorListener();
    }
}
