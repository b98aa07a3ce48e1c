package mimeno.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.FormatValidation;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import collaboration.infrastructure.CollaborationHeart;
import com.garmedor.talktime.database.TalkTimeDatabaseHelper;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.utilities.LoginConfiguration;
import mimeno.app.login.LoginHandler;
import mimeno.app.login.LookupHandler;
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

    /** Lets what the test started finish on the main looper (called by AppTestRunner after each test). */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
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

    /** Pulls the list down, as a user asks for what is above its first row. */
    @SuppressWarnings("unchecked")
    public static void pullDown(PullToRefreshListView view) throws Exception {
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(view)).onPullDownToRefresh(view);
    }

    /**
     * Signs the account (e-mail or mobile number) in against the backend as the sign-in screens do,
     * without them: the lookup (LookupHandler) and then the password step (LoginHandler), storing
     * what they store. Afterwards the app is signed in: user id, access token, service URLs, and
     * the modules of the app profile in MimeNoHeart. Call backend() first.
     */
    public static void signIn(String account, String password) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int accountType = FormatValidation.isEmail(account) ? 1 : 10;
        final String[] outcome = new String[1];
        new LookupHandler(activity).lookup(accountType, account, null, new LookupHandler.LookupCallback() {
            @Override
            public void onSuccess(DirectoryUser user) {
                LoginConfiguration.setAccountType(activity, accountType);
                new LoginHandler(activity).login(accountType, LoginConfiguration.getAccountName(activity), password,
                        new LoginHandler.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                LoginConfiguration.setPassword(activity, password);
                                LoginConfiguration.setAutoSignIn(activity, false);
                                outcome[0] = "signed in";
                            }

                            @Override
                            public void onFailure(int errorCode, int statusCode) {
                                outcome[0] = "sign-in failed: error " + errorCode + ", HTTP " + statusCode;
                            }
                        });
            }

            @Override
            public void onFailure(int errorCode) {
                outcome[0] = "lookup failed: error " + errorCode;
            }
        });
        waitFor(() -> outcome[0] != null);
        if (!"signed in".equals(outcome[0])) {
            fail(account + ": " + outcome[0]);
        }
    }
}
