/*
 * Hides the soft keyboard: the one-argument form picks a view of the activity and passes it to the
 * two-argument form, which asks the input method service to hide it.
 */
package collaboration.infrastructure.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Hides the soft keyboard. */
public class KeyboardManager {

    /** Hides the keyboard of the activity's focused view. */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            // With nothing focused, the decor view still carries the window's token; a context
            // that is no activity does nothing.
            hideKeyboard(context, view != null ? view : activity.getWindow().peekDecorView());
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
