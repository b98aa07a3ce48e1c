/*
 * Draws the 27 index letters stacked evenly down the view's height and maps a touch's vertical
 * position to one of them. While the finger is down, each newly reached letter is reported once to
 * the listener and shown in a large popup added to the owner activity's decor view. Lifting or
 * cancelling hides the popup and resets the tracked letter.
 */
package collaboration.infrastructure.ui.view;

import android.app.Activity;
import android.common.DensityUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The A-Z (and #) index at the side of a user list: touching a letter reports it to the listener,
 * and the owner activity shows the letter large while the finger is down.
 */
public class BladeView extends View {

    public interface OnItemClickListener {
        void onItemClick(String s);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemClickListener listener;
    private Activity ownerActivity;
    private TextView letterPopup;
    /**
     * Index of the letter last reported in this gesture, or -1 between gestures, so a finger
     * resting on one letter reports it only once.
     */
    private int current = -1;

    public BladeView(Context context) {
        this(context, null);
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 dp, converted to pixels by the display density.
        paint.setTextSize(11 * getResources().getDisplayMetrics().density);
        setColor(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The activity over which the touched letter is shown. */
    public void setOwnerActivity(Activity activity) {
        this.ownerActivity = activity;
    }

    /** The letters' colour; 0 for the default grey. */
    public void setColor(int color) {
        paint.setColor(color == 0 ? Color.GRAY : color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Each letter gets one equal slot with its baseline a quarter slot above the slot's
            // bottom, e.g. a 540 px view gives 20 px slots and the first baseline at 15 px.
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - height / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales the touch's y to a slot, e.g. y 100 in a 540 px view gives 100 / 540 * 27 = 5,
        // which is "E"; the clamp keeps a finger dragged above or below the view on "#" or "Z".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != current) {
                    current = index;
                    showLetter(LETTERS[index]);
                    if (listener != null) {
                        listener.onItemClick(LETTERS[index]);
                    }
                }
                // Consuming DOWN is what lets the view receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = -1;
                showLetter(null);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void showLetter(String letter) {
        // Without an owner activity there is nowhere to show the popup, but the listener is still
        // called.
        if (ownerActivity == null) {
            return;
        }
        // The popup is made once, on first use, and reused; later calls only change its text and
        // visibility.
        if (letterPopup == null) {
            letterPopup = new TextView(ownerActivity);
            letterPopup.setTextSize(40);
            letterPopup.setTextColor(Color.WHITE);
            letterPopup.setBackgroundColor(Color.parseColor("#99000000"));
            letterPopup.setGravity(Gravity.CENTER);
            int size = DensityUtils.dp2px(80);
            ((ViewGroup) ownerActivity.getWindow().getDecorView()).addView(letterPopup,
                    new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        letterPopup.setText(letter);
        letterPopup.setVisibility(letter == null ? View.GONE : View.VISIBLE);
    }
}
