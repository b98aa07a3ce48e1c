// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe; not served by any registry).
// A row of two children: the first is the bottom view (the actions), laid at the right edge; the
// last is the surface, which covers it. A horizontal swipe to the left slides the surface aside
// to reveal the bottom view; letting go past half way leaves it open, otherwise it closes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private boolean clickToClose;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** With true, a tap on the surface of an open row closes it instead of clicking it. */
    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void open() {
        getSurfaceView().setTranslationX(-getBottomView().getWidth());
    }

    public void close() {
        getSurfaceView().setTranslationX(0);
    }

    private boolean isOpen() {
        return getSurfaceView().getTranslationX() != 0;
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (getChildCount() > 1) {
            int width = right - left;
            bottomView.layout(width - bottomView.getMeasuredWidth(), bottomView.getTop(), width, bottomView.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the open surface: the surface gets a cancel, the row closes.
                if (clickToClose && isOpen() && ev.getX() < getWidth() + getSurfaceView().getTranslationX()) {
                    close();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsDrag(ev)) {
                    float offset = downOffset + ev.getX() - downX;
                    getSurfaceView().setTranslationX(Math.max(-getBottomView().getWidth(), Math.min(0, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getSurfaceView().getTranslationX() < -getBottomView().getWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = getSurfaceView().getTranslationX();
        dragging = false;
    }

    /** A move further sideways than the touch slop, and more sideways than up or down, is a swipe. */
    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (getChildCount() > 1 && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }
}
