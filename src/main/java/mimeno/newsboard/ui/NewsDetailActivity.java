/*
 * Shows a news item's title, local creation time and content. These come first from the News
 * extra, if the caller passed one, and then from a fresh GetNews request by id. A loading view
 * covers the screen during the request. Success replaces the fields and posts notification 9055
 * with the news id. Failure shows a network toast and keeps whatever was already shown.
 */
package mimeno.newsboard.ui;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.newsboard.invokeitems.GetNews;
import mimeno.newsboard.models.News;

import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.LoadingView;

/**
 * One news item ("NewsId"; "News" shows its title at once). The content comes from the service,
 * which counts the view; the news board is told (9055) so its page views rise too.
 */
public class NewsDetailActivity extends BaseActivity {
    private TextView title, time, content;
    private Guid newsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.news_detail);
        AbTitleBar abTitleBar = getTitleBar();
        abTitleBar.setTitleText(R.string.news_detail);
        abTitleBar.setLogo(R.drawable.btn_setting_back);
        abTitleBar.clearRightView();
        abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title = (TextView) findViewById(R.id.news_detail_title);
        time = (TextView) findViewById(R.id.news_detail_time);
        content = (TextView) findViewById(R.id.news_detail_content);

        // The id drives the request even when a News extra is present; the extra only fills the
        // screen early.
        newsId = (Guid) getIntent().getSerializableExtra("NewsId");
        News news = (News) getIntent().getSerializableExtra("News");
        // Without the extra, the fields stay empty until the request answers.
        if (news != null) {
            setData(news);
        }
        loadData();
    }

    private void setData(News news) {
        title.setText(news.title);
        // Times are stored in UTC and converted to local before formatting; a null time leaves the
        // field as it was.
        if (news.createdTime != null) {
            time.setText(TimeFormatCenter.timeFormat(TimeFormatCenter.TimeFormatType.NewsDetail, DateTimeUtility.convertUtcToLocal(news.createdTime)));
        }
        content.setText(news.content);
    }

    private void loadData() {
        LoadingView.show(this, this);
        NewsBoardApplication.getNewsEngine().invokeAsync(new GetNews(newsId), 3, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                setData(((GetNews) item).getOutput());
                // Posted only after the content arrives, so a failed load never tells the board
                // about a view.
                NotificationCenter.getInstance().postNottification(9055, newsId);
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                // The screen stays open with any preloaded fields after a failure; there is no
                // retry.
                Toast.makeText(NewsDetailActivity.this, R.string.network_disable, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
