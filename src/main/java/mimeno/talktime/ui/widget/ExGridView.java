/*
 * Extends a grid view so a finger-down on empty space, where no cell lies, can be handed to a
 * listener first. The grid's normal touch handling runs unless that listener consumes the event.
 */
package mimeno.talktime.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid that tells its listener when a touch lands where there is no cell (the listener may
 * consume it by answering true).
 */
public class ExGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(int position);
    }

    private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

    public ExGridView(Context context) {
        super(context);
    }

    public ExGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        onTouchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event of a gesture is checked, and only while a listener is set; every
        // other event goes straight to the grid.
        if (onTouchInvalidPositionListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // The listener is asked only when the point hits no cell. If it answers true, the
            // grid's own handling of that down event is skipped.
            if (position == AdapterView.INVALID_POSITION && onTouchInvalidPositionListener.onTouchInvalidPosition(position)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
