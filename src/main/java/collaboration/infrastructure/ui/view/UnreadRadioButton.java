package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RadioButton;

import collaboration.infrastructure.R;

/** A tab button that shows a dot at its right while something in the tab is unread. */
public class UnreadRadioButton extends RadioButton {
    public UnreadRadioButton(Context context) {
        super(context);
    }

    public UnreadRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showUnreadView() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.unread_dot), null);
    }

    public void hideUnreadView() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
