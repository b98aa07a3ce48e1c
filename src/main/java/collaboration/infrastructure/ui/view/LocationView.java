/*
 * Shows a location message's address as a single line of text in a vertically centred row. Callers
 * set it through setAddress or the public address field.
 */
package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A location message: its address.
 */
public class LocationView extends LinearLayout {
    public TextView address;

    public LocationView(Context context) {
        super(context);
        build(context);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        address = new TextView(context);
        // The address view is the only child, and both constructors create it.
        addView(address);
    }

    public void setAddress(String text) {
        address.setText(text);
    }
}
