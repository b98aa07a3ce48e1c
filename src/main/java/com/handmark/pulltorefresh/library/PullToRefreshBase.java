/*
 * A vertical strip of three children: a header LoadingLayout, the subclass's scrollable view in a
 * wrapper that takes the remaining height, and a footer LoadingLayout. A vertical move past the
 * touch slop, at an edge the Mode permits and the subclass reports ready, starts a drag; from then
 * on the pull distance divided by FRICTION sizes the header or footer. Letting go past the
 * layout's content height enters the refreshing state and calls the listener's pull-down or
 * pull-up method. The refreshing state ignores all touches until onRefreshComplete clears it.
 * mPullFromStart, fixed when the drag starts, picks the layout and the callback for the whole
 * gesture.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * A view (a list) that refreshes when it is pulled down at its top, or loads more when pulled up at
 * its bottom, as its Mode allows. Letting go far enough shows the loading layout and calls the
 * listener; onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which edges may start a pull; DISABLED makes both touch methods return false before looking
     * at the event.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Only part of the finger's way moves the layout, so a pull feels heavy. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    /**
     * By default only the top edge starts a pull, until setMode changes it.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;

    /**
     * Shared by onInterceptTouchEvent and onTouchEvent: once true, the intercept returns true, so
     * later events of the gesture come to onTouchEvent instead of the child.
     */
    private boolean mIsBeingDragged;
    private boolean mPullFromStart;
    /**
     * Set by startRefreshing and cleared only by onRefreshComplete; while true, every touch is
     * passed through untouched.
     */
    private boolean mRefreshing;
    /**
     * The Y of the last ACTION_DOWN; every pull distance is measured from it.
     */
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * createRefreshableView runs inside this constructor, before a subclass's own field
     * initializers have run, so an override must not depend on them. The child order is header,
     * wrapper (weight 1, so it gets the height left over), footer; the header and footer start
     * with height 0.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderLayout = new LoadingLayout(context);
        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(wrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mFooterLayout = new LoadingLayout(context);
        addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // LoadingLayout's own constructor called setHeight before it had layout params, which only
        // set visibility; calling reset now that addView has attached params also sets the height
        // to 0.
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its very top, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** Both loading layouts, for their texts. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        // A new proxy on each call; it forwards to both layouts so the label is the same whichever
        // edge is pulled.
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mHeaderLayout.setLastUpdatedLabel(label);
                mFooterLayout.setLastUpdatedLabel(label);
            }
        };
    }

    /** Ends the refresh: the loading layouts go away. */
    public final void onRefreshComplete() {
        // Clearing mRefreshing lets touches start pulls again; both layouts are reset, since the
        // caller need not know which edge refreshed.
        mRefreshing = false;
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, the child gets every event, so the list can scroll but no new pull can
        // begin.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The edge is chosen only once per gesture; after the drag starts, direction is
                // not tested again.
                if (!mIsBeingDragged) {
                    startDragIfPulled(event.getY() - mInitialY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true steals the rest of the gesture from the child, which receives
        // ACTION_CANCEL.
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                // The down event is claimed only at an edge, so that later moves reach this method
                // when the child did not take the gesture.
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (!mIsBeingDragged) {
                    startDragIfPulled(dy);
                }
                if (mIsBeingDragged) {
                    // The shown height follows half the finger's way and never goes below 0: a
                    // pull down of dy = 150 px gives pullTo(75); a pull up uses -dy, so dy = -150
                    // gives 75 too, and moving back past the start point gives 0, hiding the
                    // layout.
                    pullTo(Math.round(Math.max(0f, mPullFromStart ? dy : -dy) / FRICTION));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    LoadingLayout layout = currentLayout();
                    // Only ACTION_UP can refresh; CANCEL always resets. With a content height of
                    // 150 px, the finger must travel at least 300 px from mInitialY, so 299 px
                    // resets and 300 px refreshes.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && (mPullFromStart ? event.getY() - mInitialY : mInitialY - event.getY()) / FRICTION >= layout.getContentHeight()) {
                        startRefreshing();
                    } else {
                        layout.reset();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * dy must be beyond the touch slop in size; a positive dy (finger moving down) is tested for
     * the top edge first, a negative one for the bottom edge. If neither holds, no drag starts and
     * the move stays with the child.
     */
    private void startDragIfPulled(float dy) {
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPullFromStart = true;
            mIsBeingDragged = true;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPullFromStart = false;
            mIsBeingDragged = true;
        }
    }

    private LoadingLayout currentLayout() {
        return mPullFromStart ? mHeaderLayout : mFooterLayout;
    }

    /**
     * The label turns to "release" as soon as the height reaches the refresh threshold, matching
     * the test on ACTION_UP; the height is applied either way, and 0 hides the layout.
     */
    private void pullTo(int height) {
        LoadingLayout layout = currentLayout();
        if (height >= layout.getContentHeight()) {
            layout.releaseToRefresh();
        } else {
            layout.pullToRefresh();
        }
        layout.setHeight(height);
    }

    /**
     * mRefreshing is set before the listener runs, so touches are already ignored during the
     * callback. With no listener set, the view stays in the refreshing state until
     * onRefreshComplete is called.
     */
    private void startRefreshing() {
        mRefreshing = true;
        currentLayout().refreshing();
        if (mOnRefreshListener2 != null) {
            if (mPullFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
