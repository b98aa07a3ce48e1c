/*
 * Robolectric tests of sign-in against the stub backend. They cover account lookup, the password
 * step, the main screen's module bar, LoginHandler's error codes, and ending the stored usage
 * session when the app terminates. Each test first calls TestSupport.backend() to get a stub.
 * Answers arrive asynchronously, so tests poll with TestSupport.waitFor rather than asserting
 * right after a tap. tap and toast are package-visible because SettingsTest uses them too.
 */
package mimeno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;
import mimeno.app.action.MimeNoHeart;
import mimeno.app.login.LoginHandler;
import mimeno.common.ModuleApplication;
import mimeno.common.invokeitems.AppProfile;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SignInTest {

    /** A tap the screens take: they drop a second tap within half a second (Utils.isFastDoubleClick). */
    static void tap(View view) {
        try {
            // 550 ms is just past the 500 ms window, so consecutive taps in one test, even on
            // different views, are never dropped. An interrupt is rethrown unchecked because tap
            // declares no exceptions.
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }

    static LoginActivity lookUp(String account) {
        // Each call builds a fresh LoginActivity, so toast and dialog checks read whatever was
        // shown last across all of them.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_account_name)).setText(account);
        tap(activity.findViewById(R.id.go_next));
        return activity;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void lookupGoesToPasswordStepForSeededAccountAndSaysWhatIsWrongOtherwise() {
        TestSupport.backend();
        Context context = RuntimeEnvironment.getApplication();

        // An empty account is answered with the account_name_required toast rather than a dialog.
        lookUp("");
        assertEquals(context.getString(R.string.account_name_required), toast());

        lookUp("nobody@acme.example");
        // A lookup first shows a ProgressDialog, so the test waits until the latest alert dialog
        // is another kind before reading its title.
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(context.getString(R.string.not_legal_account), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        LoginActivity activity = lookUp("bob@acme.example");
        // The password field exists only after a successful lookup has switched the page to its
        // password step.
        TestSupport.waitFor(() -> activity.findViewById(R.id.input_password) != null);
        assertEquals("Bob Li", ((TextView) activity.findViewById(R.id.login_user_name)).getText().toString());
    }

    @Test
    public void passwordStepSignsInToMainScreenWithTheCorporationsModules() {
        Backend backend = TestSupport.backend();
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity activity = lookUp("alice@acme.example");
        TestSupport.waitFor(() -> activity.findViewById(R.id.input_password) != null);
        EditText password = (EditText) activity.findViewById(R.id.input_password);

        // Another account's password is refused with the sign_in_failed2 toast.
        password.setText("bob123");
        tap(activity.findViewById(R.id.sign_in));
        TestSupport.waitFor(() -> context.getString(R.string.sign_in_failed2).equals(toast()));

        password.setText("alice123");
        tap(activity.findViewById(R.id.sign_in));
        // peek leaves the intent in place, so the next line can take it with
        // getNextStartedActivity.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The stored user id must be the fixed id the stub backend holds for this account.
        assertEquals(Guid.parse("6B3F1AB6-5C39-42EA-9898-3C725012AD1D"), DirectoryConfiguration.getUserId(context));
        assertFalse(DirectoryConfiguration.getAccessToken(context).isEmpty());
        assertEquals(backend.url("directory"), DirectoryConfiguration.getDefaultDirectoryService(context));
        // A password sign-in is stored, but not the password's text.
        assertFalse(LoginConfiguration.getPassword(context).isEmpty());
        // All stored login values are joined into one string, so the raw password showing up in
        // any key or value fails the test.
        assertFalse(context.getSharedPreferences("LoginConfiguration", Context.MODE_PRIVATE).getAll().toString().contains("alice123"));

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        List<String> shown = new ArrayList<String>();
        ViewGroup bar = (ViewGroup) mainActivity.findViewById(R.id.main_modules);
        for (int i = 0; i < bar.getChildCount(); i++) {
            shown.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        List<String> modules = new ArrayList<String>();
        // After sign-in, MimeNoHeart.moduleApplications holds the corporation's modules, and every
        // title must appear in the bar.
        for (ModuleApplication module : MimeNoHeart.moduleApplications) {
            modules.add(module.title);
        }
        assertTrue(modules.contains("TalkTime") && modules.contains("Directory"));
        assertTrue(shown.containsAll(modules));

        // With the static module list cleared, the restarted main screen can fill its bar only by
        // loading the modules again.
        MimeNoHeart.moduleApplications = null;
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.waitFor(() -> ((ViewGroup) restarted.findViewById(R.id.main_modules)).getChildCount() > 0);
    }

    /** With no stored profile, a profile the server fails to give is reported, not an empty bar left. */
    @Test
    public void mainScreenSaysWhenTheProfileFails() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        Context context = RuntimeEnvironment.getApplication();
        // Removing the cached app profile, keyed by installation id, corporation id and the
        // engine's root URL, leaves no stored profile to fall back on.
        HttpCacheDb.remove(new AppProfile(DirectoryConfiguration.getClientInstallationId(context), DirectoryConfiguration.getCorporationId(context))
                .getCacheKey(CollaborationHeart.getMimeNoEngine().getRootUrl()));
        // Without AppModules in the stub data, the server's profile answer fails.
        backend.data().remove("AppModules");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> context.getString(R.string.loadingdata_http_error).equals(toast()));
    }

    @Test
    public void loginHandlerTellsEachRefusalApart() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("carol@acme.example", "carol123");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Each refusal is set up by changing the stub's data and then restored afterward, so every
        // check sees only one fault.
        assertEquals(LoginHandler.ERROR_INVALID_USERNAME, login(activity, "nobody@acme.example", "x"));
        assertEquals(LoginHandler.ERROR_INVALID_PASSWORD, login(activity, "carol@acme.example", "wrong"));
        // Marking the user record as LeftOffice turns a correct password into ERROR_LEAVE_OFFICE.
        backend.user("6B3F1AB6-A358-4209-96C7-6549712E396D").put("LeftOffice", true);
        assertEquals(LoginHandler.ERROR_LEAVE_OFFICE, login(activity, "carol@acme.example", "carol123"));
        backend.user("6B3F1AB6-A358-4209-96C7-6549712E396D").put("LeftOffice", false);
        // An expired corporation gives ERROR_EMAIL_EXPIRED even when the credentials are right.
        backend.data().getJSONObject("Corporation").put("Expired", true);
        assertEquals(LoginHandler.ERROR_EMAIL_EXPIRED, login(activity, "carol@acme.example", "carol123"));
        backend.data().getJSONObject("Corporation").put("Expired", false);

        // -5: an installation the server does not know is installed again, then signed in.
        DirectoryConfiguration.setClientInstallationId(activity, Guid.newGuid());
        assertEquals(0, login(activity, "carol@acme.example", "carol123"));
        // -3: the account is not of the stored corporation.
        DirectoryConfiguration.setCorporationId(activity, Guid.newGuid());
        assertEquals(LoginHandler.ERROR_INVALID_USERNAME, login(activity, "carol@acme.example", "carol123"));
    }

    /** LoginHandler's error code for the sign-in, 0 when it succeeds. */
    private static int login(Activity activity, String account, String password) {
        // A one-element array lets the anonymous callback write the outcome. -1 means no callback
        // has fired yet, and waitFor polls until one does. Success becomes 0 and a failure becomes
        // its error code, so statusCode is dropped.
        final int[] outcome = {-1};
        new LoginHandler(activity).login(1, account, password, new LoginHandler.LoginCallback() {
            @Override
            public void onSuccess() {
                outcome[0] = 0;
            }

            @Override
            public void onFailure(int errorCode, int statusCode) {
                outcome[0] = errorCode;
            }
        });
        TestSupport.waitFor(() -> outcome[0] != -1);
        return outcome[0];
    }

    @Test
    public void endOfTheAppEndsTheStoredUsageSession() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("bob@acme.example", "bob123");
        Guid session = Guid.newGuid();
        // A fresh session id is stored so the test can recognise exactly this session in the
        // stub's data.
        DirectoryConfiguration.setKPISessionId(RuntimeEnvironment.getApplication(), session);
        MainApplication.getInstance().onTerminate();
        // onTerminate must report the stored session to the backend. The null check allows for
        // EndedSessions not existing until a session has ended.
        TestSupport.waitFor(() -> backend.data().getJSONArray("EndedSessions") != null
                && backend.data().getJSONArray("EndedSessions").contains(session.toString()));
    }
}
