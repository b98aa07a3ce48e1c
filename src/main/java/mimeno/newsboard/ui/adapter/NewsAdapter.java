/*
 * Backs the news list of a category. setData replaces the rows with a copy of the given list,
 * addData appends more to that copy, and getView fills a recycled or new row. The info line
 * combines the local time, page views and comment count through the news_info string resource.
 */
package mimeno.newsboard.ui.adapter;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mimeno.newsboard.models.News;
import mimeno.newsboard.ui.R;

import collaboration.infrastructure.time.TimeFormatCenter;

import java.util.ArrayList;

/** The news rows of a category: title, summary, time, views and comments. */
public class NewsAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<News> newses = new ArrayList<News>();

    public NewsAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the internal list itself, not a copy; changes made through it show after the next
     * notify.
     */
    public ArrayList<News> getData() {
        return newses;
    }

    public void setData(ArrayList<News> data) {
        // A copy, so a later addData appends to the adapter's own list and never to the caller's.
        newses = new ArrayList<News>(data);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<News> data) {
        newses.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newses.size();
    }

    @Override
    public News getItem(int position) {
        return newses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row keeps its layout parameters.
            convertView = LayoutInflater.from(activity).inflate(R.layout.news_list_item, parent, false);
        }
        News news = newses.get(position);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(news.title);
        ((TextView) convertView.findViewById(R.id.news_summary)).setText(news.summary);
        // UTC converted to local before formatting; a null time gives an empty string in the info
        // line.
        String time = news.createdTime == null ? "" : TimeFormatCenter.timeFormat(TimeFormatCenter.TimeFormatType.News, DateTimeUtility.convertUtcToLocal(news.createdTime));
        ((TextView) convertView.findViewById(R.id.news_info)).setText(activity.getString(R.string.news_info, time, news.pageViews, news.commentCount));
        return convertView;
    }
}
