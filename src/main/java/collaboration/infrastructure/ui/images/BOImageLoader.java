package collaboration.infrastructure.ui.images;

import android.content.Context;

/** Loads images from the image service into views, with a memory cache. */
public class BOImageLoader {
    private static BOImageLoader instance;

    private final Context context;

    private BOImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new BOImageLoader(context);
    }

    public static BOImageLoader getInstance() {
        return instance;
    }
}
