/*
 * Covers sign-in paths other than typing a password, each driving real activities against the stub
 * backend and checking the screens they start. The paths are a wechat_login result delivered by
 * broadcast, an O365 web sign-in, accounts not yet in a company, scanned codes in
 * AddCompanyCaptureActivity, and the forced-upgrade dialog on MainActivity. lookUp, tap and toast
 * are shared from SignInTest. The two helpers here wait for background work to start an activity
 * or show its answer dialog before anything is asserted.
 */
package mimeno.app;

import static mimeno.app.SignInTest.lookUp;
import static mimeno.app.SignInTest.tap;
import static mimeno.app.SignInTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.text.MessageFormat;

import collaboration.infrastructure.ui.InsideWebActivity;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;
import mimeno.app.login.WechatLoginResult;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class OtherWaysInTest {

    /**
     * Peeking leaves the started intent queued, so callers can still take it with
     * getNextStartedActivity afterwards.
     */
    private static void waitForStart(Activity activity, Class<?> type) {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Waits past a ProgressDialog shown while a request runs and returns the dialog shown after
     * it.
     */
    private static AlertDialog dialogShown() {
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void wechatWithoutTheAppSaysSoAndADeliveredSignInGoesToTheMainScreen() {
        TestSupport.backend();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(activity.findViewById(R.id.wechat_login));
        // The wechat_login button only shows a toast here, since the test environment has no such
        // app installed.
        assertEquals(activity.getString(R.string.please_install_wechat), toast());

        WechatLoginResult result = new WechatLoginResult();
        result.code = WechatLoginResult.ResultCode.SUCCESS;
        result.unionId = "wx-union-alice";
        result.openId = "wx-open-alice";
        result.nickName = "Alice";
        // Only the app's own screens may hand a sign-in to the lookup screen.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(LookupFragment.WETCHAT_LOGIN_TAG) || receiver.intentFilter.hasAction(LookupFragment.BEHAVIOR_RECIVER_TAG)) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        // A successful result arriving by broadcast completes the sign-in and opens MainActivity.
        activity.sendBroadcast(new Intent(LookupFragment.WETCHAT_LOGIN_TAG).putExtra("WechatLoginResult", result));
        waitForStart(activity, MainActivity.class);
        // Account type 30 is stored, together with the user id checked on the next line.
        assertEquals(30, LoginConfiguration.getAccountType(activity));
        assertEquals("6b3f1ab6-5c39-42ea-9898-3c725012ad1d", DirectoryConfiguration.getUserId(activity).toString());
    }

    @Test
    public void o365AccountGetsItsCorporationCreatedAndSignsIn() {
        Backend backend = TestSupport.backend();
        LoginActivity activity = lookUp("alice@acme365.example");
        waitForStart(activity, O365WebLoginActivity.class);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The web sign-in page is built from the intent LoginActivity sent, and its click sets a
        // result. That result is fed back to LoginActivity by hand, because Robolectric does not
        // return results between activities by itself.
        O365WebLoginActivity page = Robolectric.buildActivity(O365WebLoginActivity.class, request).setup().get();
        page.findViewById(R.id.o365_sign_in).performClick();
        shadowOf(activity).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitForStart(activity, MainActivity.class);
        // The stub records that the sign-in created the account's tenant.
        assertTrue(backend.data().getJSONArray("O365Tenants").getJSONObject(0).getBooleanValue("Created"));
        assertTrue(LoginConfiguration.isO365Login(activity));
        assertEquals("alice@acme365.example", LoginConfiguration.getAccountName(activity));
    }

    @Test
    public void accountsNotYetInACompanyOpenTheRegisterScreensAndDialogs() {
        TestSupport.backend();
        LoginActivity unknown = lookUp("13900000009");
        // The unknown phone number brings up a dialog, and its positive button leads to
        // RegisterPhoneActivity.
        dialogShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterPhoneActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());

        LoginActivity verifying = lookUp("erin@acme.example");
        waitForStart(verifying, RegisterActivity.class);
        // The typed email is passed on to the register screen.
        assertEquals("erin@acme.example", shadowOf(verifying).getNextStartedActivity().getStringExtra("email"));

        lookUp("13900000006");
        AlertDialog waiting = dialogShown();
        // The waiting-approval message includes the corporation name the stub holds for this
        // account.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_legal_account_waiting_approval_have_corporation_name, "Acme Trading"),
                shadowOf(waiting).getMessage());
        // The negative button changes the account's corporation, which ends with a success toast.
        waiting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> waiting.getContext().getString(R.string.change_corporation_success).equals(toast()));
    }

    @Test
    public void scannedCompanyCodeOpensTheCompanyALinkTheBrowserOtherTextIsShown() {
        Backend backend = TestSupport.backend();
        AddCompanyCaptureActivity scanner = Robolectric.buildActivity(AddCompanyCaptureActivity.class).setup().get();
        // A code holding the join address with the corporation's id opens CaptureCompanyActivity
        // for that company.
        scanner.handleDecode("http://qr.office-app.example/join?cid=" + backend.data().getJSONObject("Corporation").getString("Id"));
        waitForStart(scanner, CaptureCompanyActivity.class);
        CaptureCompanyActivity company = Robolectric.buildActivity(CaptureCompanyActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        assertEquals("Acme Trading", ((android.widget.TextView) company.findViewById(R.id.company_name)).getText().toString());

        AddCompanyCaptureActivity again = Robolectric.buildActivity(AddCompanyCaptureActivity.class).setup().get();
        // A URL inside other text is taken out and opened in InsideWebActivity.
        again.handleDecode("see http://www.company.example/news");
        Intent web = shadowOf(again).getNextStartedActivity();
        assertEquals(InsideWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.company.example/news", web.getStringExtra("Url"));
        // Text without a URL is shown as a toast as it is.
        again.handleDecode("hello");
        assertEquals("hello", toast());
    }

    @Test
    public void versionBelowTheAllowedOneMustBeUpgraded() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("bob@acme.example", "bob123");
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isLoginCompleted", true);
        MainActivity current = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The first start stores the allowed version, and with the stub's default settings no
        // upgrade dialog appears.
        TestSupport.waitFor(() -> LoginConfiguration.getAppCorporationSettingsAllowedVersion(current) != 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        backend.data().getJSONObject("AppSettings").put("AllowedVersion", "2.0.0");
        backend.data().getJSONObject("AppSettings").put("LatestVersion", "2.1.0");
        // Clearing the last check time and stored allowed version makes the next MainActivity
        // check the settings again.
        LoginConfiguration.setLastCheckTime(current, 0);
        LoginConfiguration.setAppCorporationSettingsAllowedVersion(current, 0);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(MessageFormat.format(current.getString(R.string.new_version_message), "2.1.0"), shadowOf(upgrade).getMessage());
        // The upgrade dialog shows the latest version and cannot be cancelled, so the user cannot
        // dismiss it without upgrading.
        assertFalse(shadowOf(upgrade).isCancelable());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
