/*
 * Shows the user name from the "user" argument and the stored account name, and on a sign-in tap
 * (fast repeats ignored) hides the keyboard and calls LoginHandler.login with the "accountType"
 * argument and the typed password. Success stores the password, turns auto sign-in off, opens
 * MainActivity, closes the host activity and clears the shared fragment list. Failure dismisses
 * the loading view and shows a message that failureMessage picks from the HTTP status and the
 * error code.
 */
package mimeno.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.app.login.LoginHandler;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BOFragmentManager;
import collaboration.infrastructure.ui.util.KeyboardManager;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.handmark.pulltorefresh.library.internal.Utils;

/**
 * The password step of the sign-in: shows the user the lookup found and signs in with the password
 * through LoginHandler; signed in, it opens the main screen.
 */
public class LoginFragment extends BOFragment {
    /**
     * Set in onAttach and used as the context for all calls and for the sign-in callbacks.
     */
    private Activity _hostActivity;
    private int accountType;
    private EditText _password;

    public LoginFragment() {
        super();
        // mPageName is set in the constructor, so every instance, including one re-created by the
        // system, has it.
        mPageName = "LoginFragment";
    }

    /**
     * The values go in the arguments bundle, which the system keeps when it re-creates the
     * fragment; onCreateView reads them from there. user must not be null, since its name is
     * shown.
     */
    public static LoginFragment newInstance(int accountType, DirectoryUser user) {
        LoginFragment fragment = new LoginFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("accountType", accountType);
        arguments.putSerializable("user", user);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        accountType = getArguments().getInt("accountType");
        DirectoryUser user = (DirectoryUser) getArguments().getSerializable("user");
        ((TextView) rootView.findViewById(R.id.login_user_name)).setText(user.name);
        ((TextView) rootView.findViewById(R.id.login_account_name)).setText(LoginConfiguration.getAccountName(_hostActivity));
        _password = (EditText) rootView.findViewById(R.id.input_password);
        rootView.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Utils keeps one static time for the whole app, so a tap within 500 ms of any
                // earlier counted tap is ignored.
                if (!Utils.isFastDoubleClick()) {
                    KeyboardManager.hideKeyboard(_hostActivity, view);
                    signIn();
                }
            }
        });
        return rootView;
    }

    /**
     * Only emptiness is checked: a password of spaces is sent as it is.
     */
    private void signIn() {
        final String password = _password.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(_hostActivity, R.string.password_required, Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingView.show(_hostActivity, _hostActivity, R.string.signing_in);
        // Set before the request, whether sign-in then succeeds or fails.
        LoginConfiguration.setNeedFetchGroupTalkFromServer(_hostActivity, true);
        new LoginHandler(_hostActivity).login(accountType, LoginConfiguration.getAccountName(_hostActivity), password,
                new LoginHandler.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        LoadingView.dismiss();
                        // The password is stored only after a successful sign-in, so a wrong one
                        // never replaces the stored one.
                        LoginConfiguration.setPassword(_hostActivity, password);
                        LoginConfiguration.setAutoSignIn(_hostActivity, false);
                        Intent intent = new Intent(_hostActivity, MainActivity.class);
                        intent.putExtra("isLoginCompleted", true);
                        intent.putExtra("isLoginUser", true);
                        _hostActivity.startActivity(intent);
                        // The host activity is finished, so back from the main screen does not
                        // return to sign-in; the shared fragment list is cleared after.
                        _hostActivity.finish();
                        BOFragmentManager.loginFragments.clear();
                    }

                    @Override
                    public void onFailure(int errorCode, int statusCode) {
                        LoadingView.dismiss();
                        Toast.makeText(_hostActivity, failureMessage(errorCode, statusCode), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** The same messages the lookup screen gives for LoginHandler's errors. */
    private int failureMessage(int errorCode, int statusCode) {
        // The HTTP status is checked first and overrides the error code: status 404 with
        // ERROR_INVALID_PASSWORD gives login_failed, not sign_in_failed2.
        if (statusCode == 500 || statusCode == 404 || statusCode == 403) {
            return R.string.login_failed;
        }
        switch (errorCode) {
            case LoginHandler.ERROR_INVALID_USERNAME:
                // The same error gives not_legal_phone_account when accountType is 10, and
                // not_legal_account for any other type.
                return accountType == 10 ? R.string.not_legal_phone_account : R.string.not_legal_account;
            case LoginHandler.ERROR_INVALID_PASSWORD:
                return R.string.sign_in_failed2;
            case LoginHandler.ERROR_LEAVE_OFFICE:
                return R.string.sign_in_failed6;
            case LoginHandler.ERROR_EMAIL_EXPIRED:
                return R.string.sign_int_failed403;
            // Any error code not listed, including 0, falls through to the network error message.
            default:
                return R.string.error_msg_invalid_network;
        }
    }
}
