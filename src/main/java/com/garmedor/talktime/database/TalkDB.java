package com.garmedor.talktime.database;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.garmedor.talktime.entity.MessageSendStatus;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The signed-in user's talks in talktime.db: name, type, image, last message, unread count and
 * whether the user pinned the talk. Dates are kept as DateTimeUtility text in local time.
 */
public class TalkDB {

	/**
	 * The helper of the signed-in user's database. The helper keeps the id of the user it was built
	 * for, so after another user signs in it is built again for the new user's storage.
	 */
	static TalkTimeDatabaseHelper helper(Context context) {
		if (!DirectoryConfiguration.getUserId(context).equals(TalkTimeDatabaseHelper.userId)) {
			TalkTimeDatabaseHelper.resetHelper(context);
		}
		return TalkTimeDatabaseHelper.getInstance(context);
	}

	/** The talk with its participants, or null when it is not stored. */
	public static TalkEntity getTalk(Context context, Guid talkId) {
		TalkEntity talk = null;
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = helper(context).getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("SELECT * FROM Talk WHERE Id = ?", new String[] { talkId.toString() });
				if (cursor.moveToFirst()) {
					talk = readTalk(cursor);
				}
				cursor.close();
			} finally {
				db.close();
			}
		}
		if (talk != null) {
			talk.Participants = TalkParticipantDB.getTalkParticipants(context, talkId);
		}
		return talk;
	}

	/** All talks with their participants, pinned ones first, then the newest first. */
	public static ArrayList<TalkEntity> getTalks(Context context) {
		ArrayList<TalkEntity> talks = new ArrayList<TalkEntity>();
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = helper(context).getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("SELECT * FROM Talk", null);
				while (cursor.moveToNext()) {
					talks.add(readTalk(cursor));
				}
				cursor.close();
			} finally {
				db.close();
			}
		}
		for (TalkEntity talk : talks) {
			talk.Participants = TalkParticipantDB.getTalkParticipants(context, talk.Id);
		}
		Collections.sort(talks, new TalkEntity());
		return talks;
	}

	/**
	 * Stores the talk's id, name, type, image and creation date. A stored talk keeps its last
	 * message, unread count and pinned state.
	 */
	public static void updateOrInsertTalk(Context context, TalkEntity talk) {
		ContentValues values = new ContentValues();
		values.put("Name", talk.Name);
		values.put("Type", talk.Type.toInt());
		values.put("Image", talk.UserTalk == null || talk.UserTalk.Image == null ? null : talk.UserTalk.Image.toString());
		values.put("CreatedDate", talk.CreatedDate == null ? null : DateTimeUtility.getDateTimeString(talk.CreatedDate));
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = helper(context).getWritableDatabase();
			try {
				if (db.update("Talk", values, "Id = ?", new String[] { talk.Id.toString() }) == 0) {
					values.put("Id", talk.Id.toString());
					values.put("UnReadCount", 0);
					values.put("IsComposing", 0);
					values.put("SendStatus", MessageSendStatus.Sent.toInt());
					values.put("IsTop", 0);
					db.insert("Talk", null, values);
				}
			} finally {
				db.close();
			}
		}
	}

	public static void updateTalkLastMessage(Context context, Guid talkId, String text, String date,
			MessageSendStatus status) {
		ContentValues values = new ContentValues();
		values.put("LastMessageText", text);
		values.put("LastMessageDate", date);
		values.put("SendStatus", status.toInt());
		update(context, talkId, values);
	}

	/** Sets the talk's unread count; returns how many talks were changed (0 when not stored). */
	public static int updateTalkUnreadCount(Context context, Guid talkId, int count) {
		ContentValues values = new ContentValues();
		values.put("UnReadCount", count);
		return update(context, talkId, values);
	}

	public static void clearTalkUnreadCount(Context context, Guid talkId) {
		updateTalkUnreadCount(context, talkId, 0);
	}

	/** The unread messages of all talks. */
	public static int getAllUnreadMessageNumber(Context context) {
		int count = 0;
		for (int unreadCount : getUnreadCounts(context)) {
			count += unreadCount;
		}
		return count;
	}

	/** The unread count of each talk that has unread messages. */
	public static ArrayList<Integer> getUnreadCounts(Context context) {
		ArrayList<Integer> counts = new ArrayList<Integer>();
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = helper(context).getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("SELECT UnReadCount FROM Talk WHERE UnReadCount > 0", null);
				while (cursor.moveToNext()) {
					counts.add(cursor.getInt(0));
				}
				cursor.close();
			} finally {
				db.close();
			}
		}
		return counts;
	}

	public static boolean getIsTop(Context context, Guid talkId) {
		boolean isTop = false;
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = helper(context).getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("SELECT IsTop FROM Talk WHERE Id = ?", new String[] { talkId.toString() });
				if (cursor.moveToFirst()) {
					isTop = cursor.getInt(0) == 1;
				}
				cursor.close();
			} finally {
				db.close();
			}
		}
		return isTop;
	}

	public static void top(Context context, Guid talkId) {
		ContentValues values = new ContentValues();
		values.put("IsTop", 1);
		update(context, talkId, values);
	}

	public static void cancelTop(Context context, Guid talkId) {
		ContentValues values = new ContentValues();
		values.put("IsTop", 0);
		update(context, talkId, values);
	}

	public static void delete(Context context, Guid talkId) {
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = helper(context).getWritableDatabase();
			try {
				db.delete("Talk", "Id = ?", new String[] { talkId.toString() });
			} finally {
				db.close();
			}
		}
	}

	/** The stored one-to-one talk with the given user, or Guid.empty when there is none. */
	public static Guid QueryMessageTalkId(Context context, Guid userId) {
		Guid talkId = Guid.empty;
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = helper(context).getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("SELECT Talk.Id FROM Talk JOIN TalkParticipant ON Talk.Id = TalkParticipant.TalkId"
						+ " WHERE Talk.Type = ? AND TalkParticipant.UserId = ?",
						new String[] { String.valueOf(TalkType.OneToOne.toInt()), userId.toString() });
				if (cursor.moveToFirst()) {
					talkId = Guid.parse(cursor.getString(0));
				}
				cursor.close();
			} finally {
				db.close();
			}
		}
		return talkId;
	}

	private static int update(Context context, Guid talkId, ContentValues values) {
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = helper(context).getWritableDatabase();
			try {
				return db.update("Talk", values, "Id = ?", new String[] { talkId.toString() });
			} finally {
				db.close();
			}
		}
	}

	private static TalkEntity readTalk(Cursor cursor) {
		TalkEntity talk = new TalkEntity();
		talk.Id = Guid.parse(cursor.getString(cursor.getColumnIndex("Id")));
		talk.Name = cursor.getString(cursor.getColumnIndex("Name"));
		talk.Type = TalkType.valueOf(cursor.getInt(cursor.getColumnIndex("Type")));
		String image = cursor.getString(cursor.getColumnIndex("Image"));
		talk.UserTalk.TalkId = talk.Id;
		talk.UserTalk.Image = image == null || image.length() == 0 ? null : Guid.parse(image);
		talk.CreatedDate = date(cursor.getString(cursor.getColumnIndex("CreatedDate")));
		talk.lastMessageDate = date(cursor.getString(cursor.getColumnIndex("LastMessageDate")));
		talk.unreadCount = cursor.getInt(cursor.getColumnIndex("UnReadCount"));
		talk.isTop = cursor.getInt(cursor.getColumnIndex("IsTop")) == 1;
		return talk;
	}

	private static Date date(String text) {
		return text == null || text.length() == 0 ? null : DateTimeUtility.covertStringToDate(text);
	}
}
