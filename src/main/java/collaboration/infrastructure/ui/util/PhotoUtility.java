package collaboration.infrastructure.ui.util;

import android.common.StorageUtility;
import android.app.Activity;
import android.common.Guid;
import android.common.log.Logger;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.TakePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photos for the screens that send pictures: taking one with the camera (through
 * TakePhotoActivity, answered under request code 1000), and turning a taken or picked picture
 * into an upright file in the photo folder.
 */
public class PhotoUtility {
    public static final int TAKE_PHOTO_REQUEST_CODE = 1000;

    /** The folder for taken and picked photos (made if missing). */
    public static String getPhotoUtilityCacheFolder() {
        File folder = new File(CollaborationHeart.getAppStorage().getExternalTempPath(), "photos");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** Opens the camera for a new photo file; its result comes to the activity under 1000. */
    public static Uri takePhoto(Activity activity) {
        Uri uri = Uri.fromFile(new File(getPhotoUtilityCacheFolder(), Guid.newGuid() + ".jpg"));
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        intent.putExtra("uri", uri);
        activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        return uri;
    }

    /** The file of a taken photo, or "" when the camera wrote none. */
    public static String onPhotoTaken(Activity activity, Uri uri) {
        if (uri == null || uri.getPath() == null || !new File(uri.getPath()).exists()) {
            return "";
        }
        return uri.getPath();
    }

    /** A file of the picture a gallery answered with, or "" when it cannot be read. */
    public static String onImagePicked(Intent data, Activity activity) {
        if (data == null || data.getData() == null) {
            return "";
        }
        return copyToFolder(data.getData(), activity);
    }

    /** A file for a picture path that may be a content URI. */
    public static String checkFilePath(String path, Activity activity) {
        if (path != null && path.startsWith("content://")) {
            return copyToFolder(Uri.parse(path), activity);
        }
        return path;
    }

    private static String copyToFolder(Uri uri, Activity activity) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null
                && getPhotoUtilityCacheFolder().equals(new File(uri.getPath()).getAbsoluteFile().getParent())) {
            return uri.getPath();
        }
        File file = new File(getPhotoUtilityCacheFolder(), Guid.newGuid() + ".jpg");
        try {
            StorageUtility.copyStream(activity.getContentResolver().openInputStream(uri), file);
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Logger.error("PhotoUtility", "Failed to read the picked image", e);
            return "";
        }
    }

    /** Turns the picture upright as its EXIF orientation says, in place; returns its path. */
    public static String rotateImage(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return path;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(path);
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException | OutOfMemoryError e) {
            Logger.error("PhotoUtility", "Failed to rotate " + path, e);
        }
        return path;
    }
}
