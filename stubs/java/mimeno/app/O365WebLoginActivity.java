// Stand-in for Microsoft's Office 365 sign-in page (global with "IsO365Global", else China), which
// cannot be had here: an account field ("UserName" fills it in) that gives back, as that page's
// redirect would, an authorization code ("code") for the account, with no real sign-in.
package mimeno.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import collaboration.infrastructure.ui.BaseActivity;

public class O365WebLoginActivity extends BaseActivity {
    /** The prefix of the stand-in's authorization codes; the stub backend reads the account after it. */
    public static final String AUTH_CODE_PREFIX = "o365-code:";
    private EditText account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_o365_login);
        getTitleBar().setTitleText(getIntent().getBooleanExtra("IsO365Global", true) ? R.string.o365_global : R.string.o365_china);
        account = (EditText) findViewById(R.id.o365_account);
        account.setText(getIntent().getStringExtra("UserName"));
        findViewById(R.id.o365_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    Intent result = new Intent();
                    result.putExtra("code", AUTH_CODE_PREFIX + name);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
    }
}
