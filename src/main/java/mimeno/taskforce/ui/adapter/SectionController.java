/*
 * Limits where the floating row of a dragged check point can go. onCreateFloatView records which
 * row is being dragged, and onDragFloatView clamps the float's y against the row at mDivPos.
 * mDivPos is taken from the adapter at construction and must be updated through setmDivPos
 * whenever the split between open and completed rows moves.
 */
package mimeno.taskforce.ui.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Drags check points within their part of the list: an open one stays above the first completed
 * row (the divider position), a completed one below the last open row.
 */
public class SectionController extends DragSortController {
    private final DragSortListView dslv;
    private int mDivPos;
    private int dragPosition;

    public SectionController(DragSortListView dslv, TodoListDragSortAdapter adapter, Activity activity) {
        super(dslv);
        this.dslv = dslv;
        mDivPos = adapter.getDivPosition();
    }

    public void setmDivPos(int divPos) {
        mDivPos = divPos;
    }

    @Override
    public View onCreateFloatView(int position) {
        dragPosition = position;
        return super.onCreateFloatView(position);
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        int first = dslv.getFirstVisiblePosition();
        if (dragPosition < mDivPos) {
            // getChildAt counts from the first visible row: with first at 3 and mDivPos at 5, the
            // divider row is child 2. When that row is off screen the result is null and y is not
            // clamped; the same holds for the last open row below, including when mDivPos is 0.
            View divider = dslv.getChildAt(mDivPos - first);
            if (divider != null) {
                floatPoint.y = Math.min(floatPoint.y, divider.getTop() - floatView.getHeight());
            }
        } else {
            View lastOpen = dslv.getChildAt(mDivPos - 1 - first);
            if (lastOpen != null) {
                floatPoint.y = Math.max(floatPoint.y, lastOpen.getBottom());
            }
        }
    }
}
