package collaboration.infrastructure.ui.util;

import android.app.Activity;
import android.common.StorageUtility;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import collaboration.infrastructure.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Image helpers of the screens: resources as bitmaps, display sizes, saving to the gallery. */
public class ImageUtils {

    /** The resource as a bitmap; a drawable that is no bitmap (a shape) is drawn into one. */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The size to show an image of width x height in, within the screen: scaled down to fit, never
     * up. An image of unknown size gets the screen's size.
     */
    public static int[] getReSize(int width, int height, int screenWidth, int screenHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{screenWidth, screenHeight};
        }
        float scale = Math.min(1f, Math.min((float) screenWidth / width, (float) screenHeight / height));
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }

    /** Tells the media scanner of a new photo, so the gallery shows it. */
    public static void scanPhotos(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Saves the image shown from url into the public pictures folder: the downloaded file at path
     * when there is one, else the bitmap the view shows. Throws when there is nothing to save.
     */
    public static void downImageToLocation(Activity activity, String url, String path, ImageView imageView) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File target = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        File source = path == null ? null : new File(path);
        if (source != null && source.exists()) {
            if (!StorageUtility.copyFile(source, target)) {
                throw new IOException("Could not copy " + path);
            }
        } else if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            FileOutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } else {
            throw new IOException("No image to save from " + url);
        }
        scanPhotos(target, activity);
        Toast.makeText(activity, activity.getString(R.string.save_picture_success, target.getAbsolutePath()), Toast.LENGTH_SHORT).show();
    }
}
