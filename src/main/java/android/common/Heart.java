package android.common;

import android.content.Context;

/** Holds the application context for the base library. */
public class Heart {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
