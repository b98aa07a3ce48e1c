/*
 * A static logging front: each call writes to Android's logcat at the matching level, then passes
 * the same line to the Logger that SetLogger last stored. Subclasses only supply write(). Until
 * SetLogger is called, lines go only to logcat.
 */
package android.common.log;

import android.util.Log;

/**
 * The app's log: goes to the logger set by SetLogger (the plain log file) and to logcat.
 */
public abstract class Logger {
    private static Logger logger;

    public static void SetLogger(Logger value) {
        logger = value;
    }

    protected abstract void write(String level, String tag, String message, Throwable error);

    public static void info(String tag, String message) {
        // String.valueOf gives logcat the text "null" when the message is null.
        Log.i(tag, String.valueOf(message));
        log("INFO", tag, message, null);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
        log("WARN", tag, message, null);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
        log("ERROR", tag, message, error);
    }

    private static void log(String level, String tag, String message, Throwable error) {
        // The field is read into a local once, so a SetLogger(null) from another thread between
        // the check and the call cannot make it fail.
        Logger current = logger;
        if (current != null) {
            current.write(level, tag, message, error);
        }
    }
}
