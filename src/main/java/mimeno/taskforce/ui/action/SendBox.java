package mimeno.taskforce.ui.action;

import android.content.Context;

/**
 * The task logs waiting to be sent. Placeholder with only the member sign-in calls, so that
 * LoginHandler compiles; the TaskForce module's work replaces this file with the whole class.
 */
public class SendBox {

    /** Marks the task logs still being sent as not sent (nothing is kept yet in this placeholder). */
    public static void markAllTaskLogUnsend(Context context) {
    }
}
