package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for avatars and pictures loaded into memory (BOImageLoader fills it).
 */
public class BitmapMemoryImageView extends ImageView {
    public BitmapMemoryImageView(Context context) {
        super(context);
    }

    public BitmapMemoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
