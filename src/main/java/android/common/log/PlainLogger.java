/*
 * A Logger that appends each line to one file, with the local time to the millisecond, the level,
 * the tag, any stack trace, and the message. The file is opened and closed on every write.
 * instance() keeps one shared object and replaces it when a different path is given. write is
 * synchronized, so lines written through one instance do not interleave.
 */
package android.common.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends log lines to one plain text file. instance(null) returns the one made before. */
public class PlainLogger extends Logger {
    private static PlainLogger instance;

    private final File file;

    private PlainLogger(String path) {
        file = new File(path);
    }

    public static synchronized PlainLogger instance(String path) {
        // Trace: instance("/a") creates a logger; instance(null) then returns it; instance("/b")
        // replaces it; instance("/b") again keeps it.
        if (instance == null || (path != null && !path.equals(instance.getFileAbsolutePath()))) {
            instance = new PlainLogger(path);
        }
        return instance;
    }

    public String getFileAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    protected synchronized void write(String level, String tag, String message, Throwable error) {
        try {
            // The second argument opens the file in append mode, so earlier lines are kept.
            PrintWriter out = new PrintWriter(new FileWriter(file, true));
            try {
                // Locale.US keeps the stamp in ASCII digits whatever the device language.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                out.println(time + " " + level + " " + tag + ": " + message);
                if (error != null) {
                    error.printStackTrace(out);
                }
            } finally {
                // Closing in finally releases the file even when printing throws; a line that
                // cannot be written is dropped, and logcat already has it.
                out.close();
            }
        } catch (IOException ignored) {
        }
    }
}
