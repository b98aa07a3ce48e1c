package collaboration.common;

import android.app.Activity;
import android.common.log.Logger;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Readies a photo to send, away from the main thread: unless the original is wanted, it is scaled
 * down to MAX_SIDE and saved again as JPEG in its place; with a preview, a small copy is saved
 * beside it (path + "_preview"). The delegate hears the result on the main thread.
 */
public class PhotoOperation {
    private static final int MAX_SIDE = 1280;
    private static final int PREVIEW_SIDE = 240;

    public interface PhotoOperationDelegate {
        void didFinishPhotoOperation(PhotoOperation operation, String finalFilePath, int attachmentWidth, int attachmentHeight);

        void didFailedPhotoOperation(PhotoOperation operation);
    }

    private final Activity activity;

    public PhotoOperation(Activity activity) {
        this.activity = activity;
    }

    public void perform(final String filePath, final boolean createPreview, final boolean isOrigin,
                        final PhotoOperationDelegate delegate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] size = process(filePath, createPreview, isOrigin);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (size == null) {
                            delegate.didFailedPhotoOperation(PhotoOperation.this);
                        } else {
                            delegate.didFinishPhotoOperation(PhotoOperation.this, filePath, size[0], size[1]);
                        }
                    }
                });
            }
        }, "PhotoOperation").start();
    }

    /** A check-in photo, readied the same way. */
    public void performFootprint(String filePath, boolean createPreview, boolean isOrigin,
                                 PhotoOperationDelegate delegate) {
        perform(filePath, createPreview, isOrigin, delegate);
    }

    /** The photo's final width and height, or null when it can't be read or written. */
    private static int[] process(String filePath, boolean createPreview, boolean isOrigin) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                return null;
            }
            if (!isOrigin) {
                bitmap = scale(bitmap, MAX_SIDE);
                save(bitmap, filePath);
            }
            if (createPreview) {
                save(scale(bitmap, PREVIEW_SIDE), filePath + "_preview");
            }
            return new int[]{bitmap.getWidth(), bitmap.getHeight()};
        } catch (IOException | RuntimeException e) {
            Logger.error("PhotoOperation", "Failed to ready " + filePath, e);
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap scale(Bitmap bitmap, int maxSide) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * maxSide / side),
                Math.max(1, bitmap.getHeight() * maxSide / side), true);
    }

    private static void save(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }
}
