package com.garmedor.talktime.database;

import android.content.Context;

/**
 * The TalkTime messages kept on the device. Placeholder with only the member sign-in calls, so that
 * LoginHandler compiles; the TalkTime module's work replaces this file with the whole class.
 */
public class MessageDB {

    /** Marks the messages still being sent as failed (nothing is kept yet in this placeholder). */
    public static void updateAllSendingMessagesStatus(Context context) {
    }
}
