/*
 * Robolectric test of the news board module. It opens the main activity as a signed-in user,
 * enters the module through its bar entry and drives the news list with synthetic touch drags. The
 * steps depend on each other in order. First the first category loads and is marked read. A
 * pull-down then picks up a news item added to the stub in the meantime, and a pull-up finds no
 * further page. Last, a detail screen opens and its counted view shows back in the list.
 */
package mimeno.newsboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import mimeno.app.MainActivity;
import mimeno.newsboard.models.News;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class NewsBoardFragmentTest {

    @Test
    public void categoriesNewsBannerMarkReadPagingAndDetail() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        // The user touches the screen: windows are in touch mode, as the pull gestures need.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The extra tells the main activity that sign-in is already done.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isLoginCompleted", true)).setup().get();
        clickEntry(activity, "NewsBoard");
        // The fragment is reached through the module application's static instance.
        View root = NewsBoardApplication.moduleApplicationInstance.fragment.getView();
        final TabHost tabHost = (TabHost) root.findViewById(R.id.tabHost);
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) root.findViewById(R.id.news_list)).getRefreshableView();
        // The unread first category loads from the server and is then marked read: its dot goes.
        TestSupport.waitFor(() -> tabHost.getTabWidget().getTabCount() == 2 && list.getAdapter().getCount() > 3
                && tabHost.getTabWidget().getChildAt(0).findViewById(R.id.unread_dot_view).getVisibility() == View.GONE);
        // Two tabs are expected: the first, "Company", already read and without a dot, and the
        // second still showing its unread dot.
        assertEquals("Company", ((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.tab_text)).getText().toString());
        assertEquals(View.VISIBLE, tabHost.getTabWidget().getChildAt(1).findViewById(R.id.unread_dot_view).getVisibility());
        // Skips the list's header views, so this is the first news item.
        News first = (News) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("New office opens", first.title);
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) root.findViewById(R.id.banner_news_view);
        // The banner pager gets its adapter asynchronously. One banner item and a container with
        // non-zero height are expected.
        TestSupport.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
        assertTrue(root.findViewById(R.id.banner_news_container).getLayoutParams().height > 0);

        // Pulling down reloads the category from the server: a news published meanwhile shows first.
        JSONObject added = new JSONObject(backend.data().getJSONArray("News").getJSONObject(0));
        // Built from the first stored news item with a new id, a new title and a later created
        // time, so it is expected to sort first after the reload.
        added.put("Id", "5E7C1D20-8F3A-4B6E-A1D2-000000000009");
        added.put("Title", "Late news");
        added.put("CreatedTime", "2026-03-05T01:00:00.000");
        backend.data().getJSONArray("News").add(added);
        View pull = root.findViewById(R.id.news_list);
        // A drag from y=260 down to y=900: a pull-down.
        drag(pull, 260, 900);
        // The three stored news items plus the added one.
        TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 4);
        assertEquals("Late news", ((News) list.getItemAtPosition(list.getHeaderViewsCount())).title);

        // Pulling up asks for the page after the four news: there is none.
        list.setSelection(list.getCount() - 1);
        // Lets the list lay out at its end before the pull-up starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A drag from y=700 up to y=100: a pull-up.
        drag(pull, 700, 100);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        // The failed page request leaves the count at 4.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // The third news item after the header views.
        list.performItemClick(list, list.getHeaderViewsCount() + 2, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        NewsDetailActivity detailActivity = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        final TextView content = (TextView) detailActivity.findViewById(R.id.news_detail_content);
        TestSupport.waitFor(() -> content.getText().length() > 0);
        assertEquals("Sales rose 8% this quarter, led by the eastern region.", content.getText().toString());
        // The view is counted, and the board shows it (25 → 26 views).
        assertEquals(26, ((News) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).pageViews);
    }

    /**
     * Clicks every bar entry whose text equals the title, then runs the main looper's queued tasks
     * so the module's fragment is in place.
     */
    static void clickEntry(MainActivity activity, String title) {
        ViewGroup bar = (ViewGroup) activity.findViewById(mimeno.app.R.id.main_modules);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (title.contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends five moves at even steps between the end points, 1 ms apart. For example, 260→900
     * gives 388, 516, 644, 772 and 900. It idles the main looper afterwards so the work the
     * gesture posted runs.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
