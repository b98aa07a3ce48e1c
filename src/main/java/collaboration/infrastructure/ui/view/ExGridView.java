package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, for use inside scrolling layouts. It measures twice: a
 * plain pass that makes its first cell, then the pass as tall as all rows, which reuses that cell
 * (the grid keeps a measured cell for reuse): during that second pass isOnMeasure() is true, and
 * cells asked for then are only measured.
 */
public class ExGridView extends GridView {
    private boolean onMeasure;

    public ExGridView(Context context) {
        super(context);
    }

    public ExGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the grid is measuring (cells asked for then are only measured). */
    public boolean isOnMeasure() {
        return onMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        onMeasure = true;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        onMeasure = false;
    }
}
