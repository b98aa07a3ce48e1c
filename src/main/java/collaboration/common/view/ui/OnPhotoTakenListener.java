package collaboration.common.view.ui;

import android.net.Uri;

/**
 * Hears where the camera, started from the chat input, will write the photo (request code 1000).
 */
public interface OnPhotoTakenListener {
    void takePhoto(Uri uri);
}
