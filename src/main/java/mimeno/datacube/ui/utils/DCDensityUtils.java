/*
 * Converts a dp value to pixels by delegating to DensityUtils.dp2px.
 */
package mimeno.datacube.ui.utils;

import android.common.DensityUtils;
import android.content.Context;

public class DCDensityUtils {
    public static int dp2Px(Context context, float dp) {
        return DensityUtils.dp2px(dp);
    }
}
