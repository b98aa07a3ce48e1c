package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import collaboration.infrastructure.ui.R;
import collaboration.infrastructure.ui.andbase.PickFriendsType;

/** Radio buttons drawn as one segmented control, in the colour of the module that uses it. */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gives every button the segment look of the picker's module. */
    public void changeButtonsImages(PickFriendsType type) {
        int background = PickFriendsType.iChat.equals(type) ? R.drawable.segment_ichat_selector
                : PickFriendsType.iTask.equals(type) || PickFriendsType.iFootprint.equals(type) ? R.drawable.segment_itask_selector
                : R.drawable.segment_iface_selector;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(background);
        }
    }
}
