package collaboration.infrastructure.ui.share;

import android.content.Context;

import collaboration.infrastructure.ui.R;

/** Tells the user how sending a problem report (the app's log) went, under the app's title. */
public class ReportBugActionCallback extends ShareActionCallback {

    /** iconResId is the app's icon; the outcome is told as a toast, which shows none. */
    public ReportBugActionCallback(Context context, int iconResId, String title) {
        super(context, title, R.string.report_bug_completed, R.string.report_bug_failed);
    }
}
