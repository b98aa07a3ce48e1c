package mimeno.app.crashhandler;

import android.app.Application;
import android.common.log.Logger;

/**
 * Writes an uncaught exception to the app's log before the default handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Application application) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Logger.error("CrashHandler", "Uncaught exception in " + thread.getName(), error);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, error);
        }
    }
}
