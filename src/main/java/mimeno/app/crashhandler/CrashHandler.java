package mimeno.app.crashhandler;

import android.app.Application;
import android.common.log.Logger;

/**
 * Writes an uncaught exception to the app's log before the default handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private boolean installed;

    public static CrashHandler getInstance() {
        return instance;
    }

    /** Installs the handler once, in front of the handler there was. */
    public void init(Application application) {
        if (!installed) {
            installed = true;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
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
