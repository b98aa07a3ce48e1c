package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The head of a user's page: its first child (the cover image) lies behind the others and reaches
 * down to the bottom of the aligned view.
 */
public class TranslucentFrameLayout extends FrameLayout {
    private View alignedChildView;

    public TranslucentFrameLayout(Context context) {
        super(context);
    }

    public TranslucentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlignedChildView(View view) {
        alignedChildView = view;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (alignedChildView != null && getChildCount() > 0) {
            View cover = getChildAt(0);
            cover.layout(0, 0, right - left, Math.min(bottom - top, alignedChildView.getBottom()));
        }
    }
}
