/*
 * Lets the user pick one of their open tasks and post a file to it. The file path and name come
 * from intent extras, or for ACTION_SEND from a content URI that is copied into the cache
 * directory before the list adapter is built, so the adapter gets the resolved path. Up to 100
 * active tasks are fetched once and then filtered locally by the search text on every edit.
 * forwadFile attaches the file to a new task log and sends it, removing the stored log on success
 * and marking it failed otherwise. A result for request 500 closes this screen.
 */
package mimeno.taskforce.ui;

import android.common.StorageUtility;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import mimeno.taskforce.ui.action.SendBox;
import mimeno.taskforce.ui.adapter.PickTaskAdapter;

import collaboration.infrastructure.messagecallback.OnSendingCompleted;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import com.garmedor.taskforce.AttachmentExtension;
import com.garmedor.taskforce.entity.TaskLog;
import com.garmedor.taskforce.entity.TaskLogSendStatus;
import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shares a file into a task: the file comes as "filePath" ("shareFileName" its name) or from
 * another app (ACTION_SEND); the user's open tasks are listed, narrowed by the search text, and the
 * chosen task's log opens with the file being posted.
 */
public class ShareSearchActivity extends BaseActivity {
    /**
     * Only one page is fetched, from offset 0, so tasks beyond the first 100 never appear in the
     * search.
     */
    private static final int PAGE_SIZE = 100;

    private PickTaskAdapter adapter;
    /**
     * Starts empty, so searching before the reply arrives shows no tasks.
     */
    private ArrayList<UserTask> userTasks = new ArrayList<UserTask>();
    private EditText searchEdit;
    private String filePath;
    private String shareFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_share_search);
        AbTitleBar titleBar = getTitleBar();
        titleBar.setTitleText(R.string.share_to_task_title);
        titleBar.setLogo(android.R.drawable.ic_media_previous);
        titleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filePath = getIntent().getStringExtra("filePath");
        shareFileName = getIntent().getStringExtra("shareFileName");
        // The copy runs before the adapter below is created, so the adapter gets the copied path
        // rather than the extra's value.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            copySharedFile((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        }
        adapter = new PickTaskAdapter(getLayoutInflater(), this, filePath, shareFileName);
        ((ListView) findViewById(R.id.share_task_list)).setAdapter(adapter);
        searchEdit = (EditText) findViewById(R.id.share_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showTasks();
            }
        });
        loadTasks();
    }

    /** Another app's file is copied into the cache, where the task log can take it from. */
    private void copySharedFile(Uri uri) {
        if (uri == null) {
            return;
        }
        // Only the last path segment names the cached copy, and getName drops any directory part
        // it still holds.
        shareFileName = new File(uri.getLastPathSegment()).getName();
        File file = new File(getCacheDir(), shareFileName);
        try {
            // If opening or copying fails, the error is logged and filePath keeps whatever the
            // intent's "filePath" extra held; forwadFile then does nothing if that was empty.
            StorageUtility.copyStream(getContentResolver().openInputStream(uri), file);
            filePath = file.getPath();
        } catch (Exception e) {
            Logger.error("ShareSearchActivity", "Failed to read the shared file", e);
        }
    }

    private void loadTasks() {
        GetUserTasks item = new GetUserTasks(TaskForceApplication.getUserId(this), GetUserTasks.STATUS_ACTIVE, null, 0, PAGE_SIZE);
        TaskForceApplication.getTaskForceEngine().invokeAsync(item, 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        userTasks = ((GetUserTasks) item).getOutput();
                        showTasks();
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    /** The tasks whose subject holds the search text. */
    private void showTasks() {
        // The keyword is trimmed and lower-cased, and the subject is lower-cased too, so matching
        // ignores case; an empty box matches every task, since any string contains the empty
        // string.
        String keyword = searchEdit.getText().toString().trim().toLowerCase();
        ArrayList<UserTask> found = new ArrayList<UserTask>();
        for (UserTask userTask : userTasks) {
            if (userTask.task.subject.toLowerCase().contains(keyword)) {
                found.add(userTask);
            }
        }
        adapter.setData(found);
    }

    /** Posts the shared file to the task; the task's log then shows it among the logs on their way. */
    public void forwadFile(Guid taskId) {
        // Without a file path nothing is sent.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // The shared name takes priority over the file's own name, so a cached copy keeps the name
        // it was shared with; the same name also decides the MIME type.
        String name = TextUtils.isEmpty(shareFileName) ? file.getName() : shareFileName;
        TaskLog taskLog = TaskLogActivity.newTaskLog(this, taskId);
        String path = TaskLogActivity.attachFile(taskLog, file, name, AttachmentExtension.getMimeType(name), 0);
        // A null path from attachFile stops here, before anything is handed to SendBox.
        if (path == null) {
            return;
        }
        SendBox.sendTaskLog(this, taskId, taskLog, path, new OnSendingCompleted() {
            @Override
            public void onSendSuccessful(Guid taskId, Date timestamp, Object message) {
                // A sent log is removed from the local database; a failed one stays there, marked
                // SENDFAILED.
                SendBox.deleteTaskLogFromDb(ShareSearchActivity.this, ((TaskLog) message).id);
            }

            @Override
            public void onSendFailed(Guid taskId, Object message) {
                SendBox.updateTaskLogStatusInDb(ShareSearchActivity.this, ((TaskLog) message).id, TaskLogSendStatus.SENDFAILED);
            }

            @Override
            public void onPreview(Object message) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file went to the chosen task's log: the sharing is done.
        if (requestCode == 500) {
            // 500 is also the request code that TaskForceFragment reads as the task log's answer.
            finish();
        }
    }
}
