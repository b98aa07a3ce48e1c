/*
 * Reads and writes the TalkParticipant table through the same helper and dbSync lock as TalkDB and
 * MessageDB; each call opens the signed-in user's database under the lock and closes it in
 * finally.
 */
package com.garmedor.talktime.database;

import android.common.Guid;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;

import java.util.ArrayList;

/**
 * The members of the signed-in user's talks in talktime.db.
 */
public class TalkParticipantDB {

	/** Stores each participant, replacing its stored row; a null list stores nothing. */
	public static void insertOrUpdateTalkParticipants(Context context, ArrayList<TalkParticipantEntity> participants) {
		if (participants == null) {
			return;
		}
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getWritableDatabase();
			try {
				// No transaction wraps the loop, so if a participant with a null field throws, the
				// rows before it stay stored.
				for (TalkParticipantEntity participant : participants) {
					ContentValues values = new ContentValues();
					values.put("TalkId", participant.TalkId.toString());
					values.put("UserId", participant.UserId.toString());
					values.put("Role", participant.Role.toInt());
					// replace inserts, or first deletes a stored row that clashes on a unique key
					// of the table's schema.
					db.replace("TalkParticipant", null, values);
				}
			} finally {
				db.close();
			}
		}
	}

	/** Deletes all participants of the talk. */
	public static void delete(Context context, Guid talkId) {
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getWritableDatabase();
			try {
				db.delete("TalkParticipant", "TalkId = ?", new String[] { talkId.toString() });
			} finally {
				db.close();
			}
		}
	}

	/**
	 * An empty list when the talk has no stored participants.
	 */
	public static ArrayList<TalkParticipantEntity> getTalkParticipants(Context context, Guid talkId) {
		ArrayList<TalkParticipantEntity> participants = new ArrayList<TalkParticipantEntity>();
		synchronized (TalkTimeDatabaseHelper.dbSync) {
			SQLiteDatabase db = TalkDB.helper(context).getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("SELECT UserId, Role FROM TalkParticipant WHERE TalkId = ?",
						new String[] { talkId.toString() });
				while (cursor.moveToNext()) {
					TalkParticipantEntity participant = new TalkParticipantEntity();
					// TalkId comes from the argument, not from the row.
					participant.TalkId = talkId;
					participant.UserId = Guid.parse(cursor.getString(0));
					// Any role number but Creator's 0 reads as Attendee.
					participant.Role = TalkParticipantRole.valueOf(cursor.getInt(1));
					participants.add(participant);
				}
				cursor.close();
			} finally {
				db.close();
			}
		}
		return participants;
	}
}
