package mimeno.common;

import android.app.Application;

/** Sizes in pixels of the portraits the app asks the image service for, from the screen density. */
public class Constants {
    public static int portraitSizeS = 80;
    public static int portraitSizeM = 160;
    public static int portraitSizeL = 320;

    public static void initialize(Application application) {
        float density = application.getResources().getDisplayMetrics().density;
        portraitSizeS = (int) (40 * density);
        portraitSizeM = (int) (80 * density);
        portraitSizeL = (int) (160 * density);
    }
}
