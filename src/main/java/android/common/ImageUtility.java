package android.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {
    /** Reads only the image's bounds into options. */
    public static void getBitmapOptions(String path, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
    }

    /** Decodes the image, subsampled so that it is no larger than about width x height. */
    public static Bitmap getImageWithFilePathAndSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        getBitmapOptions(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
