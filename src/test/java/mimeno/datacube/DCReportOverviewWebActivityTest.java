package mimeno.datacube;

import static mimeno.datacube.DataCubeTesting.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import mimeno.datacube.ui.R;
import mimeno.datacube.ui.activity.DCReportAnalysisActivity;
import mimeno.datacube.ui.activity.DCReportOverviewWebActivity;
import mimeno.testing.AppTestRunner;

/** The overview page gets the analysis' filter posted, with the access token in its URL. */
@RunWith(AppTestRunner.class)
@Config(shadows = DCReportOverviewWebActivityTest.PostingWebView.class)
public class DCReportOverviewWebActivityTest {

    /** Robolectric's web view keeps no record of posts; this one loads what is posted, as a web view does. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String page;

        @Implementation
        protected void postUrl(String url, byte[] postData) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(postData);
            page = new String(connection.getInputStream().readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void overviewPostsTheFilter() throws Exception {
        DCReportAnalysisActivity analysis = DataCubeTesting.analysis();
        tap(analysis.findViewById(R.id.btReportOverView));
        Intent overview = shadowOf(analysis).getNextStartedActivity();

        DCReportOverviewWebActivity web = Robolectric.buildActivity(DCReportOverviewWebActivity.class, overview).setup().get();
        PostingWebView page = Shadow.extract(web.findViewById(R.id.web));
        // This month's reports of Daily Sales, as the filter of the analysis selects them.
        assertTrue(page.page.contains("<td>Globex</td>") && page.page.contains("<td>Initech</td>") && !page.page.contains("Umbrella"));
    }
}
