package mimeno.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can hold back its children's touches, e.g. while it slides in or out: with
 * setClickCallBack(true) it takes every touch itself and does nothing with it.
 */
public class BOLeanerLayout extends LinearLayout {
    private boolean clickCallBack;

    public BOLeanerLayout(Context context) {
        super(context);
    }

    public BOLeanerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickCallBack(boolean clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return clickCallBack || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return clickCallBack || super.onTouchEvent(event);
    }
}
