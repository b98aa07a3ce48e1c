package mimeno.datacube;

import static mimeno.testing.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import collaboration.infrastructure.ui.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.ReportTemplateSummary;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.ReportTemplateSummariesInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.activity.DCReportAnalysisActivity;
import mimeno.testing.TestSupport;

/** Hosting DataCube screens and calling its service for the tests. */
public final class DataCubeTesting {
    public static final String ALICE = "6B3F1AB6-5C39-42EA-9898-3C725012AD1D";
    public static final String CAROL = "6B3F1AB6-A358-4209-96C7-6549712E396D";
    public static final String BOB = "6B3F1AB6-3EDA-4BED-94AF-1876A6775C41";
    public static final String DAILY_SALES = "5D1B2C3A-1111-4A2B-9C3D-000000000001";

    /** The last host screen: closed before the next, as the module's tab fragments are kept for reuse. */
    private static ActivityController<BaseActivity> lastHost;

    private DataCubeTesting() {
    }

    /** A title-bar screen holding the fragment, as the host's main screen holds a module's. */
    public static BaseActivity host(Fragment fragment) {
        if (lastHost != null) {
            lastHost.pause().stop().destroy();
        }
        lastHost = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = lastHost.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setAbContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Alice's analysis screen of the first template she receives. */
    @SuppressWarnings("unchecked")
    public static DCReportAnalysisActivity analysis() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        Context context = RuntimeEnvironment.getApplication();
        List<ReportTemplateSummary> summaries = (List<ReportTemplateSummary>) call(
                new ReportTemplateSummariesInvokeItem(DCSimpleFilter.getInstance(context))).result.get("ReportTemplateSummaries");
        Intent intent = new Intent(context, DCReportAnalysisActivity.class).putExtra("ReportTemplateSummary", summaries.get(0));
        return Robolectric.buildActivity(DCReportAnalysisActivity.class, intent).setup().get();
    }

    /** Calls the DataCube service with the item as the app does; gives the item's result. */
    public static BaseHttpInvokeItem.RequestResult call(BaseHttpInvokeItem item) {
        final boolean[] done = new boolean[1];
        DataCubeApplication.getDataCubeEngine().invokeAsync(item, 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) {
                done[0] = true;
            }

            @Override
            public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return item.getResult();
    }

    /** Taps the view half a second after the last tap, so the screens do not drop it as a double tap. */
    public static void tap(View view) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The adapter a pull-to-refresh list shows (under its header row). */
    @SuppressWarnings("unchecked")
    public static <T> T adapterOf(PullToRefreshListView view) {
        return (T) ((HeaderViewListAdapter) view.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Scrolls to the end of the list and pulls it up, as a user asks for the next page. */
    public static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float from = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, from - 120 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 50, from - 600, 0));
    }
}
