// Stand-in for DSLV's DragSortController (com.mobeta.android.dslv; not served by any registry):
// the touch listener and float view manager of a DragSortListView. A long press on a row starts
// dragging it; a quick sideways fling on a row removes it. The float view is a picture of the
// row. Subclasses choose which rows may move (startDragPosition) and may make their own float
// view.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView listView;
    private final GestureDetector detector;
    private Bitmap floatBitmap;

    public DragSortController(DragSortListView dslv) {
        listView = dslv;
        detector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                int position = startDragPosition(e);
                if (position != AdapterView.INVALID_POSITION) {
                    View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    listView.startDrag(position, (int) e.getX() - row.getLeft(), (int) e.getY() - row.getTop());
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && Math.abs(velocityX) > 2 * Math.abs(velocityY)) {
                    int position = startDragPosition(e1);
                    if (position != AdapterView.INVALID_POSITION) {
                        listView.removeItem(position);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The position of the row this touch may drag or fling away, or INVALID_POSITION. */
    public int startDragPosition(MotionEvent ev) {
        return listView.pointToPosition((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        row.setPressed(false);
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        ImageView floatView = new ImageView(listView.getContext());
        floatView.setImageBitmap(floatBitmap);
        return floatView;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
    }
}
