/*
 * Drives a PullToRefreshListView with synthetic touch drags to check when its refresh listener
 * fires. A short drag does nothing, and a long downward drag fires the pull-down callback once.
 * Another drag before onRefreshComplete does not fire it again. After completion an upward drag
 * fires the pull-up callback, and with Mode.DISABLED a downward drag fires nothing.
 */
package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PullToRefreshListViewTest {

    @Test
    public void pullingRefreshesUntilComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        view.setMode(PullToRefreshBase.Mode.BOTH);
        view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // The first row is the pull-to-refresh header: callers take adapter index = position - 1.
        assertEquals("a", view.getRefreshableView().getItemAtPosition(1));
        // Index 0 counts pull-down refreshes and index 1 pull-up refreshes.
        final int[] pulls = new int[2];
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pulls[0]++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pulls[1]++;
            }
        });

        // A 10 px drag is too short to trigger a refresh.
        drag(view, 100, 110);
        assertEquals(0, pulls[0]);
        drag(view, 100, 700);
        assertEquals(1, pulls[0]);
        // The view is still refreshing, so a second full drag is ignored.
        drag(view, 100, 700);
        assertEquals(1, pulls[0]);

        view.onRefreshComplete();
        // Mode.BOTH allows pulling up, and the two-row list leaves the view at its end, so an
        // upward drag fires the pull-up callback.
        drag(view, 700, 100);
        assertEquals(1, pulls[1]);

        view.onRefreshComplete();
        view.setMode(PullToRefreshBase.Mode.DISABLED);
        drag(view, 100, 700);
        assertEquals(1, pulls[0]);
    }

    /**
     * Sends one DOWN, five MOVEs at even steps and one UP at a fixed x of 50. For 100 to 700 each
     * step moves 120 px, reaching 220, 340, 460, 580, 700. Idling the main looper afterwards lets
     * posted work such as the refresh callback run before the caller asserts.
     */
    private static void drag(PullToRefreshListView view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
