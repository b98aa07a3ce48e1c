/*
 * Sends new logs to a wish and keeps the ones that fail. Each public send method builds a log (a
 * new id, the creator, a UTC time and sending status). send then posts messageThumbGenerated,
 * uploads the attachment file when there is one, and calls createWishLog. On success, any stored
 * failure is deleted and messageReceivedByAck is posted with the local id and the service's log.
 * Every failure goes to sendFailed, which writes the log's JSON into the user's FailedWishLogs
 * table and posts messageSendError. getWishLogsFromDb reads those rows back, and resendMessage
 * runs a stored log through the same path again.
 */
package mimeno.wishingwell.ui.utils;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import mimeno.wishingwell.invokeitems.CreateWishLog;
import mimeno.wishingwell.model.WishLog;
import mimeno.wishingwell.ui.WishingWellApplication;

import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.models.AttachmentType;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sends the user's logs to a wish (their CreatedTime in UTC, as the service's). A log is shown at once (messageThumbGenerated), its attachment
 * file, if any, is uploaded, then the log is posted: the service's copy replaces it
 * (messageReceivedByAck), or it is marked failed and kept on the device (messageSendError) until it
 * is sent again.
 */
public class MessagesController {
	private static final MessagesController instance = new MessagesController();

	public static MessagesController getInstance() {
		return instance;
	}

	public void sendMessageTextOnly(Context context, Guid wishId, String text) {
		WishLog wishLog = newWishLog(context, wishId);
		wishLog.setText(text);
		send(context, wishId, wishLog, null, false);
	}

	/** A log with the attachment whose file is at filePath. */
	public void sendMessageViaAttachment(Context context, Guid wishId, Attachment attachment, String filePath) {
		WishLog wishLog = newWishLog(context, wishId);
		wishLog.setAttachmentsJson(serialize(attachment));
		send(context, wishId, wishLog, filePath, false);
	}

	/** A log with a location, which has no file. */
	public void sendMessageLocation(Context context, Guid wishId, Attachment attachment) {
		WishLog wishLog = newWishLog(context, wishId);
		wishLog.setAttachmentsJson(serialize(attachment));
		send(context, wishId, wishLog, null, false);
	}

	/** Sends a failed log again; its attachment's file, if any, is still at its path. */
	public void resendMessage(Context context, Guid wishId, WishLog wishLog) {
		String filePath = null;
		Attachment attachment = WishLog.deserializeAttachment(wishLog);
		// A location has no file, so its retry posts the log straight away; other attachments are
		// uploaded again from the path of their current id.
		if (attachment != null && attachment.type != AttachmentType.LOCATION) {
			filePath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachment.id.toString());
		}
		// Set before send, so the row shown through messageThumbGenerated carries the sending mark
		// again instead of the failed one.
		wishLog.setSendStatus(WishLog.SEND_STATUS_SENDING);
		send(context, wishId, wishLog, filePath, true);
	}

	/** The logs of the wish that failed to be sent, oldest first. */
	public List<WishLog> getWishLogsFromDb(Context context, Guid wishId) {
		List<WishLog> wishLogs = new ArrayList<WishLog>();
		SQLiteDatabase db = openDatabase(context);
		// CreatedTime is stored as milliseconds, so ordering by it lists the logs oldest first.
		Cursor cursor = db.rawQuery("SELECT Json FROM FailedWishLogs WHERE WishId = ? ORDER BY CreatedTime",
				new String[]{wishId.toString()});
		try {
			while (cursor.moveToNext()) {
				// The stored JSON was written after the status became failed, so these logs come
				// back marked failed.
				wishLogs.add(JSON.parseObject(cursor.getString(0), WishLog.class));
			}
		} finally {
			// Closed in finally, so a parse error still closes both the cursor and the database.
			cursor.close();
			db.close();
		}
		return wishLogs;
	}

	private WishLog newWishLog(Context context, Guid wishId) {
		WishLog wishLog = new WishLog();
		// A local id: it keys the failed row and, on success, is sent with messageReceivedByAck so
		// the row can be swapped for the service's copy.
		wishLog.setId(Guid.newGuid());
		wishLog.setWishId(wishId);
		wishLog.setCreatorUserId(DirectoryConfiguration.getUserId(context));
		// Stored in UTC; WWLogAdapter converts it back to local time for display.
		wishLog.setCreatedTime(DateTimeUtility.convertLocalToUtc(new Date()));
		wishLog.setSendStatus(WishLog.SEND_STATUS_SENDING);
		return wishLog;
	}

	private static String serialize(Attachment attachment) {
		JsonWriter writer = new JsonWriter();
		// AttachmentsJson holds a list, so the single attachment is wrapped in a one-item list.
		List<Attachment> attachments = new ArrayList<Attachment>();
		attachments.add(attachment);
		Attachment.serialize(writer, attachments);
		return writer.close();
	}

	private void send(final Context context, final Guid wishId, final WishLog wishLog, final String filePath, boolean isRetry) {
		// Posted before any network call so the log shows at once; isRetry is passed along so
		// listeners can tell a resend from a new log.
		WWNotificationCenter.getInstance().postNotificationName(WWNotificationCenter.messageThumbGenerated, wishLog, isRetry);
		final Attachment attachment = WishLog.deserializeAttachment(wishLog);
		// A log with no file to upload, such as text or a location, is posted directly.
		if (filePath == null || attachment == null) {
			createWishLog(context, wishId, wishLog);
			return;
		}
		AttachmentManager.getInstance().uploadFile(context, wishId, attachment, filePath, new AttachmentManager.FileLoaderDelegate() {
			@Override
			public void fileUploadProgressChanged(String path, float progress) {
				WWNotificationCenter.getInstance().postNotificationName(WWNotificationCenter.FileUploadProgressChanged, path, progress);
			}

			@Override
			public void fileDidUploaded(String path, Guid attachmentId) {
				// The file (and an image's preview) moves to the path of the id the service gave it.
				String newPath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachmentId.toString());
				// The move goes from the upload path to the new id's path, so a later resend or
				// open finds the file there. A failed move is printed, and the log is posted
				// anyway.
				try {
					moveFile(path, newPath);
					if (new File(path + "_preview").exists()) {
						moveFile(path + "_preview", newPath + "_preview");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Serialized again after the upload, so the log carries the id the service gave
				// the attachment.
				wishLog.setAttachmentsJson(serialize(attachment));
				WWNotificationCenter.getInstance().postNotificationName(WWNotificationCenter.FileDidUpload, path, attachmentId);
				createWishLog(context, wishId, wishLog);
			}

			@Override
			public void fileDidFailedUpload(String path) {
				WWNotificationCenter.getInstance().postNotificationName(WWNotificationCenter.FileDidFailUpload, path);
				sendFailed(context, wishLog);
			}

			@Override
			public void fileDidLoaded(Guid attachmentId, String path, File finalFile, int requestId) {
			}

			@Override
			public void fileDidFailedLoad(Guid attachmentId, String path, int canceled) {
			}

			@Override
			public void fileLoadProgressChanged(String path, float progress) {
			}
		});
	}

	private static void moveFile(String from, String to) throws IOException {
		// Copy, then delete. When both paths are the same, nothing happens, so the file is not
		// deleted out from under itself.
		if (!from.equals(to)) {
			StorageUtility.copyFile(new File(from), new File(to));
			new File(from).delete();
		}
	}

	private void createWishLog(final Context context, final Guid wishId, final WishLog wishLog) {
		CreateWishLog item = new CreateWishLog(wishId, wishLog);
		WishingWellApplication.getWishingWellEngine().invokeAsync(item, 3, false, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				CreateWishLog.Result result = ((CreateWishLog) item).getOutput();
				// Only a zero code with a returned log is success; any other result takes the
				// failure path.
				if (result.code == 0 && result.wishLog != null) {
					// Removes the stored row if this was a resend; for a first send there is
					// nothing to delete.
					deleteFailed(context, wishLog.getId());
					WWNotificationCenter.getInstance().postNotificationName(WWNotificationCenter.messageReceivedByAck,
							wishLog.getId(), result.wishLog);
				} else {
					sendFailed(context, wishLog);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				sendFailed(context, wishLog);
			}
		});
	}

	private void sendFailed(Context context, WishLog wishLog) {
		// Set before serializing, so the stored JSON carries the failed status.
		wishLog.setSendStatus(WishLog.SEND_STATUS_SEND_FAILED);
		ContentValues values = new ContentValues();
		values.put("Id", wishLog.getId().toString());
		values.put("WishId", wishLog.getWishId().toString());
		// The UTC time in milliseconds, used only for ordering.
		values.put("CreatedTime", wishLog.getCreatedTime().getTime());
		values.put("Json", JSON.toJSONString(wishLog));
		SQLiteDatabase db = openDatabase(context);
		// CONFLICT_REPLACE on the Id primary key means a log that fails again overwrites its own
		// row instead of adding a second one.
		db.insertWithOnConflict("FailedWishLogs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		WWNotificationCenter.getInstance().postNotificationName(WWNotificationCenter.messageSendError, wishLog.getId(), wishLog);
	}

	private void deleteFailed(Context context, Guid wishLogId) {
		SQLiteDatabase db = openDatabase(context);
		db.delete("FailedWishLogs", "Id = ?", new String[]{wishLogId.toString()});
		db.close();
	}

	/** The signed-in user's own database of failed logs. */
	private static SQLiteDatabase openDatabase(Context context) {
		// One database per signed-in user, named after the user id; each caller opens it and
		// closes it after a single operation.
		SQLiteDatabase db = context.openOrCreateDatabase("WishingWell_" + DirectoryConfiguration.getUserId(context) + ".db",
				Context.MODE_PRIVATE, null);
		// Run on every open, so the table exists before any query or insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS FailedWishLogs (Id TEXT PRIMARY KEY, WishId TEXT, CreatedTime INTEGER, Json TEXT)");
		return db;
	}
}
