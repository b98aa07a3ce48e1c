package collaboration.common.emoji;

import android.content.Context;

/** The emoji the chat input offers and the text shows. */
public class Emoji {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
