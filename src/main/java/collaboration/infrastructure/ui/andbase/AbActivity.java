/*
 * Builds the window in code: a vertical LinearLayout holds the title bar at its wrap-content
 * height, with a FrameLayout under it for the content. Subclasses call setAbContentView after
 * super.onCreate, since the inflater and the content frame exist only from then on. Screen width
 * and height are read once, in pixels, at creation.
 */
package collaboration.infrastructure.ui.andbase;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * An activity whose window is a title bar above the screen's content; the content goes in through
 * setAbContentView.
 */
public class AbActivity extends FragmentActivity {
    public int diaplayWidth;
    public int diaplayHeight;
    protected AbTitleBar mAbTitleBar;
    protected LayoutInflater mInflater;
    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        diaplayWidth = metrics.widthPixels;
        diaplayHeight = metrics.heightPixels;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mAbTitleBar = new AbTitleBar(this);
        root.addView(mAbTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout = new FrameLayout(this);
        // Height 0 with weight 1 gives the frame all the height left below the title bar.
        root.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    public void setAbContentView(int layoutResId) {
        // Inflating against the frame without attaching it resolves the layout's root attributes.
        // The overload then replaces its layout params with match_parent.
        setAbContentView(mInflater.inflate(layoutResId, contentLayout, false));
    }

    public void setAbContentView(View view) {
        // Clearing first means a second call replaces the content instead of stacking views in the
        // frame.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public AbTitleBar getTitleBar() {
        return mAbTitleBar;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
