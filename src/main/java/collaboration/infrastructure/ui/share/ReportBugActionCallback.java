package collaboration.infrastructure.ui.share;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import collaboration.infrastructure.ui.R;

import java.util.HashMap;

/** Tells the user how sending a problem report (the app's log) went, under the app's title. */
public class ReportBugActionCallback implements PlatformActionListener {
    private final Context context;
    private final String title;

    /** iconResId is the app's icon; the outcome is told as a toast, which shows none. */
    public ReportBugActionCallback(Context context, int iconResId, String title) {
        this.context = context;
        this.title = title;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Toast.makeText(context, context.getString(R.string.report_bug_completed, title), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Toast.makeText(context, context.getString(R.string.report_bug_failed, title), Toast.LENGTH_SHORT).show();
    }
}
