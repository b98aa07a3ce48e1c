/*
 * Gives the base class a ListView whose first row is an empty, unselectable header, and tells it
 * whether the list shows its very top or very end from the list's scroll position. The remaining
 * methods forward to the inner list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled; the list itself is getRefreshableView(). The list's first
 * row is the pull-to-refresh header row, so list positions are one past adapter positions.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        // Added with no data and as not selectable, so the row cannot be clicked, but it still
        // counts in getCount and in positions: the first adapter row is list position 1.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        // At the top when position 0 is visible and its top is not above the top padding; with no
        // child views, the list counts as at the top.
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // At the end when the last position is visible and its bottom fits inside the padded
        // height. A list with only the header row has a count of 1, so it is ready at both edges.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && (last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /**
     * The position is a list position, header row included.
     */
    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }
}
