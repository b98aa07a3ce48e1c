package com.garmedor.talktime.database;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageSendStatus;
import com.garmedor.talktime.entity.MessageType;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The messages of the signed-in user's talks in talktime.db, in the order they were stored
 * (OrderId), with their send status, read state and whether a voice message was played
 * (broadcast).
 */
public class MessageDB {

	/** How many more messages each page (getMessages) shows. */
	private static final int PAGE_SIZE = 20;

	/**
	 * Stores the message after the talk's others. A message whose id is already stored is left as
	 * it is, so a message fetched twice shows once.
	 */
	public static void insertMessage(Context context, MessageEntity message, MessageSendStatus status, boolean read) {
		ContentValues values = new ContentValues();
		values.put("Id", message.Id.toString());
		values.put("TalkId", message.TalkId.toString());
		values.put("CreatorUserId", message.CreatorUserId.toString());
		values.put("Type", message.Type.toInt());
		values.put("Text", message.Text);
		values.put("AttachmentsJson", message.AttachmentsJson);
		values.put("CreatedDate", DateTimeUtility.getDateTimeString(message.CreatedDate));
		values.put("SendStatus", status.toInt());
		values.put("Read", read ? 1 : 0);
		values.put("broadcast", message.broadcast ? 1 : 0);
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getWritableDatabase();
			try {
				if (count(db, "SELECT COUNT(*) FROM Message WHERE Id = ?", message.Id.toString()) == 0) {
					message.index = db.insert("Message", null, values);
				}
			} finally {
				db.close();
			}
		}
	}

	/** Gives the message its new id (the service's, once sent) and status. */
	public static void updateMessage(Context context, Guid oldId, Guid newId, MessageSendStatus status, boolean read) {
		ContentValues values = new ContentValues();
		values.put("Id", newId.toString());
		values.put("SendStatus", status.toInt());
		values.put("Read", read ? 1 : 0);
		update(context, oldId, values);
	}

	public static void updateMessageAttachment(Context context, Guid messageId, String attachmentsJson) {
		ContentValues values = new ContentValues();
		values.put("AttachmentsJson", attachmentsJson);
		update(context, messageId, values);
	}

	/** Marks a voice message played (true) or not. */
	public static void updateRecoderBroadCast(Context context, Guid messageId, boolean broadcast) {
		ContentValues values = new ContentValues();
		values.put("broadcast", broadcast ? 1 : 0);
		update(context, messageId, values);
	}

	/** After a restart nothing is sending any more: every Sending message becomes SendFailed. */
	public static void updateAllSendingMessagesStatus(Context context) {
		ContentValues values = new ContentValues();
		values.put("SendStatus", MessageSendStatus.SendFailed.toInt());
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getWritableDatabase();
			try {
				db.update("Message", values, "SendStatus = ?",
						new String[] { String.valueOf(MessageSendStatus.Sending.toInt()) });
			} finally {
				db.close();
			}
		}
	}

	/**
	 * The talk's newest start + 20 messages, oldest first, each with its index (its OrderId). A
	 * page more is shown by calling again with start grown by the rows shown.
	 */
	public static ArrayList<MessageEntity> getMessages(Context context, Guid talkId, int start) {
		ArrayList<MessageEntity> messages = new ArrayList<MessageEntity>();
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("SELECT * FROM Message WHERE TalkId = ? ORDER BY OrderId DESC LIMIT ?",
						new String[] { talkId.toString(), String.valueOf(start + PAGE_SIZE) });
				while (cursor.moveToNext()) {
					messages.add(readMessage(cursor));
				}
				cursor.close();
			} finally {
				db.close();
			}
		}
		Collections.reverse(messages);
		return messages;
	}

	/** The message's send status, or null when it is not stored. */
	public static MessageSendStatus getMessageSendStatus(Context context, Guid messageId) {
		MessageSendStatus status = null;
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("SELECT SendStatus FROM Message WHERE Id = ?",
						new String[] { messageId.toString() });
				if (cursor.moveToFirst()) {
					status = MessageSendStatus.valueOf(cursor.getInt(0));
				}
				cursor.close();
			} finally {
				db.close();
			}
		}
		return status;
	}

	/** How many of the talk's messages are not read. */
	public static int getUnreadCount(Context context, Guid talkId) {
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getReadableDatabase();
			try {
				return count(db, "SELECT COUNT(*) FROM Message WHERE TalkId = ? AND Read = 0", talkId.toString());
			} finally {
				db.close();
			}
		}
	}

	/** Marks all of the talk's messages read. */
	public static void setRead(Context context, Guid talkId) {
		ContentValues values = new ContentValues();
		values.put("Read", 1);
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getWritableDatabase();
			try {
				db.update("Message", values, "TalkId = ?", new String[] { talkId.toString() });
			} finally {
				db.close();
			}
		}
	}

	public static void deleteMessage(Context context, Guid messageId) {
		delete(context, "Id = ?", messageId);
	}

	/** Deletes all of the talk's messages. */
	public static void deleteTalkMessage(Context context, Guid talkId) {
		delete(context, "TalkId = ?", talkId);
	}

	private static void delete(Context context, String where, Guid id) {
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getWritableDatabase();
			try {
				db.delete("Message", where, new String[] { id.toString() });
			} finally {
				db.close();
			}
		}
	}

	private static void update(Context context, Guid messageId, ContentValues values) {
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getWritableDatabase();
			try {
				db.update("Message", values, "Id = ?", new String[] { messageId.toString() });
			} finally {
				db.close();
			}
		}
	}

	private static int count(SQLiteDatabase db, String sql, String arg) {
		Cursor cursor = db.rawQuery(sql, new String[] { arg });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	private static MessageEntity readMessage(Cursor cursor) {
		MessageEntity message = new MessageEntity();
		message.Id = Guid.parse(cursor.getString(cursor.getColumnIndex("Id")));
		message.TalkId = Guid.parse(cursor.getString(cursor.getColumnIndex("TalkId")));
		message.CreatorUserId = Guid.parse(cursor.getString(cursor.getColumnIndex("CreatorUserId")));
		message.Type = MessageType.valueOf(cursor.getInt(cursor.getColumnIndex("Type")));
		message.Text = cursor.getString(cursor.getColumnIndex("Text"));
		message.AttachmentsJson = cursor.getString(cursor.getColumnIndex("AttachmentsJson"));
		message.CreatedDate = DateTimeUtility.covertStringToDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
		message.index = cursor.getLong(cursor.getColumnIndex("OrderId"));
		message.read = cursor.getInt(cursor.getColumnIndex("Read")) == 1;
		message.broadcast = cursor.getInt(cursor.getColumnIndex("broadcast")) == 1;
		return message;
	}
}
