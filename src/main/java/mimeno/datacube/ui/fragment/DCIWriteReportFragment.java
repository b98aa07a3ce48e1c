/*
 * Shows the current user's own reports in a pull-to-refresh list backed by a swipe adapter. It
 * loads the first page on requestGetData and on pull-down, and appends the next page on pull-up.
 * Every load goes through requestData, which replaces or appends the adapter data and toggles the
 * empty view. Tapping a report opens its details and, if it has unread logs, marks it read on the
 * server and posts notifications. Two observers, registered on attach and removed on destroy,
 * handle mark-read and report-change broadcasts, and newInstance hands out one shared instance.
 */
package mimeno.datacube.ui.fragment;

import android.app.Activity;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.datacube.entity.MarkReadUpdate;
import mimeno.datacube.entity.Report;
import mimeno.datacube.entity.UserReport;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.MarkReadReportInvokeItem;
import mimeno.datacube.invokeitem.QueryReportsInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.adapter.IWriterReportCanCopyAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCListUtils;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DCIWriteReportFragment extends DCBaseFragment implements IWriterReportCanCopyAdapter.OnSwipeLayoutListener {
    private PullToRefreshListView listView;
    private FrameLayout emptyView;
    private TextView tvListEmpty;
    private IWriterReportCanCopyAdapter adapter;
    private Guid userId;
    /**
     * Process-wide cached instance returned by newInstance; onDestroy resets it so a destroyed
     * fragment is not handed out again.
     */
    private static DCIWriteReportFragment writeFragment = null;

    /**
     * Double-checked lazy creation; the class lock is the same one onDestroy takes when it clears
     * the cached instance.
     */
    public static DCIWriteReportFragment newInstance() {
        if (writeFragment == null) {
            synchronized (DCIWriteReportFragment.class) {
                if (writeFragment == null) {
                    writeFragment = new DCIWriteReportFragment();
                }
            }
        }
        return writeFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_fragment_i_write_report;
    }

    @Override
    public void initView() {
        listView = findViewByIds(R.id.listView);
        // BOTH enables the pull-down handler (reload the first page) and the pull-up handler (load
        // the next page) set in setOnRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        emptyView = findViewByIds(R.id.emptyView);
        tvListEmpty = findViewByIds(R.id.tvListEmpty);
        adapter = new IWriterReportCanCopyAdapter(activity);
        // The adapter reports copy and show clicks back to this fragment through the
        // OnSwipeLayoutListener callbacks.
        adapter.setListener(this);
        listView.setAdapter(adapter);
        setOnRefreshListener();
    }

    @Override
    public void requestGetData() {
        // userId is cached here; the pull handlers and the updateReport observer reuse it, so they
        // depend on this having run first.
        userId = DirectoryConfiguration.getUserId(activity);
        // First page: offset 0 and PAGER_COUNT rows; isRefresh=true makes the result replace the
        // adapter data.
        QueryReportsInvokeItem itemRefresh = new QueryReportsInvokeItem(userId, 0, DCConstantUtils.PAGER_COUNT);
        this.requestData(itemRefresh, 4, true);
    }

    private void setOnRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                QueryReportsInvokeItem itemRefresh = new QueryReportsInvokeItem(userId, 0, DCConstantUtils.PAGER_COUNT);
                requestData(itemRefresh, 3, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page starts at the current item count plus one; e.g. with 20 items
                // loaded, the request offset is 21. isRefresh=false appends the result.
                QueryReportsInvokeItem itemMore = new QueryReportsInvokeItem(userId, adapter.getCount() + 1, DCConstantUtils.PAGER_COUNT);
                requestData(itemMore, 3, false);
            }
        });
    }

    /**
     * Does nothing when the engine is unavailable. On success, isRefresh chooses between replacing
     * and appending; an empty appended page only shows a no-new-data toast.
     */
    private void requestData(final QueryReportsInvokeItem item, int queuePriority, final boolean isRefresh) {
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        if (engine != null) {
            engine.invokeAsync(item, queuePriority, true, new HttpEngineHandleStatusCallBack(activity, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                @Override
                public void handleStatusSuccess(HttpInvokeItem httpItem, boolean isCache) {
                    // Drops responses that arrive after onDestroy has nulled activity or before
                    // initView has set listView.
                    if (activity != null && listView != null) {
                        // Stops the pull spinner before the result is checked, so it also ends
                        // when the code is non-zero.
                        listView.onRefreshComplete();
                        QueryReportsInvokeItem queryReportsInvokeItem = (QueryReportsInvokeItem) httpItem;
                        BaseHttpInvokeItem.RequestResult result = queryReportsInvokeItem.getResult();
                        // Code 0 means success; any other code shows the generic loading-error
                        // toast and leaves the list unchanged.
                        if (result.code == 0L) {
                            List<UserReport> list = (List<UserReport>) result.result.get("UserReports");
                            if (isRefresh) {
                                adapter.setDataList(list);
                            } else {
                                if (!DCListUtils.isEmpty(list)) {
                                    adapter.addDataList(list);
                                } else {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.dc_fragment_no_new_data), Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Checks the adapter's whole list rather than the page, so an empty
                            // appended page never hides rows that are already shown.
                            if (DCListUtils.isEmpty(adapter.getDataList())) {
                                emptyView.setVisibility(View.VISIBLE);
                                tvListEmpty.setText(R.string.dc_fragment_write_empty);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(activity, R.string.loadingdata_http_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    // Only ends the refresh animation; the adapter and the empty view keep their
                    // state.
                    listView.onRefreshComplete();
                }
            });
        }

    }

    @Override
    public void onCopyReportClicked(int position, Report params) {
        if (params != null) {
            DCUIHelper.copyReport(getActivity(), params);
        }
    }

    @Override
    public void onShowReportClicked(int position, UserReport userReport) {
        // The mark-read request is sent only when unread logs exist; the details open immediately
        // either way, without waiting for it.
        if (userReport.getUnreadLogCount() > 0) {
            SetIsMarkRead(userReport);
        }
        DCUIHelper.showReportDetails(getActivity(), userReport.getReport());
    }

    /**
     * On code 0 it marks the adapter row read and posts two notifications: 8256 with no payload,
     * and 8259 with a MarkReadUpdate holding the report and template ids. Failures are ignored, so
     * the row stays unread.
     */
    private void SetIsMarkRead(final UserReport userReport) {
        // 请求 set mark read
        final HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        MarkReadReportInvokeItem item = new MarkReadReportInvokeItem(userReport.getReportId());
        if (engine != null) {
            engine.invokeAsync(item, 3, true, new HttpEngineCallback() {
                @Override
                public void handleSuccess(HttpInvokeItem httpItem, boolean isCache) {
                    MarkReadReportInvokeItem item = (MarkReadReportInvokeItem) httpItem;
                    BaseHttpInvokeItem.RequestResult result = item.getResult();
                    if (result.code == 0L) {
                        if (adapter != null) {
                            adapter.setItemMarkRead(userReport.getReportId());
                            NotificationCenter.getInstance().postNottification(8256, null);
                            MarkReadUpdate markReadUpdate = new MarkReadUpdate();
                            markReadUpdate.reportId = userReport.getReportId();
                            markReadUpdate.templateId = userReport.getReport().getTemplateId();
                            NotificationCenter.getInstance().postNottification(8259, markReadUpdate);
                        }
                    }
                }

                @Override
                public void handleFailure(HttpInvokeItem item, boolean isCache) {

                }
            });
        }
    }

    /**
     * A report id marks one row read; otherwise a template id marks every row of that template;
     * otherwise all rows are marked. Payloads that are null or not a MarkReadUpdate are ignored.
     */
    private Observer updateListUnread = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (adapter != null) {
                if (data != null && data instanceof MarkReadUpdate) {
                    MarkReadUpdate markReadUpdate = (MarkReadUpdate) data;
                    if (!Guid.isNullOrEmpty(markReadUpdate.reportId)) {
                        adapter.setItemMarkRead(markReadUpdate.reportId);
                    } else if (!Guid.isNullOrEmpty(markReadUpdate.templateId)) {
                        adapter.setAllTemplateItemMarkRead(markReadUpdate.templateId);
                    } else {
                        adapter.setAllItemMarkRead();
                    }
                }
            }
        }
    };

    /**
     * Reloads the first page when reports change, but only after initView has built the adapter
     * and requestGetData has set userId.
     */
    private Observer updateReport = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (adapter != null) {
                if (!Guid.isNullOrEmpty(userId)) {
                    QueryReportsInvokeItem itemRefresh = new QueryReportsInvokeItem(userId, 0, DCConstantUtils.PAGER_COUNT);
                    requestData(itemRefresh, 3, true);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The observers are registered on attach, before any view exists, so each one checks
        // adapter before using it.
        NotificationCenter.getInstance().addObserver(8258, updateListUnread);
        NotificationCenter.getInstance().addObserver(8260, updateReport);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(8258, updateListUnread);
        NotificationCenter.getInstance().removeObserver(8260, updateReport);
        // Clears the shared instance only if it is this one, so a newer instance created in the
        // meantime is kept.
        synchronized (DCIWriteReportFragment.class) {
            if (writeFragment == this) {
                writeFragment = null;
            }
        }
    }

}
