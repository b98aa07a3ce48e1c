package collaboration.infrastructure.ui.images;

import android.graphics.Bitmap;
import android.view.View;

/** Told when BOImageLoader has shown an image, or could not load it. */
public interface OnLoadImageCompleted {
    void OnLoadImageCompleted(View view, Bitmap bitmap);

    void OnLoadImageFailed();
}
