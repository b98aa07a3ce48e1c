// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter (com.daimajia.swipe; not served by any
// registry): a list adapter whose rows hold a SwipeLayout. Subclasses make a row (generateView)
// and bind it (fillValues); a reused row is closed first, so it never shows another row's
// actions.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    /** The id of the SwipeLayout in the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        } else {
            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout != null) {
                swipeLayout.close();
            }
        }
        fillValues(position, view);
        return view;
    }
}
