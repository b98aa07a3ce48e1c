/*
 * Displays a report page in a WebView and exports the report as an .xls file. loadWebUrl reads the
 * template id, JSON body and name from the intent and builds the view URL with the access token.
 * initWebView then POSTs the JSON to that URL, which is why onCreate calls loadWebUrl first. The
 * title bar shows the name and the formatted begin and end times. Its download icon fetches an
 * export for the template into external storage and passes the file path to an email intent. Back,
 * from either the logo or the key, stops loading and finishes the activity.
 */
package mimeno.datacube.ui.activity;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.SystemUtility;
import android.common.UrlUtility;
import android.common.http.HttpEngine;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.download.DownloadAsyncTask;
import mimeno.datacube.ui.download.DownloadListener;
import mimeno.datacube.ui.utils.DCDateTimeUtils;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.io.IOException;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class DCReportOverviewWebActivity extends BaseActivity {
    private String url;
    private WebView webView;
    /**
     * JSON body taken from the intent under "JsonString". It is the POST body for the report view
     * and for the reload after a tel: link, and it is also passed to the export task.
     */
    private String jsonStr;
    private ProgressBar webLoading;
    private Guid templateId;
    private boolean isAllowOpenInSystemBrowser = false;
    private String name;
    /**
     * Formatted begin time, set in initActionBar and reused in the export file name.
     */
    private String beginTime;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_main_web_dc);
        initActionBar();
        // loadWebUrl fills url and jsonStr before initWebView posts them.
        loadWebUrl();
        initWebView();
    }

    private void initActionBar(){
        AbTitleBar abTitleBar = getTitleBar();
        abTitleBar.setLogo(R.drawable.dc_menu_back_icon);
        abTitleBar.setLogoLine(R.drawable.dc_receive_imaginary_line);
        abTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_datacube_backbg));
        abTitleBar.clearTitleView();
        abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl("");
                webView.stopLoading();
                finish();
            }
        });

        LinearLayout titleLayout = abTitleBar.getTitleTextLayout();
        titleLayout.removeAllViews();
        View rootView = View.inflate(this, R.layout.dc_activity_web_title_bar, null);
        TextView titleText = (TextView)rootView.findViewById(R.id.tvAbTitle);
        titleText.setText(getIntent().getStringExtra("NameString"));
        TextView timeText = (TextView)rootView.findViewById(R.id.tvAbTime);
        String beginTimeStr = getIntent().getStringExtra("BeginTime");
        String endTimeStr = getIntent().getStringExtra("EndTime");
        // The same formatted strings appear in the title as "begin - end" and inside the export
        // file name.
        beginTime = DCDateTimeUtils.fromatTime(beginTimeStr);
        endTime = DCDateTimeUtils.fromatTime(endTimeStr);
        timeText.setText(beginTime + " - " + endTime);
        titleLayout.addView(rootView);

        View rightView = LayoutInflater.from(this).inflate(R.layout.actionbar_right_view_layout, null);
        ImageView rightImageView = (ImageView)rightView.findViewById(R.id.ivRight);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.dc_download_icon);
        abTitleBar.clearRightView();
        abTitleBar.addRightView(rightView);
        responseToExportReport(rightImageView);
    }

    private void responseToExportReport(ImageView rightImageView) {
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // Shown before the engine check, so every branch below dismisses it, including
                    // the branch for a null engine.
                    LoadingView.show(DCReportOverviewWebActivity.this, DCReportOverviewWebActivity.this);
                    HttpEngine engine = DataCubeApplication.getDataCubeEngine();
                    if (engine != null) {
                        try {
                            // {0} gets templateId and {1} the current time converted to UTC as a
                            // date-time string. start and count set the requested range.
                            String relativeUrl = "ReportTemplates/{0}/ExportReports?start=0&count=9999&reportTemplateTimestamp={1}";
                            Date now = new Date();
                            Date nowInUtc = DateTimeUtility.convertLocalToUtc(now);
                            String url = UrlUtility.combine(engine.getRootUrl(), UrlUtility.format(relativeUrl, templateId, DateTimeUtility.getDateTimeString(nowInUtc)));
                            StringBuilder nameBuffer = new StringBuilder();
                            // The file name is the report name, begin time and end time joined by
                            // underscores, with .xls appended.
                            nameBuffer.append(name).append("_").append(beginTime).append("_").append(endTime).append(".xls");
                            String tempLogFile = CollaborationHeart.getAppStorage().getExternalPath(nameBuffer.toString());
                            // Deletes any file already at that path before the download writes to
                            // it.
                            StorageUtility.deleteFile(tempLogFile);
                            // This constructor takes the JSON body and a target path. The preview
                            // screen's task takes a product id instead.
                            new DownloadAsyncTask(url, jsonStr, DirectoryConfiguration.getAccessToken(getApplication()), tempLogFile, new DownloadListener() {
                                @Override
                                public void onSuccess(Object reportTemplate) {
                                    LoadingView.dismiss();
                                    // A non-null result is read as the saved file path and handed
                                    // to an email intent, and a toast is shown when no email app
                                    // exists. A null result only shows the export-succeeded toast.
                                    if (reportTemplate != null) {
                                        String filePath = (String)reportTemplate;
                                        Intent intent = SystemUtility.createSendEmailIntent("", getString(R.string.export_email_title, name), filePath);
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(DCReportOverviewWebActivity.this, R.string.feedback_no_email_application, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(DCReportOverviewWebActivity.this, getString(R.string.export_succeed), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    LoadingView.dismiss();
                                    Toast.makeText(DCReportOverviewWebActivity.this, getString(R.string.export_failed), Toast.LENGTH_LONG).show();
                                }
                            }).execute();
                        } catch (IOException e) {
                            // An IOException from the calls in the try block ends the export with
                            // the loading view dismissed and the failure toast shown.
                            e.printStackTrace();
                            LoadingView.dismiss();
                            Toast.makeText(DCReportOverviewWebActivity.this, getString(R.string.export_failed), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        LoadingView.dismiss();
                    }
                }
            }
        });
    }

    private void loadWebUrl(){
        templateId = (Guid)getIntent().getSerializableExtra("ReportTemplateId");
        String accessToken = DirectoryConfiguration.getAccessToken(this);
        String baseUrl = DataCubeApplication.getHttpRootUrl();
        jsonStr = getIntent().getStringExtra("JsonString");
        name = getIntent().getStringExtra("NameString");
        // {0} takes templateId and {1} the access token. initWebView opens this URL with a POST,
        // not a GET.
        url = baseUrl + "/Web/ReportTemplates/{0}/Reports/View?accessToken={1}";
        url = UrlUtility.format(url, templateId, accessToken);
    }

    private void initWebView(){
            webView = (WebView)findViewById(R.id.web);
            webLoading = (ProgressBar)findViewById(R.id.web_loading);
            // JavaScript and DOM storage are enabled for the report page. The wide viewport with
            // overview mode fits the page to the screen width, and zoom controls are enabled.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.setHorizontalScrollBarEnabled(true);//水平滚动条是否显示
            webView.setVerticalScrollBarEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A tel: link anywhere in the URL goes to the dialer starting at "tel:". The
                    // view then reloads the report URL with a POST of the same JSON body posted at
                    // start.
                    if (url.contains("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(url.indexOf("tel:"))));
                        startActivity(intent);
                        view.postUrl(DCReportOverviewWebActivity.this.url, EncodingUtils.getBytes(jsonStr, "UTF-8"));
                    } else {
                        view.loadUrl(url);
                    }
                    // Returning true keeps the WebView from loading the URL itself, since the
                    // branch above has already loaded or redirected.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (webLoading != null) {
                        webLoading.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Below 100 the bar is shown with the current progress, and at 100 it is
                    // hidden. onPageFinished also hides it.
                    if (webLoading != null) {
                        if (newProgress < 100) {
                            webLoading.setVisibility(View.VISIBLE);
                            webLoading.setProgress(newProgress);
                        } else {
                            webLoading.setVisibility(View.GONE);
                        }
                    }
                }
            });
        webView.postUrl(url, EncodingUtils.getBytes(jsonStr, "UTF-8"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back stops loading and finishes the activity, and the event is still passed to the
        // superclass afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            webView.loadUrl("");
            webView.stopLoading();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and destroys the WebView, drops both view references, then replaces the content
        // view with an empty layout.
        webView.stopLoading();
        webView.destroy();
        webLoading = null;
        webView = null;
        setContentView(R.layout.view_null);
    }
}
