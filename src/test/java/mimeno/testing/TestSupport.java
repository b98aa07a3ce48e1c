package mimeno.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import collaboration.infrastructure.CollaborationHeart;
import com.garmedor.talktime.database.TalkTimeDatabaseHelper;
import mimeno.stub.Backend;

/** Starts the stub backend for a test and waits for the app's asynchronous calls. */
public final class TestSupport {
    private static Backend backend;

    private TestSupport() {
    }

    /**
     * The backend at its seed state, set as the proxy for the app's fixed service URLs, with the
     * app's process-wide objects of earlier tests dropped.
     */
    public static Backend backend() {
        if (backend == null) {
            backend = Backend.start();
        }
        backend.reset();
        backend.useAsProxy();
        CollaborationHeart.resetCollaborationHeart(RuntimeEnvironment.getApplication());
        TalkTimeDatabaseHelper.resetHelper(RuntimeEnvironment.getApplication());
        return backend;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
