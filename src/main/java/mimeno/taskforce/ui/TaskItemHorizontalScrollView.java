package mimeno.taskforce.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * A task row that is swiped left to show the action behind it. Let go past half way it stays
 * open, otherwise it closes. While it is open a tap on it goes to the listener's onClicked, not to
 * the row.
 */
public class TaskItemHorizontalScrollView extends HorizontalScrollView {
    private TaskItemOnClicked clickedListener;
    private final int touchSlop;
    private float downX;
    private boolean moved;

    public TaskItemHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setClickedListener(TaskItemOnClicked listener) {
        clickedListener = listener;
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    /** How far the row scrolls when open: the width of what lies behind it. */
    private int getActionWidth() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            moved = false;
            if (isOpen()) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.abs(ev.getX() - downX) > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && isOpen()) {
                    if (clickedListener != null) {
                        clickedListener.onClicked(this);
                    }
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                smoothScrollTo(getScrollX() > getActionWidth() / 2 ? getActionWidth() : 0, 0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
