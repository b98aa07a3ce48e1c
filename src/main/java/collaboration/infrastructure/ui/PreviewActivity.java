package collaboration.infrastructure.ui;

import android.common.Guid;
import android.common.UrlUtility;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The online preview of an attached Office file, as the online service renders it: "id" is the
 * wish, task or talk, "logId" the log or message that holds the file, "type" the OfficeUtil.IdType
 * code and "name" the file's name (the title).
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_preview);
        getTitleBar().setTitleText(getIntent().getStringExtra("name"));
        getTitleBar().setLogo(R.drawable.btn_seting_selector);
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Guid id = (Guid) getIntent().getSerializableExtra("id");
        Guid logId = (Guid) getIntent().getSerializableExtra("logId");
        String url = UrlUtility.combine(DirectoryConfiguration.getDefaultOnlineService(this),
                UrlUtility.format("Previews?type={0}&id={1}&logId={2}", getIntent().getIntExtra("type", 0), id, logId));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("AccessToken", DirectoryConfiguration.getAccessToken(this));
        WebView webView = (WebView) findViewById(R.id.preview_web);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url, headers);
    }
}
