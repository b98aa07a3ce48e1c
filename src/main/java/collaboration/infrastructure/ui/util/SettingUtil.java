package collaboration.infrastructure.ui.util;

import android.content.Context;
import android.provider.Settings;

/** Device settings the app checks. */
public class SettingUtil {

    /** Whether the device allows mock locations (the developer setting "allow mock locations"). */
    public static boolean isAllMockPosition(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return value != null && !"0".equals(value);
    }
}
