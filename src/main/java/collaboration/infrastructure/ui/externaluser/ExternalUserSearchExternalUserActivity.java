/*
 * On create, the screen fills the title bar (a back icon that closes it, the screen's title and
 * background) and wires the search button. A search trims the typed text, refuses an empty one,
 * shows a loading view and starts a lookup whose account type depends on an "@" in the text. The
 * success and failure handlers then open the matching screen or show a message, each after the
 * loading view is hidden.
 */
package collaboration.infrastructure.ui.externaluser;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.R;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.LoadingView;

/**
 * Adds an external contact: the user types an e-mail address or mobile number; a colleague or
 * contact who has it is shown, anyone else can be invited. While open, the invitation screen can
 * close it through mActivity.
 */
public class ExternalUserSearchExternalUserActivity extends BaseActivity {
    /**
     * Holds the most recently created instance until that instance is destroyed.
     */
    public static Activity mActivity;

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setAbContentView(R.layout.layout_external_user_search_external_user_activity);
        AbTitleBar titleBar = getTitleBar();
        titleBar.setTitleText(R.string.external_user_search_external_user);
        titleBar.setLogo(R.drawable.btn_iface_selector);
        titleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_iface_bg));
        titleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        input = (EditText) findViewById(R.id.external_user_search_input);
        findViewById(R.id.external_user_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(input.getText().toString().trim());
            }
        });
    }

    private void search(final String accountName) {
        // After trimming, input of only spaces is empty too, so no request is sent and only a
        // toast appears.
        if (TextUtils.isEmpty(accountName)) {
            showToast(getString(R.string.input_search_key));
            return;
        }
        final HandleSuccess handleSuccess = new SearchExternalAccountUserHandleSuccess(this);
        final HandleFailure handleFailure = new SearchExternalAccountUserHandleFailure(this);
        // An e-mail address is account type 1, anything else a mobile number (10).
        Search search = new SearchExternalAccountUser(this, accountName.contains("@") ? 1 : 10, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                handleSuccess.handleSuccess(item, isCache, accountName);
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                handleFailure.handleFailure(item, isCache);
            }
        });
        // The loading view is shown before search.search starts. If the engine is missing, the
        // failure callback runs inside that call and must find the loading view already up in
        // order to dismiss it.
        LoadingView.show(this, this, R.string.external_user_searching);
        search.search(accountName);
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points here; a newer instance created in the
        // meantime keeps its own.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }
}
