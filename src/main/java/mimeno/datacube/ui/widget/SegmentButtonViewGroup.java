package mimeno.datacube.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import mimeno.datacube.ui.R;

/** A row of radio buttons drawn as one segmented control. */
public class SegmentButtonViewGroup extends RadioGroup {
    public SegmentButtonViewGroup(Context context) {
        super(context);
    }

    public SegmentButtonViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gives the first, middle and last buttons their segment backgrounds. */
    public void changeButtonsImages() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.setBackgroundResource(R.drawable.dc_segment_left);
            } else if (i == count - 1) {
                child.setBackgroundResource(R.drawable.dc_segment_right);
            } else {
                child.setBackgroundResource(R.drawable.dc_segment_middle);
            }
        }
    }
}
