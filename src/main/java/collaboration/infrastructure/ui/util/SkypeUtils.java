package collaboration.infrastructure.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import collaboration.infrastructure.CollaborationHeart;

/**
 * The Skype app: whether it is installed, and opening a meeting link in it (or its store page when
 * it is not installed).
 */
public class SkypeUtils {
    public static final String SKYPE_PACKAGE = "com.skype.raider";

    public static boolean haveInstall() {
        try {
            CollaborationHeart.getAppContext().getPackageManager().getPackageInfo(SKYPE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openOrDownLoad(String url) {
        Context context = CollaborationHeart.getAppContext();
        Intent intent;
        if (haveInstall()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(SKYPE_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SKYPE_PACKAGE));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
