/*
 * Prefills the name from the "wechatName" extra and, once it is not blank, signs in through
 * LoginHandler, using as password a JSON object built from the "wechatOpenId" extra and
 * WECHAT_APPID. After sign-in it loads the current user from the directory, sets the trimmed name
 * and sends UpdateUserDetail. Whether the load or the update succeeds or fails, it then opens
 * MainActivity in a new task; only a failed sign-in keeps this screen, with a message. The loading
 * view stays up from sign-in until openMain dismisses it.
 */
package mimeno.app;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mimeno.app.login.LoginHandler;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.UpdateUserDetail;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.BOFragmentManager;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

/**
 * After a WeChat account joined a company: the user's name (the WeChat nickname to start with),
 * then sign-in with the WeChat account and the name saved to the directory, and the main screen.
 */
public class EditInformationActivity extends BaseActivity {
    /**
     * Sent as the "AppId" member of the sign-in password object.
     */
    private static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
    private EditText userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_edit_information);
        getTitleBar().setTitleText(R.string.edit_information_title);
        userName = (EditText) findViewById(R.id.edit_user_name);
        userName.setText(getIntent().getStringExtra("wechatName"));
        findViewById(R.id.edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name is tested, so a name of only spaces is refused.
                if (TextUtils.isEmpty(userName.getText().toString().trim())) {
                    Toast.makeText(EditInformationActivity.this, R.string.register_fields_required, Toast.LENGTH_SHORT).show();
                } else {
                    signIn();
                }
            }
        });
    }

    private void signIn() {
        LoadingView.show(this, this, R.string.signing_in);
        // The password is a JSON object, e.g. {"OpenId":"<wechatOpenId
        // extra>","AppId":"<WECHAT_APPID>"}.
        JsonWriter password = new JsonWriter();
        password.beginObject();
        password.name("OpenId").value(getIntent().getStringExtra("wechatOpenId"));
        password.name("AppId").value(WECHAT_APPID);
        password.endObject();
        new LoginHandler(this).login(30, LoginConfiguration.getAccountName(this), password.close(), new LoginHandler.LoginCallback() {
            @Override
            public void onSuccess() {
                // The loading view is left up here; saveName's path ends in openMain, which
                // dismisses it.
                saveName();
            }

            @Override
            public void onFailure(int errorCode, int statusCode) {
                LoadingView.dismiss();
                Toast.makeText(EditInformationActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only after a successful sign-in, so DirectoryConfiguration holds this user's id. Each
     * outcome (load failed, update succeeded, update failed) ends in openMain, so a failure to
     * save the name never blocks entry to the main screen.
     */
    private void saveName() {
        CollaborationHeart.getDirectoryRepository().getUser(DirectoryConfiguration.getUserId(this), new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean isCache) {
                // The name is trimmed again here, so it is saved without surrounding spaces.
                user.name = userName.getText().toString().trim();
                CollaborationHeart.getDirectoryEngineInstance().invokeAsync(new UpdateUserDetail(user), 3, false,
                        new HttpEngineHandleStatusCallBack(EditInformationActivity.this, R.string.login_failed, true) {
                            @Override
                            public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                                openMain();
                            }

                            @Override
                            public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                                openMain();
                            }
                        });
            }

            @Override
            public void onFailure() {
                openMain();
            }
        });
    }

    private void openMain() {
        LoadingView.dismiss();
        // Auto sign-in is turned off, as the fragment sign-in does.
        LoginConfiguration.setAutoSignIn(this, false);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isLoginCompleted", true);
        intent.putExtra("isLoginUser", true);
        // NEW_TASK with CLEAR_TASK removes every earlier screen of the task, so back from the main
        // screen does not return to the sign-in flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The shared list of sign-in fragments is emptied, as after the other sign-in paths.
        BOFragmentManager.loginFragments.clear();
        finish();
    }
}
