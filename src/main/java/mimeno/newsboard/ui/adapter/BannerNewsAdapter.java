/*
 * Pages a copy of the banner news list. instantiateItem inflates one TextView per item and adds it
 * to the pager's container; destroyItem removes it again. Each page is forced to the width given
 * at construction, and a tap opens NewsDetailActivity with the News object and its id. Returning
 * POSITION_NONE from getItemPosition makes the pager rebuild every page after setData.
 */
package mimeno.newsboard.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mimeno.newsboard.models.News;
import mimeno.newsboard.ui.NewsDetailActivity;
import mimeno.newsboard.ui.R;

import java.util.ArrayList;

/** The banner pages of a category, one per banner news; a page opens its news. */
public class BannerNewsAdapter extends PagerAdapter {
    private Activity activity;
    private int width;
    private ArrayList<News> newses = new ArrayList<News>();

    public BannerNewsAdapter(Activity activity, int width) {
        this.activity = activity;
        this.width = width;
    }

    public void setData(ArrayList<News> data) {
        // Copied, so changes to the caller's list don't reach the pages without another setData.
        newses = new ArrayList<News>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newses.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final News news = newses.get(position);
        TextView page = (TextView) LayoutInflater.from(activity).inflate(R.layout.banner_news_item, container, false);
        // Width is set on the layout params before the page is added, so the container lays it out
        // at that width.
        page.getLayoutParams().width = width;
        page.setText(news.title);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                // Both extras: the object fills the detail screen at once, and the id drives its
                // reload.
                intent.putExtra("News", news);
                intent.putExtra("NewsId", news.id);
                activity.startActivity(intent);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
