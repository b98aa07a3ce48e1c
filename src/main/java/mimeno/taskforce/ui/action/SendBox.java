/*
 * Keeps each outgoing task log in a local SQLite table while it is sent. sendTaskLog writes the
 * row as SENDING, uploads the first attachment's file if there is one, rewrites the row with the
 * uploaded attachment, and then posts the log; the listener hears success or failure. Rows are
 * keyed by the log's Id, so every later save replaces the row instead of adding one. The read,
 * delete and status methods work on the same table, and markAllTaskLogUnsend turns rows still
 * marked SENDING into SENDFAILED. Each method opens its own helper and closes it before returning.
 */
package mimeno.taskforce.ui.action;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import mimeno.taskforce.ui.TaskForceApplication;

import collaboration.infrastructure.attachment.callback.AttachmentStatusListener;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.models.AttachmentType;
import collaboration.infrastructure.attachment.upload.UploadAttachment;
import collaboration.infrastructure.messagecallback.OnSendingCompleted;
import collaboration.infrastructure.ui.download.AttachmentDirectory;

import com.garmedor.taskforce.entity.TaskLog;
import com.garmedor.taskforce.entity.TaskLogSendStatus;
import com.garmedor.taskforce.entity.TaskLogType;
import com.garmedor.taskforce.httpinvokeitems.CreateTaskLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The task logs that are on their way to the service: each is kept in a local table until the
 * service has it, so a log whose sending failed can be shown, sent again or deleted.
 */
public class SendBox {

    private static final String TABLE = "TaskLogs";

    /**
     * Database version 1. The table is created the first time the file is opened.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context.getApplicationContext(), "taskforce_sendbox.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Id as the primary key is what lets saveTaskLogToDb replace a row with
            // CONFLICT_REPLACE. Dates are stored as text, and Type and Status as their vaule()
            // integers.
            db.execSQL("CREATE TABLE " + TABLE + " (Id TEXT PRIMARY KEY, TaskId TEXT, CreatorUserId TEXT,"
                    + " CreatedDate TEXT, Type INTEGER, Text TEXT, AttachmentsJson TEXT, Status INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }


    /**
     * Stores the log as SENDING and sends it; a log with a file is sent after the file is
     * uploaded. The listener hears how it went.
     */
    public static void sendTaskLog(final Activity activity, final Guid taskId, final TaskLog taskLog,
                                   final String attachmentFilePath, final OnSendingCompleted listener) {
        taskLog.taskId = taskId;
        taskLog.status = TaskLogSendStatus.SENDING;
        // Saved before any upload or request, so the log is on disk even if the process ends
        // mid-send. Such a row still reads SENDING until markAllTaskLogUnsend runs.
        saveTaskLogToDb(activity, taskLog);

        Attachment attachment = null;
        // Only the first attachment in attachmentsJson is considered for upload. Any others are
        // not looked at.
        if (!TextUtils.isEmpty(taskLog.attachmentsJson)) {
            ArrayList<Attachment> attachments = Attachment.deserialize(JsonUtility.parseJsonObject(taskLog.attachmentsJson));
            if (attachments != null && !attachments.isEmpty()) {
                attachment = attachments.get(0);
            }
        }
        File file = TextUtils.isEmpty(attachmentFilePath) ? null : new File(attachmentFilePath);
        // A location attachment, an empty path, or a file that no longer exists all skip the
        // upload. The log is then posted with its attachmentsJson unchanged.
        if (attachment == null || attachment.type == AttachmentType.LOCATION || file == null || !file.exists()) {
            createTaskLog(activity, taskId, taskLog, listener);
            return;
        }
        new UploadAttachment(TaskForceApplication.getUploadAttachmentUrl(taskId, attachment.mimeType),
                file, attachment, activity, new AttachmentStatusListener() {
            @Override
            public void onPublishProgress(int progress, Attachment attachment) {
            }

            @Override
            public void completed(Attachment uploadedAttachment, boolean isSucceeded, Date uploadDate) {
            }

            @Override
            public void completed(Attachment uploadedAttachment, boolean isSucceeded) {
                if (isSucceeded) {
                    // The service names the file anew: it moves to its new name, with its preview.
                    String path = AttachmentDirectory.getTaskForceAttachmentPath(taskId, uploadedAttachment.id.toString());
                    // A failed copy is only logged, and the log is still posted. The original file
                    // is deleted only when its copy did not throw, and likewise for the preview.
                    try {
                        StorageUtility.copyFile(new File(attachmentFilePath), new File(path));
                        new File(attachmentFilePath).delete();
                        File preview = new File(attachmentFilePath + "_preview");
                        if (preview.exists()) {
                            StorageUtility.copyFile(preview, new File(path + "_preview"));
                            preview.delete();
                        }
                    } catch (IOException e) {
                        Logger.error("SendBox", "Failed to move the uploaded file", e);
                    }
                    // attachmentsJson is rebuilt to hold only the uploaded attachment. The row is
                    // saved again under the same Id before posting, so the stored log already
                    // refers to the uploaded attachment if the post then fails.
                    JsonWriter writer = new JsonWriter();
                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                    attachments.add(uploadedAttachment);
                    Attachment.serialize(writer, attachments);
                    taskLog.attachmentsJson = writer.close();
                    taskLog.attachment = null;
                    saveTaskLogToDb(activity, taskLog);
                    createTaskLog(activity, taskId, taskLog, listener);
                } else {
                    // A failed upload reports failure without posting the log. The row stays as
                    // first saved, with status SENDING.
                    listener.onSendFailed(taskId, taskLog);
                }
            }
        });
    }

    private static void createTaskLog(Context context, final Guid taskId, final TaskLog taskLog, final OnSendingCompleted listener) {
        // The request runs asynchronously on the shared engine, and the outcome is decided only in
        // the callback below.
        TaskForceApplication.getTaskForceEngine().invokeAsync(new CreateTaskLog(taskId, taskLog), 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                CreateTaskLog.Result result = ((CreateTaskLog) item).getOutput();
                // A reply that arrives with a nonzero code counts as a failure, the same as a
                // transport failure. Only code 0 passes the service's timestamp to the listener.
                if (result.code == 0) {
                    listener.onSendSuccessful(taskId, result.timestamp, taskLog);
                } else {
                    listener.onSendFailed(taskId, taskLog);
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                listener.onSendFailed(taskId, taskLog);
            }
        });
    }

    /**
     * Writes every column from the log. With CONFLICT_REPLACE, an existing row with the same Id is
     * replaced, which is how sendTaskLog updates its SENDING row after the upload. The id, taskId
     * and creatorUserId must all be set, since toString is called on each.
     */
    private static void saveTaskLogToDb(Context context, TaskLog taskLog) {
        ContentValues values = new ContentValues();
        values.put("Id", taskLog.id.toString());
        values.put("TaskId", taskLog.taskId.toString());
        values.put("CreatorUserId", taskLog.creatorUserId.toString());
        values.put("CreatedDate", DateTimeUtility.getDateTimeString(taskLog.createdDate));
        values.put("Type", taskLog.type.vaule());
        values.put("Text", taskLog.text);
        values.put("AttachmentsJson", taskLog.attachmentsJson);
        values.put("Status", taskLog.status.vaule());
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    /** The task's logs not yet on the service, oldest first. */
    public static ArrayList<TaskLog> getTaskLogsFromDb(Context context, Guid taskId) {
        ArrayList<TaskLog> taskLogs = new ArrayList<TaskLog>();
        DatabaseHelper helper = new DatabaseHelper(context);
        // Rows are ordered by the CreatedDate text as written by
        // DateTimeUtility.getDateTimeString, not by a parsed date.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "TaskId = ?", new String[]{taskId.toString()},
                null, null, "CreatedDate");
        while (cursor.moveToNext()) {
            // Only the stored columns are filled in. taskLog.attachment is left unset, and the
            // attachments are available only through attachmentsJson.
            TaskLog taskLog = new TaskLog();
            taskLog.id = Guid.parse(cursor.getString(cursor.getColumnIndex("Id")));
            taskLog.taskId = taskId;
            taskLog.creatorUserId = Guid.parse(cursor.getString(cursor.getColumnIndex("CreatorUserId")));
            taskLog.createdDate = DateTimeUtility.covertStringToDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
            taskLog.type = TaskLogType.vauleOf(cursor.getInt(cursor.getColumnIndex("Type")));
            taskLog.text = cursor.getString(cursor.getColumnIndex("Text"));
            taskLog.attachmentsJson = cursor.getString(cursor.getColumnIndex("AttachmentsJson"));
            taskLog.status = TaskLogSendStatus.vauleOf(cursor.getInt(cursor.getColumnIndex("Status")));
            taskLogs.add(taskLog);
        }
        cursor.close();
        helper.close();
        return taskLogs;
    }

    public static void deleteTaskLogFromDb(Context context, Guid taskLogId) {
        DatabaseHelper helper = new DatabaseHelper(context);
        // Deleting an Id that has no row changes nothing.
        helper.getWritableDatabase().delete(TABLE, "Id = ?", new String[]{taskLogId.toString()});
        helper.close();
    }

    public static void updateTaskLogStatusInDb(Context context, Guid taskLogId, TaskLogSendStatus status) {
        ContentValues values = new ContentValues();
        values.put("Status", status.vaule());
        DatabaseHelper helper = new DatabaseHelper(context);
        // Only Status changes; the other columns keep what the last save wrote.
        helper.getWritableDatabase().update(TABLE, values, "Id = ?", new String[]{taskLogId.toString()});
        helper.close();
    }

    /** Logs left SENDING (the app stopped or the connection dropped) count as failed. */
    public static void markAllTaskLogUnsend(Context context) {
        ContentValues values = new ContentValues();
        values.put("Status", TaskLogSendStatus.SENDFAILED.vaule());
        DatabaseHelper helper = new DatabaseHelper(context);
        // Every row still SENDING, in any task, becomes SENDFAILED in one statement. Rows in other
        // states are left alone.
        helper.getWritableDatabase().update(TABLE, values, "Status = ?", new String[]{String.valueOf(TaskLogSendStatus.SENDING.vaule())});
        helper.close();
    }
}
