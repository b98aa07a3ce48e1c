/*
 * A ViewPager that adds nothing to the base class, so it behaves exactly like a plain ViewPager.
 */
package mimeno.datacube.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The home screen's tab pager. */
public class ControlScrollViewPager extends ViewPager {
    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
