/*
 * A centred horizontal row with a hidden spinner next to a column of two texts: the state label,
 * and the last-updated text, which is hidden while empty. The pull view calls pullToRefresh or
 * releaseToRefresh with each move, refreshing once let go past the threshold, and reset to hide it
 * again. The height changes only when the view has layout params, and visibility follows the
 * height.
 */
package com.handmark.pulltorefresh.library.internal;

import android.common.DensityUtils;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import collaboration.infrastructure.ui.R;

/**
 * The strip shown above (or below) a list while it is pulled: "pull", "release" or "refreshing",
 * with a spinner while refreshing and the last-updated text under it. Its height follows the pull.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ProgressBar progressBar;
    private final TextView label;
    private final TextView lastUpdatedLabel;
    private final int contentHeight;

    public LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // Fixed once from 60 dp; the pull view compares pull heights against it.
        contentHeight = DensityUtils.dp2px(60);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        // The spinner is a square half the content height.
        int size = contentHeight / 2;
        addView(progressBar, new LayoutParams(size, size));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        label = new TextView(context);
        texts.addView(label);
        lastUpdatedLabel = new TextView(context);
        lastUpdatedLabel.setVisibility(GONE);
        texts.addView(lastUpdatedLabel);
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // No layout params yet, so this only makes the view GONE; the parent's reset sets the
        // height later.
        setHeight(0);
    }

    /** The height at which letting go refreshes, and which the strip keeps while refreshing. */
    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * A height of 0 or less hides the view; any positive height shows it, even below the content
     * height.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
        setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the spinner in case it was left visible; releaseToRefresh does not touch the spinner.
     */
    public void pullToRefresh() {
        progressBar.setVisibility(GONE);
        label.setText(R.string.pull_to_refresh_pull_label);
    }

    public void releaseToRefresh() {
        label.setText(R.string.pull_to_refresh_release_label);
    }

    /**
     * The height is set to the content height whatever the pull reached, so the strip keeps one
     * size while refreshing.
     */
    public void refreshing() {
        progressBar.setVisibility(VISIBLE);
        label.setText(R.string.pull_to_refresh_refreshing_label);
        setHeight(contentHeight);
    }

    /**
     * The label text is left as it is; the next pull sets it again before anything is shown.
     */
    public void reset() {
        progressBar.setVisibility(GONE);
        setHeight(0);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        lastUpdatedLabel.setText(text);
        // Null or empty text hides the second line, so the label stays centred alone.
        lastUpdatedLabel.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
