/*
 * Hosts a WebView for one URL passed in the intent, with the title bar, an optional
 * back/refresh/forward bar and an optional menu item that opens the URL in the system browser. The
 * WebViewClient handles "tel:" links, allows only URLs that extractUrls finds, and enables the nav
 * buttons when a page finishes loading. The WebChromeClient drives the progress bar. Closing
 * through the logo, the back key or onDestroy stops loading first.
 */
package collaboration.infrastructure.ui;

import android.common.SystemUtility;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import collaboration.infrastructure.ui.andbase.AbTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsideWebActivity extends BaseActivity  implements View.OnClickListener{

    private LinearLayout navigationBottomBar;
    private WebView webView;
    private ProgressBar webLoading;
    private AbTitleBar mAbTitleBar;

    private ImageButton forward;
    private ImageButton refresh;
    private ImageButton back;

    /**
     * Set by onReceivedError. When the page title is used, a set flag makes onPageFinished show
     * the intent "Title" instead.
     */
    private boolean isError;

    /**
     * Each flag is true only when its extra is present and true; a missing extra leaves the
     * feature off.
     */
    private boolean isWithDefaultTitle;
    private boolean isWithNavigationBottomBar;
    private boolean isAllowOpenInSystemBrowser;

    private String url;
    private String title;
    /**
     * Background resource for nav buttons while enabled; disabled buttons get a transparent
     * background. Defaults to 0 when the extra is absent.
     */
    private int mainColorResId;
    private int actionBarIconResId;
    private int actionBarBackgroundResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_main_web);
        Intent intent = this.getIntent();
        title = intent.getStringExtra("Title");
        isWithDefaultTitle = intent.hasExtra("WithDefaultTitle") && intent.getBooleanExtra("WithDefaultTitle",false) ;
        isWithNavigationBottomBar = intent.hasExtra("WithNavigationBottomBar") && intent.getBooleanExtra("WithNavigationBottomBar", false);
        isAllowOpenInSystemBrowser = intent.hasExtra("AllowOpenInSystemBrowser") && intent.getBooleanExtra("AllowOpenInSystemBrowser", false);
        url = intent.getStringExtra("Url");
        mainColorResId = intent.getIntExtra("MainColorResId", 0);
        actionBarIconResId = intent.getIntExtra("IconRes", 0);
        actionBarBackgroundResId = intent.getIntExtra("BackgroundRes", 0);

        mAbTitleBar = getTitleBar();
        // With a default title, the intent "Title" stays fixed; without one, it starts empty and
        // onPageFinished sets it from the page.
        if(isWithDefaultTitle)
            mAbTitleBar.setTitleText(TextUtils.isEmpty(title ) ? "" : title);
        else
            mAbTitleBar.setTitleText("");

        mAbTitleBar.setLogoLine(R.drawable.actionbar_line);
        // A resource id of 0 means no extra was given, so the built-in logo and background are
        // used.
        mAbTitleBar.setLogo(actionBarIconResId==0?R.drawable.btn_seting_selector:actionBarIconResId);
        mAbTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(actionBarBackgroundResId==0?R.drawable.actionbar_setting_bg:actionBarBackgroundResId));

        mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Loads an empty URL and stops loading so the page stops working before the
                // activity finishes.
                webView.loadUrl("");
                webView.stopLoading();
                finish();
            }
        });

        navigationBottomBar = (LinearLayout)findViewById(R.id.navigation_bottom_bar);
        navigationBottomBar.setVisibility(isWithNavigationBottomBar?View.VISIBLE:View.GONE);

        webView = (WebView)findViewById(R.id.web);
        webLoading=(ProgressBar)findViewById(R.id.web_loading);

        back = (ImageButton)findViewById(R.id.back);
        // All nav buttons start disabled; onPageFinished enables them once a page has loaded.
        back.setEnabled(false);
        back.setOnClickListener(this);
        refresh = (ImageButton)findViewById(R.id.refresh);
        refresh.setEnabled(false);
        refresh.setOnClickListener(this);
        forward = (ImageButton)findViewById(R.id.forward);
        forward.setEnabled(false);
        forward.setOnClickListener(this);

        refreshButtonEnable();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hands the "tel:" part to an ACTION_VIEW intent, so the system dialer handles it,
                // and then reloads the activity's starting URL in the view.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            url.substring(url.indexOf("tel:"))));
                    startActivity(intent);
                    view.loadUrl(InsideWebActivity.this.url);
                } else {
                    // Loads the link only if it contains an http, https, ftp, gopher, telnet or
                    // file URL. Otherwise it returns true at once, so the click does nothing and
                    // the buttons keep their state.
                    List<String> urls = extractUrls(url);
                    if (urls != null && !urls.isEmpty()) {
                        view.loadUrl(url);
                    } else {
                        return true;
                    }
                }
                // Disables the buttons while the new page loads; onPageFinished re-enables them.
                refresh.setEnabled(false);
                back.setEnabled(false);
                forward.setEnabled(false);
                refreshButtonEnable();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only when no default title was requested does the title follow the page.
                // Example: after an error it shows the intent title instead of view.getTitle().
                if (!isWithDefaultTitle) {
                    if (!isError)
                        mAbTitleBar.setTitleText(view.getTitle());
                    else
                        mAbTitleBar.setTitleText(title);
                }

                refresh.setEnabled(true);
                // Back and forward follow the WebView history, and refresh is always re-enabled.
                back.setEnabled(view.canGoBack());
                forward.setEnabled(view.canGoForward());
                refreshButtonEnable();

                webLoading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
               @Override
               public void onProgressChanged(WebView view, int newProgress) {
                   // Shows the bar for progress 0 to 99 and hides it at 100; onPageFinished also
                   // hides it.
                   if (newProgress < 100) {
                       webLoading.setVisibility(View.VISIBLE);
                       webLoading.setProgress(newProgress);
                   } else {
                       webLoading.setVisibility(View.GONE);
                   }
               }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if( id == R.id.back) {
            webView.goBack();
        } else if( id == R.id.refresh) {
            webView.reload();
        } else if( id == R.id.forward) {
            webView.goForward();
        }
    }


    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<String>();
        // A scheme, a colon, one or more "//" or "\\" separators, then a run of word characters
        // and URL punctuation.
        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while (m.find()) {
            result.add(input.substring(m.start(0), m.end(0)));
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always closes the page instead of stepping back through WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.loadUrl("");
            webView.stopLoading();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The browser menu item is shown only when "AllowOpenInSystemBrowser" was true.
        menu.findItem(R.id.browser_settings).setVisible(isAllowOpenInSystemBrowser);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        if( id == android.R.id.home) {
            onBackPressed();
        } else if( id == R.id.browser_settings) {
            // Opens the starting URL from the intent, not the page currently shown.
            startActivity(SystemUtility.createOpenWebIntent(url));
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Call this after changing any button's enabled state, because the background is not updated
     * on its own.
     */
    private void refreshButtonEnable() {
        back.setBackgroundResource(back.isEnabled() ? mainColorResId : android.R.color.transparent);
        forward.setBackgroundResource(forward.isEnabled() ? mainColorResId : android.R.color.transparent);
        refresh.setBackgroundResource(refresh.isEnabled() ? mainColorResId : android.R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        // Stops loading and drops view references before swapping in an empty layout;
        // System.exit(0) then ends the whole process.
        webView.stopLoading();
        webLoading=null;
        navigationBottomBar=null;
        webView = null;
        back = null;
        refresh = null;
        forward = null;

        setContentView(R.layout.view_null);
        super.onDestroy();
        System.exit(0);
    }
}
