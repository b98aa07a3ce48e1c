/*
 * Builds a horizontal bar in code, left to right: an icon, a text, a divider image, a title area
 * that takes whatever width is left over, and a group of views on the right. The icon, text and
 * divider start hidden, and each setter that fills one of them also makes it visible. Screens
 * either set the title string on the button inside the title area or add their own views to that
 * area; clearTitleView puts the plain button back. Changing the background also recolours the
 * title text so it stays readable.
 */
package collaboration.infrastructure.ui.andbase;

import android.common.DensityUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar at the top of every AbActivity: a logo (the back or menu button), a text beside it,
 * a divider line after it, the title in the middle and the views added on the right.
 */
public class AbTitleBar extends LinearLayout {
    /**
     * Hidden (GONE) until setLogo gives it an image, so until then it takes no room; screens
     * attach a click handler through getLogoView, as the external user search screen does to close
     * itself.
     */
    private final ImageView logoView;
    private final TextView logoText;
    private final ImageView logoLineView;
    private final LinearLayout titleTextLayout;
    /**
     * The title itself is a Button with a transparent background, so a screen can make the title
     * clickable through getTitleTextButton.
     */
    private final Button titleTextBtn;
    private final LinearLayout rightLayout;

    public AbTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The bar is at least 48dp high whatever its children need; DensityUtils converts the
        // value to pixels for the screen's density.
        setMinimumHeight(DensityUtils.dp2px(48));

        logoView = new ImageView(context);
        logoView.setId(collaboration.infrastructure.ui.R.id.logoView);
        logoView.setPadding(DensityUtils.dp2px(8), 0, DensityUtils.dp2px(8), 0);
        logoView.setVisibility(GONE);
        addView(logoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        logoText = new TextView(context);
        logoText.setGravity(Gravity.CENTER_VERTICAL);
        logoText.setVisibility(GONE);
        addView(logoText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        logoLineView = new ImageView(context);
        logoLineView.setVisibility(GONE);
        addView(logoLineView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleTextLayout = new LinearLayout(context);
        titleTextLayout.setOrientation(HORIZONTAL);
        titleTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleTextLayout.setPadding(DensityUtils.dp2px(8), 0, 0, 0);
        // Width 0 with weight 1 makes the title area take all the width the logo group and the
        // right-hand views leave, which pushes rightLayout to the right edge.
        addView(titleTextLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        titleTextBtn = new Button(context);
        titleTextBtn.setBackgroundColor(Color.TRANSPARENT);
        titleTextBtn.setTextColor(Color.BLACK);
        titleTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextBtn.setAllCaps(false);
        titleTextBtn.setSingleLine(true);
        titleTextBtn.setGravity(Gravity.CENTER_VERTICAL);
        titleTextBtn.setPadding(0, 0, 0, 0);
        titleTextLayout.addView(titleTextBtn, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Sized to its content and last in the row, so views added with addRightView line up at
        // the right end.
        addView(rightLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitleText(int resId) {
        titleTextBtn.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        titleTextBtn.setText(text);
    }

    public Button getTitleTextButton() {
        return titleTextBtn;
    }

    public LinearLayout getTitleTextLayout() {
        return titleTextLayout;
    }

    /** Takes away what screens put into the title area and shows the plain title again. */
    public void clearTitleView() {
        // Every child is removed, the button included, and then the button is added back; its text
        // and listeners stay because it is the same object. It returns with the layout's default
        // size, wrap content both ways, not the full height given in the constructor.
        titleTextLayout.removeAllViews();
        titleTextLayout.addView(titleTextBtn);
    }

    public void setLogo(int resId) {
        logoView.setImageResource(resId);
        logoView.setVisibility(VISIBLE);
    }

    public void setLogo(Drawable drawable) {
        logoView.setImageDrawable(drawable);
        logoView.setVisibility(VISIBLE);
    }

    public ImageView getLogoView() {
        return logoView;
    }

    /** The text beside the logo; hidden until a screen shows it. */
    public TextView getLogoText() {
        return logoText;
    }

    public void setLogoLine(int resId) {
        logoLineView.setImageResource(resId);
        logoLineView.setVisibility(VISIBLE);
    }

    /**
     * Goes through the overridden setBackgroundDrawable below, so the title colour follows the new
     * background.
     */
    public void setTitleBarBackgroundDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    /** The title is black on no background (the light window shows) or a light colour, white on the rest. */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // Light means no background at all, or a plain colour whose relative luminance is above
        // 0.5. For example, white (1.0) or the grey 0xFFC0C0C0 (about 0.53) keeps black text,
        // while a dark colour or any image or gradient drawable gets white.
        boolean light = background == null || background instanceof ColorDrawable && ColorUtils.calculateLuminance(((ColorDrawable) background).getColor()) > 0.5;
        titleTextBtn.setTextColor(light ? Color.BLACK : Color.WHITE);
    }

    /** Gravity of the title area and of the right-hand views. */
    public void setTitleBarGravity(int titleGravity, int rightGravity) {
        // Only the two containers' gravity changes; the button keeps its own CENTER_VERTICAL
        // gravity for the text inside it.
        titleTextLayout.setGravity(titleGravity);
        rightLayout.setGravity(rightGravity);
    }

    /** Centres the title text in its area. */
    public void setTextTileCenter() {
        // Both are set: the layout centres the button within the area, and the button centres its
        // text, which matters when the button is wider than its text.
        titleTextLayout.setGravity(Gravity.CENTER);
        titleTextBtn.setGravity(Gravity.CENTER);
    }

    public void addRightView(View view) {
        // Each view is appended after those already there, wrap content in both directions, so the
        // last one added is rightmost; clearRightView removes them all.
        rightLayout.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void clearRightView() {
        rightLayout.removeAllViews();
    }
}
