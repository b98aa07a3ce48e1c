// Stand-in for MobTech MobTools' com.mob.tools.utils.R (not served by any registry): only
// getCachePath, the folder where the app writes files to share.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {

    /**
     * The share cache folder (made if missing), ending in a separator so callers append a file
     * name; category, when given, is a sub-folder of it.
     */
    public static String getCachePath(Context context, String category) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "ShareSDK");
        if (category != null) {
            dir = new File(dir, category);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
