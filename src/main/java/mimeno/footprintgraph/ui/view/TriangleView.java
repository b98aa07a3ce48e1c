package mimeno.footprintgraph.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** The small triangle on top of a drop-down that points up at the view it drops from (its parent). */
public class TriangleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View parent;

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setParent(View parent) {
        this.parent = parent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        if (parent != null) {
            int[] parentLocation = new int[2];
            int[] location = new int[2];
            parent.getLocationOnScreen(parentLocation);
            getLocationOnScreen(location);
            centerX = parentLocation[0] - location[0] + parent.getWidth() / 2f;
        }
        float half = getHeight();
        Path path = new Path();
        path.moveTo(centerX, 0);
        path.lineTo(centerX + half, getHeight());
        path.lineTo(centerX - half, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
