// Stand-in for MobTech ShareSDK's Platform (not served by any registry): one share target, its
// listener and the share parameters the app fills in.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {

    /** The action number passed to the listener for a share. */
    public static final int ACTION_SHARE = 9;

    protected final Context context;
    protected PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Hands the content to the target; the listener hears how it went. */
    public abstract void share(ShareParams params);

    /** Hands the content to the app the intent starts; the listener hears whether one could be started. */
    protected void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            error(e);
            return;
        }
        complete();
    }

    private void complete() {
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    protected void error(Throwable t) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, t);
        }
    }

    /** The fields the app sets on a share; each platform reads those it can send. */
    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public int shareType;
        public String imagePath;
        public String filePath;
        public Bitmap imageData;
    }
}
