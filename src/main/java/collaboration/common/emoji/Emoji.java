package collaboration.common.emoji;

import android.common.StorageUtility;
import android.common.log.Logger;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The emoji the chat input offers and the text shows. The animated (GIF) emoji ship in the app's
 * assets (emoji/*.gif); initialize copies them to the app's files, where sourcePath finds each.
 */
public class Emoji {
    private static Context appContext;
    private static final ArrayList<Emoji> gifEmojis = new ArrayList<Emoji>();

    public String name;
    /** The emoji's GIF file on the device. */
    public String sourcePath;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        gifEmojis.clear();
        try {
            File directory = new File(appContext.getFilesDir(), "emoji");
            directory.mkdirs();
            String[] names = appContext.getAssets().list("emoji");
            for (String name : names == null ? new String[0] : names) {
                File file = new File(directory, name);
                if (!file.exists()) {
                    StorageUtility.copyStream(appContext.getAssets().open("emoji/" + name), file);
                }
                Emoji emoji = new Emoji();
                emoji.name = name.replace(".gif", "");
                emoji.sourcePath = file.getAbsolutePath();
                gifEmojis.add(emoji);
            }
        } catch (IOException e) {
            Logger.error("Emoji", "Failed to copy the emoji", e);
        }
    }

    /** The animated emoji the input offers. */
    public static ArrayList<Emoji> getGifEmojis() {
        return gifEmojis;
    }

    /** The text to show; emoji in it are Unicode characters, which the text view draws itself. */
    public static Spanned getSpanned(String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
