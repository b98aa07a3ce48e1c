package mimeno.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.utilities.LoginConfiguration;

/**
 * The company's register site ("Url") in a web view: creating or joining a company with a sign-up
 * account. The site ends with a link mimeno://register?behavior_status=N&accountName=NAME, which
 * this screen hands to the lookup screen (LookupFragment.BEHAVIOR_RECIVER_TAG) before it closes.
 */
public class RegisterWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setAbContentView(webView);
        getTitleBar().setTitleText(R.string.register_title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleResult(url) || super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("Url"));
    }

    /** The site's closing link: stores the account name and tells the lookup screen what to do. */
    boolean handleResult(String url) {
        Uri uri = Uri.parse(url);
        if (!"mimeno".equals(uri.getScheme())) {
            return false;
        }
        String accountName = uri.getQueryParameter("accountName");
        if (accountName != null) {
            LoginConfiguration.setAccountName(this, accountName);
        }
        Intent intent = new Intent(LookupFragment.BEHAVIOR_RECIVER_TAG);
        intent.putExtra("behavior_status", Integer.parseInt(uri.getQueryParameter("behavior_status")));
        sendBroadcast(intent);
        finish();
        return true;
    }
}
