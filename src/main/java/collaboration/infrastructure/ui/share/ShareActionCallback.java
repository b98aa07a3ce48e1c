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

    /** iconResId is the sharing app's icon; the outcome is told as a toast, which shows none. */
    public ShareActionCallback(Context context, int iconResId, String title) {
        this.context = context;
        this.title = title;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Toast.makeText(context, context.getString(R.string.share_completed, title), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Toast.makeText(context, context.getString(R.string.share_failed, title), Toast.LENGTH_SHORT).show();
    }
}
