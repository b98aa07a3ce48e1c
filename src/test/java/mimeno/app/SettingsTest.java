/*
 * Robolectric tests of the settings tab of the main screen. Each test signs a seeded account in
 * against the stub backend and opens the tab through settings(). It then drives one settings row
 * and follows the activity that row starts. Robolectric records started activities instead of
 * launching them, so a test takes the recorded intent, builds the next activity from it and
 * returns results with receiveResult. Row taps go through SignInTest.tap, which waits past the
 * screens' double-tap guard. The backend field is replaced on every settings() call, so it always
 * refers to the current test's stub.
 */
package mimeno.app;

import static mimeno.app.SignInTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import collaboration.infrastructure.ui.UserDetailActivity;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;
import mimeno.talktime.ui.UpdateNickNameActivity;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SettingsTest {
    /**
     * Set by settings() and read by the profile test to check what the server stored, not only
     * what the screen shows.
     */
    private static Backend backend;

    /** The main screen of a signed-in user, showing the settings. */
    private static MainActivity settings(String account, String password) {
        backend = TestSupport.backend();
        TestSupport.signIn(account, password);
        // The main screen is started with isLoginCompleted set to true, the same extra a finished
        // sign-in would pass along.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isLoginCompleted", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_modules);
        // The settings tab is taken to be the last child of the module bar, and clicking it
        // switches the main screen to the settings content.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // Runs the main looper's pending tasks so the tab switch and any posted view updates are
        // done before callers look up settings views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void textSizeChosenIsStoredAndShown() {
        MainActivity main = settings("bob@acme.example", "bob123");
        // Checks the title color on this tab and that the version row includes the app's version
        // name.
        assertEquals(Color.BLACK, main.getTitleBar().getTitleTextButton().getCurrentTextColor()); // on the white bar
        assertTrue(((TextView) main.findViewById(R.id.version_text)).getText().toString().contains("1.0.0"));
        tap(main.findViewById(R.id.textSize_info));
        // getNextStartedActivity removes the recorded intent, so it is kept as request and the
        // result can later be delivered against that same intent.
        Intent request = shadowOf(main).getNextStartedActivity();
        TextSizeActivity page = Robolectric.buildActivity(TextSizeActivity.class, request).setup().get();
        ((RadioButton) page.findViewById(R.id.text_size_super_large)).performClick();
        // Choosing super large stores text size 2 at once, before the main screen hears anything,
        // and the page then reports RESULT_OK.
        assertEquals(2, LoginConfiguration.getDefaultTextSize(main));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Only after the result is delivered does the main screen reread the stored size and
        // update its textSize_size label.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.textSize_super_large), ((TextView) main.findViewById(R.id.textSize_size)).getText().toString());
    }

    @Test
    public void myProfileEditsTheOwnTitleAndShowsTheSavedOne() {
        MainActivity main = settings("alice@acme.example", "alice123");
        tap(main.findViewById(R.id.personal_info));
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView title = (TextView) page.findViewById(R.id.user_title);
        // The profile loads asynchronously from the backend, so the test polls until the seeded
        // title is shown before tapping it.
        TestSupport.waitFor(() -> title.getText().toString().equals("Sales Manager"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.signature).getVisibility());   // none yet, still to be set
        title.performClick();
        Intent request = shadowOf(page).getNextStartedActivity();
        UpdateNickNameActivity edit = Robolectric.buildActivity(UpdateNickNameActivity.class, request).setup().get();
        EditText field = (EditText) edit.findViewById(R.id.nickname);
        assertEquals("Sales Manager", field.getText().toString());
        field.setText("Sales Director");
        edit.findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(edit::isFinishing);
        // The result comes back as RESULT_CANCELED, yet the page must still show the new title, so
        // its refresh cannot depend on the result code.
        shadowOf(page).receiveResult(request, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> title.getText().toString().equals("Sales Director"));
        // The stub backend's record for the signed-in user id must also hold the new Title.
        assertEquals("Sales Director", backend.user(DirectoryConfiguration.getUserId(page).toString()).getString("Title"));
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTheNextSignInTakesTheNewOne() {
        MainActivity main = settings("carol@acme.example", "carol123");
        tap(main.findViewById(R.id.change_password));
        ChangePasswordActivity page = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.old_password)).setText("wrong");
        ((EditText) page.findViewById(R.id.new_password)).setText("carol456");
        ((EditText) page.findViewById(R.id.confirm_password)).setText("carol456");
        // A wrong old password must be refused with the change_password_old_wrong toast and leave
        // the page open for another try.
        page.findViewById(R.id.change_password_submit).performClick();
        TestSupport.waitFor(() -> page.getString(R.string.change_password_old_wrong).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) page.findViewById(R.id.old_password)).setText("carol123");
        page.findViewById(R.id.change_password_submit).performClick();
        // A correct old password finishes the page.
        TestSupport.waitFor(page::isFinishing);
        // Signing the same account in with carol456 shows that the change reached the backend.
        TestSupport.signIn("carol@acme.example", "carol456");
    }

    @Test
    public void inviteByMailNamesTheCorporationAndBySmsGoesToTheSmsApp() {
        MainActivity main = settings("bob@acme.example", "bob123");
        long shown = System.currentTimeMillis();
        // This is a fixed half-second wait on wall-clock time rather than a check on any view.
        TestSupport.waitFor(() -> System.currentTimeMillis() > shown + 500); // the corporation's name arrives
        tap(main.findViewById(R.id.setting_invitation));
        // list() walks the latest dialog's view tree to find its choice list.
        ListView choices = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 is the mail choice, and its intent text must name the corporation that was
        // loaded earlier.
        choices.performItemClick(choices, 1, 1);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Join us at Acme Trading"));

        tap(main.findViewById(R.id.setting_invitation));
        choices = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 0 is the SMS choice, which opens an smsto: intent with no recipient and the
        // app's share text as sms_body.
        choices.performItemClick(choices, 0, 0);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals(main.getString(R.string.share_msm), sms.getStringExtra("sms_body"));
    }

    /**
     * Depth-first search for the first ListView in child order, returning null when there is none.
     * The loop re-checks instanceof on every turn, so a plain View with no children ends the loop
     * at once.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void signOutReturnsToSignInAndTheNextStartShowsIt() {
        MainActivity main = settings("bob@acme.example", "bob123");
        Context context = RuntimeEnvironment.getApplication();
        tap(main.findViewById(R.id.sign_out));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Signing out must also clear the stored login status, and not just open the sign-in
        // screen.
        assertEquals(LoginConfiguration.LoginStatus.NOT_LOGIN, LoginConfiguration.getLoginStatus(context));

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // idleFor moves the looper clock two seconds ahead so navigation that StartActivity posts
        // with a delay can run. Because of the cleared status, that navigation must lead to
        // sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
