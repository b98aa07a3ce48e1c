package com.handmark.pulltorefresh.library.internal;

/** Helpers the app's screens share. */
public class Utils {
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** True for a tap that follows the last one within half a second: a double tap to ignore. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        if (interval >= 0 && interval < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
