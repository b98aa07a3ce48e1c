/*
 * Lays out a speaker image, a hidden progress bar and a length text in a row, and drives the
 * image. startPlay and stopPlay pick the sent or received resource and hand it to the
 * custom-animation methods, which start a frame animation or stop it and put back a still image.
 */
package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A voice message: its speaker image (animated while it plays), a progress bar while its file
 * downloads, and its length.
 */
public class PlayRecordView extends LinearLayout {
    public ImageView imageView;
    public ProgressBar progressBar;
    public TextView textView;

    public PlayRecordView(Context context) {
        super(context);
        build(context);
    }

    public PlayRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        imageView = new ImageView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Hidden and taking no space until a caller shows it, so only the image and the length
        // text take part in the row.
        progressBar.setVisibility(GONE);
        textView = new TextView(context);
        addView(imageView);
        addView(progressBar);
        addView(textView);
    }

    /** Shows the sent or received play animation and runs it. */
    public void startPlay(boolean isSent, int sentAnimationResId, int receivedAnimationResId) {
        startCustomAnimation(isSent ? sentAnimationResId : receivedAnimationResId);
    }

    /** Shows the sent or received still image. */
    public void stopPlay(boolean isSent, int sentImageResId, int receivedImageResId) {
        endCustomAnimation(isSent ? sentImageResId : receivedImageResId);
    }

    public void startCustomAnimation(int animationResId) {
        imageView.setImageResource(animationResId);
        // Only a frame animation (AnimationDrawable) is started; any other resource is just shown
        // as it is.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public void endCustomAnimation(int imageResId) {
        // The current drawable is stopped first, while it is still the one shown, and only then
        // replaced by the still image.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        imageView.setImageResource(imageResId);
    }

    /** The length, in whole seconds, e.g. 5". */
    public void setDuration(long milliseconds) {
        // Integer division drops the remainder, so 5999 ms shows 5" and anything under 1000 ms
        // shows 0".
        textView.setText(milliseconds / 1000 + "\"");
    }
}
