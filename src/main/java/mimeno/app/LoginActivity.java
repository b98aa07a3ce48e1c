/*
 * Hosts the sign-in fragments in R.id.login_content: LookupFragment first, then the password step
 * through goNextFragment, with each shown fragment added to BOFragmentManager.loginFragments. A
 * result for RESULT_O365WEB_LOGIN carrying a "code" extra runs two requests in turn with that
 * code, O365LookupHandler and then O365LoginHandler. Success of both opens MainActivity and closes
 * this screen; a failure of either keeps it open with a toast.
 */
package mimeno.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import mimeno.app.login.O365LoginHandler;
import mimeno.app.login.O365LookupHandler;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BOFragmentManager;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.LoginConfiguration;

/**
 * The sign-in screen: first the account lookup (LookupFragment), then, for the user it found, the
 * password step (LoginFragment). The Office 365 sign-in the lookup opens answers here with its
 * authorization code: the corporation is looked up with it (O365LookupHandler), then the user signed
 * in (O365LoginHandler).
 */
public class LoginActivity extends FragmentActivity {
    /**
     * The request code this activity answers in onActivityResult; other codes are ignored.
     */
    private static final int RESULT_O365WEB_LOGIN = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Only on a fresh start: after recreation the fragment manager restores the fragments
        // itself, and clearing the list then would drop entries for fragments still shown.
        if (savedInstanceState == null) {
            BOFragmentManager.loginFragments.clear();
            showFragment(new LookupFragment(), false);
        }
    }

    /** Shows the password step for the user the lookup found; back returns to the lookup. */
    public void goNextFragment(int accountType, DirectoryUser user) {
        // Added to the back stack, so back returns to the lookup step.
        showFragment(LoginFragment.newInstance(accountType, user), true);
    }

    /**
     * Every shown fragment is recorded in the shared list, which the successful sign-in paths
     * clear. The lookup step is not put on the back stack, so back from it leaves the activity.
     */
    private void showFragment(BOFragment fragment, boolean addToBackStack) {
        BOFragmentManager.loginFragments.add(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold: the right request code, RESULT_OK, and a non-null intent.
        if (requestCode == RESULT_O365WEB_LOGIN && resultCode == RESULT_OK && data != null) {
            signInO365(data.getStringExtra("code"));
        }
    }

    /**
     * The same auth code is used for both requests, and the second starts only when the lookup
     * succeeded. The DirectoryUser the lookup returns is not used here; the login takes the stored
     * account name.
     */
    private void signInO365(final String authCode) {
        LoadingView.show(this, this, R.string.alert_message_look_up);
        new O365LookupHandler(this).lookupO365(authCode, new O365LookupHandler.O365LookupCallback() {
            @Override
            public void onSuccess(DirectoryUser user) {
                new O365LoginHandler(LoginActivity.this).loginO365(LoginConfiguration.getAccountName(LoginActivity.this), authCode,
                        new O365LoginHandler.LoginO365Callback() {
                            @Override
                            public void onSuccess() {
                                // Unlike EditInformationActivity, the intent has no task flags;
                                // finish removes this screen so back from the main screen does not
                                // return to it.
                                LoadingView.dismiss();
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.putExtra("isLoginCompleted", true);
                                intent.putExtra("isLoginUser", true);
                                startActivity(intent);
                                finish();
                                BOFragmentManager.loginFragments.clear();
                            }

                            @Override
                            public void onFailure(int errorCode, int statusCode) {
                                LoadingView.dismiss();
                                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void onFailure(int errorCode) {
                // ERRORCODE_INVALID_EMAIL gives not_legal_account; any other lookup error gives
                // the general login_failed.
                LoadingView.dismiss();
                Toast.makeText(LoginActivity.this, errorCode == O365LookupHandler.ERRORCODE_INVALID_EMAIL
                        ? R.string.not_legal_account : R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
