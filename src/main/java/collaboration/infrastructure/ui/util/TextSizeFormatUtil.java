package collaboration.infrastructure.ui.util;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Applies the user's text size (the stored index: 0 normal, 1 large, 2 super large) to the three
 * kinds of text in lists: titles, contents and details.
 */
public class TextSizeFormatUtil {
    private static final float[] TITLE_SIZES = {15, 16, 18};
    private static final float[] CONTENT_SIZES = {13, 14, 16};
    private static final float[] DETAIL_SIZES = {11, 12, 14};

    public static void setTitleSize(int size, TextView... views) {
        apply(TITLE_SIZES, size, views);
    }

    public static void setContentSize(int size, TextView... views) {
        apply(CONTENT_SIZES, size, views);
    }

    public static void setDetailSize(int size, TextView... views) {
        apply(DETAIL_SIZES, size, views);
    }

    private static void apply(float[] sizes, int size, TextView[] views) {
        float sp = size >= 0 && size < sizes.length ? sizes[size] : sizes[0];
        for (TextView view : views) {
            if (view != null) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }
        }
    }
}
