// Stand-in for DragSortListView (com.mobeta.android.dslv; not served by any registry). A ListView
// whose rows can be dragged to a new place and flung away. A drag starts with startDrag (the
// controller, the list's touch listener, calls it): the float view from the FloatViewManager
// follows the finger, drawn over the list, and on release the DropListener hears drop(from, to),
// "to" being the row under the float view's middle. removeItem tells the RemoveListener. The
// adapter's data is changed only by those listeners.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** Makes the view shown under the finger while a row is dragged. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        /** Called on each move; floatPoint (the float view's top left) may be changed here. */
        void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private OnTouchListener touchListener;

    private View floatView;
    private int dragPosition;
    private int deltaX;
    private int deltaY;
    private final Point floatPoint = new Point();
    private final Point touchPoint = new Point();
    private int lastX;
    private int lastY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    /** The touch listener sees every touch on the list first, also those its rows take. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Starts dragging the row at position, the finger being deltaX, deltaY from its top left.
     * False when a drag is on or there is no float view for it.
     */
    public boolean startDrag(int position, int deltaX, int deltaY) {
        if (floatView != null || floatViewManager == null) {
            return false;
        }
        View view = floatViewManager.onCreateFloatView(position);
        if (view == null) {
            return false;
        }
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        floatView = view;
        dragPosition = position;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        // The list drops its own handling of this touch (scroll, press) while the row is dragged.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, lastX, lastY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        moveFloatView(lastX, lastY);
        return true;
    }

    public void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    private void moveFloatView(int x, int y) {
        touchPoint.set(x, y);
        floatPoint.set(x - deltaX, y - deltaY);
        floatViewManager.onDragFloatView(floatView, floatPoint, touchPoint);
        invalidate();
    }

    private void stopDrag(boolean drop) {
        int to = pointToPosition(getWidth() / 2, floatPoint.y + floatView.getHeight() / 2);
        if (to == INVALID_POSITION && getChildCount() > 0) {
            to = floatPoint.y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        floatViewManager.onDestroyFloatView(floatView);
        floatView = null;
        invalidate();
        if (drop && to != INVALID_POSITION && dropListener != null) {
            dropListener.drop(dragPosition, to);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        if (touchListener != null && touchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return floatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatPoint.x, floatPoint.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
