/*
 * Checks the three fields on the device, then sends a ChangePassword request with the stored
 * corporation id, account type and account name while a loading view is shown. The reply code
 * decides the outcome: 0 stores the new password and closes the screen, -2 reports a wrong old
 * password, and other codes report failure. On a failed request the loading view is dismissed and
 * the screen stays open.
 */
package mimeno.app;

import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mimeno.app.login.ChangePassword;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

/** Changes the signed-in account's password: the old one, the new one twice. */
public class ChangePasswordActivity extends BaseActivity {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_change_password);
        getTitleBar().setTitleText(R.string.change_password_title);
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        findViewById(R.id.change_password_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change();
            }
        });
    }

    /**
     * Checks run in order: the old and new fields must be non-empty (spaces count as text), then
     * the new password must equal the confirmation exactly. No request is sent unless both pass.
     */
    private void change() {
        final String newText = newPassword.getText().toString();
        if (TextUtils.isEmpty(oldPassword.getText().toString()) || TextUtils.isEmpty(newText)) {
            Toast.makeText(this, R.string.register_fields_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newText.equals(confirmPassword.getText().toString())) {
            Toast.makeText(this, R.string.change_password_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the request and dismissed in both callbacks below, so it never outlives the
        // call.
        LoadingView.show(this, this, R.string.change_password_changing);
        // The old password is read again from the field here, so a change typed after validation
        // would be sent.
        ChangePassword changePassword = new ChangePassword(DirectoryConfiguration.getCorporationId(this),
                LoginConfiguration.getAccountType(this), LoginConfiguration.getAccountName(this),
                oldPassword.getText().toString(), newText);
        CollaborationHeart.getDirectoryEngineInstance().invokeAsync(changePassword, 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        ChangePassword.Result result = ((ChangePassword) item).getOutput();
                        // On code 0 the stored password becomes the new one, so later sign-ins
                        // that read it use the changed password.
                        if (result.code == 0) {
                            LoginConfiguration.setPassword(ChangePasswordActivity.this, newText);
                            Toast.makeText(ChangePasswordActivity.this, R.string.change_password_done, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (result.code == -2) {
                            Toast.makeText(ChangePasswordActivity.this, R.string.change_password_old_wrong, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, R.string.change_password_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        // Only the loading view is dismissed; the fields stay filled so the user
                        // can try again.
                        LoadingView.dismiss();
                    }
                });
    }
}
