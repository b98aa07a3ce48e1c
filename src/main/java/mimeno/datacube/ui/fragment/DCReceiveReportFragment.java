/*
 * Lists report template summaries in a pull-to-refresh list and gives each one a second count from
 * a narrower time filter. Loading is a chain of two async requests that share one DCSimpleFilter.
 * The first request sets a begin time far in the past and fills summariesList. If it succeeds, the
 * second request uses a SelectTime filter, copies its report counts into the matching items by id,
 * and then updates the adapter and the empty view. A pull-down or a notification on id 8260 runs
 * the whole chain again, while notifications on id 8259 send read-state updates straight to the
 * adapter.
 */
package mimeno.datacube.ui.fragment;

import android.app.Activity;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.MarkReadUpdate;
import mimeno.datacube.entity.ReportTemplateSummary;
import mimeno.datacube.entity.SelectTime;
import mimeno.datacube.entity.Sort;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.ReportTemplateSummariesInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.adapter.ReceiveSummaryListAdapter;
import mimeno.datacube.ui.utils.DCListUtils;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DCReceiveReportFragment extends DCBaseFragment {

    private static DCReceiveReportFragment receiveFragment;

    /**
     * The filter both requests read. It is set only in requestGetData, so
     * getReportTemplateSummaries must not run before that call.
     */
    private DCSimpleFilter simpleFilter;

    private ReceiveSummaryListAdapter adapter;

    private PullToRefreshListView listView;

    private FrameLayout emptyView;

    private TextView tvListEmpty;

    /**
     * Returns one shared instance until it is destroyed, so fields such as summariesList and the
     * adapter survive between uses of the fragment.
     */
    public static DCReceiveReportFragment newInstance() {
        // The outer check skips locking once an instance exists; the inner check stops two threads
        // that both saw null from each creating one.
        if (receiveFragment == null) {
            synchronized (DCReceiveReportFragment.class) {
                if (receiveFragment == null)
                    receiveFragment = new DCReceiveReportFragment();
            }
        }

        return receiveFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_fragment_receive_form;
    }

    @Override
    public void initView() {
        initListView();
    }

    @Override
    public void requestGetData() {
        // This SelectTime is only passed to setTimeToFPS with the activity; it is never put on the
        // filter.
        SelectTime selectTime = new SelectTime();
        selectTime.setSelectDate(4);
        // Without an activity no filter is obtained and nothing loads, so later reloads from
        // updateAllData are also skipped.
        if (activity != null) {
            selectTime.setTimeToFPS(activity);

            simpleFilter = DCSimpleFilter.getInstance(activity);
            // The sort is applied once here; the requests in the chain never reset it.
            simpleFilter.setSort(Sort.getSort(0, activity, null));

            getReportTemplateSummaries();
        }
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewByIds(R.id.listView);
        emptyView = (FrameLayout) findViewByIds(R.id.emptyView);
        tvListEmpty = (TextView) findViewByIds(R.id.tvListEmpty);
        // The adapter is created here and filled only by the second request of the chain, so the
        // list stays blank until both requests succeed.
        adapter = new ReceiveSummaryListAdapter(activity, R.layout.dc_fragment_receive_summary_list_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position counts the header row that the pull-to-refresh list puts ahead of
                // the adapter's items, so one is subtracted to get the adapter index.
                ReportTemplateSummary summary = adapter.getItem(position - 1);
                DCUIHelper.showReportAnalysis(activity, summary);
            }

        });
        // Only pull-down reloads; pull-up has an empty handler and loads nothing.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getReportTemplateSummaries();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
        });
    }

    /**
     * Full summary list from the first request. Its items are updated in place with month counts,
     * and it is what the adapter finally shows.
     */
    List<ReportTemplateSummary> summariesList;

    /**
     * First step of the chain. On code 0 it stores the summaries and calls getMonthSummaries. On
     * any other code, or on failure, the chain stops and only the refresh indicator is reset. With
     * no engine, no request is sent.
     */
    private void getReportTemplateSummaries() {
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();

        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, so month 1 is February and the current time of day is kept.
        // The begin time therefore becomes something like "1900-02-01 14:30:05".
        cal.set(1900, 1, 1);
        Date date = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleFilter.setBeginTime(dateFormat.format(date));

        ReportTemplateSummariesInvokeItem item = new ReportTemplateSummariesInvokeItem(simpleFilter);
        if (engine != null) {
            engine.invokeAsync(item, 4, true,
                    new HttpEngineHandleStatusCallBack(activity, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                            if (activity == null || listView == null)
                                return;

                            ReportTemplateSummariesInvokeItem daItem = (ReportTemplateSummariesInvokeItem) item;
                            BaseHttpInvokeItem.RequestResult result = daItem.getResult();

                            // A non-zero code leaves summariesList as it was and skips the second
                            // request.
                            if (result.code == 0) {
                                summariesList = (List<ReportTemplateSummary>) result
                                        .result.get("ReportTemplateSummaries");

                                getMonthSummaries();
                            }
                            listView.onRefreshComplete();
                        }

                        @Override
                        public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                            if (activity == null || listView == null)
                                return;

                            // Failure dismisses the loading view here. Success leaves it open for
                            // the second step to dismiss.
                            LoadingView.dismiss();
                            listView.onRefreshComplete();
                        }
                    });
        }
    }

    /**
     * 获取当月的summary
     */
    private void getMonthSummaries() {
        // Must run only after summariesList has been set, because the merge walks that list.
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        SelectTime selectTime = new SelectTime();
        selectTime.setSelectDate(4);
        // Changes the shared filter in place. The time stays on it for later runs, since step one
        // only resets the begin time.
        simpleFilter.setTime(selectTime);

        ReportTemplateSummariesInvokeItem item = new ReportTemplateSummariesInvokeItem(simpleFilter);
        if (engine != null) {
            engine.invokeAsync(item, 4, true,
                    new HttpEngineHandleStatusCallBack(activity, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                            if (activity == null || listView == null)
                                return;

                            ReportTemplateSummariesInvokeItem daItem = (ReportTemplateSummariesInvokeItem) item;
                            BaseHttpInvokeItem.RequestResult result = daItem.getResult();

                            if (result.code == 0) {
                                List<ReportTemplateSummary> monthSummaries = (List<ReportTemplateSummary>) result
                                        .result.get("ReportTemplateSummaries");

                                // Month counts are written into the items of summariesList before
                                // the adapter receives that list.
                                handleSummariesList(monthSummaries);
                                // The adapter gets the full list, not the month list. Summaries
                                // with no month match still appear, keeping whatever month count
                                // they already had.
                                adapter.setData(summariesList);
                                // An empty or absent list shows the empty-report text; otherwise
                                // the empty view is hidden.
                                if (DCListUtils.isEmpty(summariesList)) {
                                    tvListEmpty.setText(R.string.dc_fragment_report_empty);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else
                                    emptyView.setVisibility(View.GONE);

                                // The loading view closes only when this second request returns
                                // code 0.
                                LoadingView.dismiss();
                            }
                            listView.onRefreshComplete();
                        }

                        @Override
                        public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                            if (activity == null || listView == null)
                                return;

                            LoadingView.dismiss();
                            listView.onRefreshComplete();
                        }
                    }

            );
        }
    }

    /**
     * Compares every summary with every month entry by id, so n summaries and m month entries cost
     * n×m comparisons. If an id appears twice in the month list, the later entry's count wins, and
     * month entries without a match are ignored. Both lists and every id compared must be
     * non-null.
     */
    private void handleSummariesList(List<ReportTemplateSummary> monthSummaries) {
        for (ReportTemplateSummary summary : summariesList) {
            for (ReportTemplateSummary monthSummary : monthSummaries) {
                if (monthSummary.getId().equals(summary.getId()))
                    summary.setMonthReportCount(monthSummary.getReportCount());
            }
        }
    }

    private Observer updateListUnread = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            // Only MarkReadUpdate payloads reach the adapter. Other payloads, or a notification
            // that arrives before the adapter exists, are ignored.
            if (adapter != null && data != null && data instanceof MarkReadUpdate) {
                MarkReadUpdate update = (MarkReadUpdate) data;
                adapter.setReportItemMarkRead(update);
            }
        }
    };

    private Observer updateAllData = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            // Reloads only after the view has built the adapter and requestGetData has set the
            // filter, because the reload reads both.
            if (activity == null || adapter == null || simpleFilter == null)
                return;

            getReportTemplateSummaries();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both observers are registered on every attach and unregistered in onDestroy, using the
        // same ids.
        NotificationCenter.getInstance().addObserver(8259,
                updateListUnread);
        NotificationCenter.getInstance().addObserver(8260,
                updateAllData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while the static field still points at this fragment, so the next
        // newInstance builds a new one.
        if (receiveFragment == this)
            receiveFragment = null;
        NotificationCenter.getInstance()
                .removeObserver(8259,
                        updateListUnread);
        NotificationCenter.getInstance()
                .removeObserver(8260,
                        updateAllData);
    }
}
