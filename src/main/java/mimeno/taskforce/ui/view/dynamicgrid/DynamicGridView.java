package mimeno.taskforce.ui.view.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid with an edit mode: in it the adapter shows its items' edit controls, and a finger pressed
 * on one item and lifted over another moves the first there (BaseDynamicGridAdapter.reorderItems).
 */
public class DynamicGridView extends GridView {
    private boolean editMode;
    private int downPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode() {
        editMode = true;
        invalidateViews();
    }

    public void stopEditMode() {
        editMode = false;
        invalidateViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (editMode && getAdapter() instanceof BaseDynamicGridAdapter) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downPosition = position;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
                    && position != INVALID_POSITION && position != downPosition) {
                ((BaseDynamicGridAdapter) getAdapter()).reorderItems(downPosition, position);
                downPosition = INVALID_POSITION;
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
