package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull-to-refresh list with pinned section headers. As in the pull-to-refresh list, the list's
 * first row is its header (here an empty one), so list positions are one past adapter positions.
 */
public class PinnedHeaderPullToRefreshListView extends PullToRefreshListView {

    public static class MyPinnedHeaderListView extends PinnedHeaderListView {
        public MyPinnedHeaderListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public PinnedHeaderPullToRefreshListView(Context context) {
        super(context);
    }

    public PinnedHeaderPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MyPinnedHeaderListView createRefreshableView(Context context, AttributeSet attrs) {
        MyPinnedHeaderListView listView = new MyPinnedHeaderListView(context, attrs);
        listView.setId(View.NO_ID);
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }

    /** Shows the row at this adapter position at the top. */
    @Override
    public void setSelection(int position) {
        getRefreshableView().setSelection(position + getRefreshableView().getHeaderViewsCount());
    }
}
