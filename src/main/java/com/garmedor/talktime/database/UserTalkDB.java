/*
 * Keeps the UserTalk row of one user in one talk, keyed by TalkId and UserId, under the same lock
 * and helper as the other tables.
 */
package com.garmedor.talktime.database;

import android.common.DateTimeUtility;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garmedor.talktime.entity.UserTalkEntity;

/**
 * One user's settings for one talk in talktime.db.
 */
public class UserTalkDB {

	/** Stores the settings; a stored row keeps its Top value. */
	public static void updateOrInsertTalk(Context context, UserTalkEntity userTalk) {
		ContentValues values = new ContentValues();
		values.put("NeedNotification", userTalk.NeedNotification ? 1 : 0);
		// A null image or timestamp is stored as NULL, overwriting any stored value.
		values.put("Image", userTalk.Image == null ? null : userTalk.Image.toString());
		values.put("TimeStamp", userTalk.Timestamp == null ? null : DateTimeUtility.getDateTimeString(userTalk.Timestamp));
		String[] key = new String[] { userTalk.TalkId.toString(), userTalk.UserId.toString() };
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getWritableDatabase();
			try {
				// Update first; only when no row matched is the key added and a new row inserted
				// with Top 0.
				if (db.update("UserTalk", values, "TalkId = ? AND UserId = ?", key) == 0) {
					values.put("TalkId", key[0]);
					values.put("UserId", key[1]);
					values.put("Top", 0);
					db.insert("UserTalk", null, values);
				}
			} finally {
				db.close();
			}
		}
	}
}
