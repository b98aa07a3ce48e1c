/*
 * Draws a filled white triangle whose apex sits on the top edge, above the centre of the view
 * given to setParent, or above its own centre when none is set.
 */
package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A small triangle at the top of a drop-down that points at the view which opened it. */
public class TriangleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View parent;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /** The view to point at. */
    public void setParent(View parent) {
        this.parent = parent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] mine = new int[2];
        getLocationOnScreen(mine);
        float x = getWidth() / 2f;
        if (parent != null) {
            int[] theirs = new int[2];
            parent.getLocationOnScreen(theirs);
            // Converts the parent's centre to this view's x. A parent at screen x 100 and 80 wide,
            // with this view at screen x 20, gives 100 - 20 + 40 = 120.
            x = theirs[0] - mine[0] + parent.getWidth() / 2f;
        }
        // Each base corner lies one view height to the side of the apex, so the base is twice the
        // height wide and each side slopes at 45 degrees.
        float half = getHeight();
        Path path = new Path();
        path.moveTo(x - half, getHeight());
        path.lineTo(x, 0);
        path.lineTo(x + half, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
