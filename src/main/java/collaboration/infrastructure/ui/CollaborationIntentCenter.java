package collaboration.infrastructure.ui;

import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.content.Intent;

import collaboration.infrastructure.services.ImageHubService;

import java.util.ArrayList;

/** Builds the intents that open the shared screens (user detail, image viewer, image pager). */
public class CollaborationIntentCenter {
    private static final String PACKAGE = "collaboration.infrastructure.ui.";

    /** The detail page of a colleague. */
    public static Intent createUserDetailIntent(Context context, Guid userId) {
        Intent intent = new Intent().setClassName(context, PACKAGE + "UserDetailActivity");
        intent.putExtra("UserId", userId);
        return intent;
    }

    /**
     * The viewer of one image: the preview URL, the original's URL, the local file the image is
     * kept in and the original's size in bytes.
     */
    public static Intent createImageDetailIntent(Context context, String previewUrl, String imageUrl, String imagePath, int originSize) {
        Intent intent = new Intent().setClassName(context, PACKAGE + "ImageDetailActivity");
        intent.putExtra("previewUrl", previewUrl);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("originSize", originSize);
        return intent;
    }

    /**
     * The pager over local pictures, opened at position; it answers with the paths left
     * ("imagePathList").
     */
    public static Intent createImagePagerIntent(Context context, ArrayList<String> imagePaths, int position) {
        Intent intent = new Intent().setClassName(context, PACKAGE + "ImagePagerActivity");
        intent.putExtra("imagePathList", imagePaths);
        intent.putExtra("position", position);
        return intent;
    }

    /** The pager over images of an image hub, in screen size, opened at position. */
    public static Intent createImagePagerIntent(Context context, ArrayList<Guid> imageIds, ImageHubService hub, int position) {
        int width = DensityUtils.getScreenWidth(context);
        int height = DensityUtils.getScreenHeight(context);
        ArrayList<String> urls = new ArrayList<String>();
        for (Guid id : imageIds) {
            urls.add(hub.getImageUrl(id, 3, width, height, "jpg"));
        }
        Intent intent = new Intent().setClassName(context, PACKAGE + "ImagePagerActivity");
        intent.putExtra("imageUrlList", urls);
        intent.putExtra("position", position);
        return intent;
    }
}
