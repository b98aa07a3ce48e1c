/*
 * Keeps at most one indeterminate progress dialog for the whole app in a static field. Every show
 * method goes through open, which first dismisses whatever dialog is up, so a new request replaces
 * the old dialog instead of stacking a second one.
 */
package collaboration.infrastructure.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import collaboration.infrastructure.ui.R;

/** The one "please wait" dialog shown over a screen while a request runs. */
public class LoadingView {
    /**
     * Shared by all screens. It is null while no dialog is up, and dismiss resets it to null even
     * when the window's dismiss call throws.
     */
    private static ProgressDialog dialog;

    public static void show(Context context, Activity activity) {
        show(context, activity, R.string.loading);
    }

    public static void show(Context context, Activity activity, int messageId) {
        open(activity, context.getString(messageId));
    }

    /** The spinner alone, without a message. */
    public static void showEmpty(Context context, Activity activity) {
        open(activity, null);
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // Its window has already gone with its activity.
                }
            }
            dialog = null;
        }
    }

    private static void open(Activity activity, String message) {
        dismiss();
        // The earlier dismiss has already run, so with no usable activity nothing is shown and the
        // field stays null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.show();
    }
}
