package collaboration.common.emoji;

import android.common.log.Logger;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
                    InputStream in = appContext.getAssets().open("emoji/" + name);
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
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
