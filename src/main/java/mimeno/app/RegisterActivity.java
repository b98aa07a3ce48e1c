/*
 * Checks the account field by account type, requires a name and a password, then sends a JSON
 * sign-up request. On result code 0 it opens RegisterWebActivity with a URL built from the new
 * SignUpAccountId. A subclass changes only accountType(); the hint, the extra read, the
 * validation, the error texts and the AccountName sent all branch on it.
 */
package mimeno.app;

import android.common.FormatValidation;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mimeno.app.login.CreateSignUpAccount;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;

/**
 * Registers an e-mail account ("email" fills it in) with a name and a password on the register
 * site, which then goes on in RegisterWebActivity (creating or joining a company).
 */
public class RegisterActivity extends BaseActivity {
    private EditText account;
    private EditText userName;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_register);
        getTitleBar().setTitleText(R.string.register_title);
        account = (EditText) findViewById(R.id.register_account);
        userName = (EditText) findViewById(R.id.register_user_name);
        password = (EditText) findViewById(R.id.register_password);
        // Type 10 takes the phone hint and the "phone" extra; any other type takes the e-mail
        // ones.
        account.setHint(accountType() == 10 ? R.string.register_phone_hint : R.string.register_email_hint);
        // The extra's key follows the type, so a "phone" extra given to the e-mail screen is not
        // filled in.
        String given = getIntent().getStringExtra(accountType() == 10 ? "phone" : "email");
        if (given != null) {
            account.setText(given);
        }
        findViewById(R.id.register_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /** 1: e-mail; RegisterPhoneActivity registers mobile numbers (10). */
    protected int accountType() {
        return 1;
    }

    private void register() {
        // Only the account is trimmed here; the password is sent exactly as typed, spaces
        // included.
        String name = account.getText().toString().trim();
        // Type 1 needs a valid e-mail; any other type needs getPhoneNumber to return non-null, so
        // text that yields no number stops here with the phone message.
        if (accountType() == 1 ? !FormatValidation.isEmail(name) : FormatValidation.getPhoneNumber(name, false) == null) {
            Toast.makeText(this, accountType() == 1 ? R.string.register_email_format_wrong : R.string.register_phone_format_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // A name of only spaces counts as empty; a password of only spaces does not.
        if (TextUtils.isEmpty(userName.getText().toString().trim()) || TextUtils.isEmpty(password.getText().toString())) {
            Toast.makeText(this, R.string.register_fields_required, Toast.LENGTH_SHORT).show();
            return;
        }
        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("AccountType").value(accountType());
        // A phone account sends the number getPhoneNumber returns, not the raw text.
        json.name("AccountName").value(accountType() == 1 ? name : FormatValidation.getPhoneNumber(name, false));
        json.name("UserName").value(userName.getText().toString().trim());
        json.name("Password").value(password.getText().toString());
        json.endObject();
        // The loading view stays up until a callback dismisses it, on success or on failure.
        LoadingView.show(this, this, R.string.registering);
        CollaborationHeart.getRegisterGlobalEngine().invokeAsync(new CreateSignUpAccount(json), 3, true,
                new HttpEngineHandleStatusCallBack(this, R.string.register_failed, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        CreateSignUpAccount.CreateSignUpAccountResult result = ((CreateSignUpAccount) item).getOutput();
                        // Code 0 means success; any other code shows register_failed and leaves
                        // the form for another try.
                        if (result.code == 0) {
                            Intent intent = new Intent(RegisterActivity.this, RegisterWebActivity.class);
                            intent.putExtra("Url", CollaborationHeart.addJoinCorporationNewApi(result.SignUpAccountId));
                            startActivity(intent);
                            // Finishing takes this form out of the back stack behind the web flow.
                            finish();
                        } else {
                            Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        // Only the loading view is closed, so the form stays filled for a retry.
                        LoadingView.dismiss();
                    }
                });
    }
}
