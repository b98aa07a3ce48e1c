package collaboration.infrastructure.ui.share;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import collaboration.infrastructure.ui.R;

import java.util.HashMap;

/** Tells the user how a share went, under the sharing app's title. */
public class ShareActionCallback implements PlatformActionListener {
    private final Context context;
    private final String title;
    private final int completedId;
    private final int failedId;

    /** iconResId is the sharing app's icon; the outcome is told as a toast, which shows none. */
    public ShareActionCallback(Context context, int iconResId, String title) {
        this(context, title, R.string.share_completed, R.string.share_failed);
    }

    /** The outcome told with these texts (each formatted with the title). */
    protected ShareActionCallback(Context context, String title, int completedId, int failedId) {
        this.context = context;
        this.title = title;
        this.completedId = completedId;
        this.failedId = failedId;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Toast.makeText(context, context.getString(completedId, title), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Toast.makeText(context, context.getString(failedId, title), Toast.LENGTH_SHORT).show();
    }
}
