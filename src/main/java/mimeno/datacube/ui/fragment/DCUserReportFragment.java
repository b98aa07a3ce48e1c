/*
 * Drives tab 1's list, which shows either the user's templates or, once a template is chosen in
 * the filter bar, that template's reports. selectedTemplate decides the mode: onFilterSelected
 * sends every reload (pull-down, filter, sort or save notice) to getTemplates while it is null and
 * to getReports otherwise, and each success puts the matching adapter on the list. Both success
 * callbacks check the mode again before applying results, so a reply that lands after a mode
 * switch is dropped. When the report adapter asks about a report with unread logs, that report is
 * marked read on the server, and a posted 8260 notice reloads the list.
 */
package mimeno.datacube.ui.fragment;

import android.app.Activity;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.UserReport;
import mimeno.datacube.entity.UserReportTemplate;
import mimeno.datacube.enums.ReportTemplateParticipantRole;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.GetUserReportTemplatesInvokeItem;
import mimeno.datacube.invokeitem.MarkReadReportInvokeItem;
import mimeno.datacube.invokeitem.QueryReportsInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.adapter.ReceiveReportAdapter;
import mimeno.datacube.ui.adapter.UserReportTemplateAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCListUtils;
import mimeno.datacube.ui.widget.FilterView;

import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Tab 1: the templates the user writes reports on (a row opens a new report), under the filter
 * bar. Choosing one template in the bar lists that template's reports for the bar's time,
 * writers, property and sort.
 */
public class DCUserReportFragment extends DCBaseFragment implements FilterView.OnFilterViewListener {
    /**
     * The one shared instance handed out by newInstance; onDestroy clears it so the next call
     * builds a fresh fragment.
     */
    private static DCUserReportFragment reportFragment;
    private FilterView filterView;
    private PullToRefreshListView listView;
    private FrameLayout emptyView;
    private TextView tvListEmpty;
    private UserReportTemplateAdapter templateAdapter;
    private ReceiveReportAdapter reportAdapter;
    private ReportTemplate selectedTemplate;
    /**
     * False until the first template list has reached the filter bar, so the flag passed to
     * setFormName is true only on that first load.
     */
    private boolean formNamesLoaded;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the second null
     * check inside the lock stops two threads from both creating it.
     */
    public static DCUserReportFragment newInstance() {
        if (reportFragment == null) {
            synchronized (DCUserReportFragment.class) {
                if (reportFragment == null) {
                    reportFragment = new DCUserReportFragment();
                }
            }
        }
        return reportFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_fragment_user_report;
    }

    @Override
    public void initView() {
        // The instance is kept until it is destroyed: a new view starts with all templates again.
        selectedTemplate = null;
        formNamesLoaded = false;
        filterView = findViewByIds(R.id.filterView);
        filterView.setFilterViewListener(this);
        listView = findViewByIds(R.id.listView);
        emptyView = findViewByIds(R.id.emptyView);
        tvListEmpty = findViewByIds(R.id.tvListEmpty);
        templateAdapter = new UserReportTemplateAdapter(activity, R.layout.dc_fragment_user_report_item);
        reportAdapter = new ReceiveReportAdapter(activity, R.layout.dc_fragment_receive_list_item);
        reportAdapter.setListener(new ReceiveReportAdapter.OnAnalysisListListener() {
            @Override
            public void checkMarkRead(UserReport userReport) {
                if (userReport.getUnreadLogCount() > 0) {
                    markRead(userReport);
                }
            }
        });
        // The list starts in template mode, matching selectedTemplate being null above.
        listView.setAdapter(templateAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads whichever mode is current, using the filter bar's present
                // choices.
                onFilterSelected(filterView.getSimpleFilter());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The first load goes through requestGetData, whose null checks pass here because
        // filterView was just set.
        requestGetData();
    }

    @Override
    public void requestGetData() {
        // Guarded because the save observer, registered in onAttach, can call this before initView
        // has found the filter bar.
        if (activity != null && filterView != null) {
            onFilterSelected(filterView.getSimpleFilter());
        }
    }

    @Override
    public void onFromNameSelected(ReportTemplate formName) {
        // Stored first so the onFilterSelected calls that follow, from here or from the filter
        // bar, take the right branch.
        selectedTemplate = formName;
        if (formName == null) {
            filterView.checkToSummary(true);
            onFilterSelected(filterView.getSimpleFilter());
        } else {
            // No request starts here for a chosen template; getReports runs on the next
            // onFilterSelected, from the bar or a pull-down.
            filterView.setReportSelect(formName, null);
        }
    }

    @Override
    public void onFilterSelected(DCSimpleFilter simpleFitler) {
        // For example, after template X is chosen a sort change arrives here with selectedTemplate
        // X and queries X's reports; after X is cleared, the same call lists templates.
        if (selectedTemplate == null) {
            getTemplates(simpleFitler);
        } else {
            getReports(simpleFitler);
        }
    }

    @Override
    public void onSortSelected(DCSimpleFilter simpleFitler) {
        onFilterSelected(simpleFitler);
    }

    private void getTemplates(DCSimpleFilter filter) {
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        if (engine == null) {
            return;
        }
        engine.invokeAsync(new GetUserReportTemplatesInvokeItem(filter), 3, true,
                new HttpEngineHandleStatusCallBack(activity, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        if (activity == null || listView == null) {
                            return;
                        }
                        listView.onRefreshComplete();
                        BaseHttpInvokeItem.RequestResult result = ((GetUserReportTemplatesInvokeItem) item).getResult();
                        // selectedTemplate is checked again because a template may have been
                        // chosen while this request was running, and the template list would then
                        // replace the reports.
                        if (result.code == 0 && selectedTemplate == null) {
                            List<UserReportTemplate> templates = (List<UserReportTemplate>) result.result.get("UserReportTemplates");
                            filterView.setFormName(templates, !formNamesLoaded);
                            formNamesLoaded = true;
                            templateAdapter.setData(templates);
                            // The adapter is set again because the list may still hold the report
                            // adapter from the other mode.
                            listView.setAdapter(templateAdapter);
                            showEmpty(templates, R.string.dc_fragment_template_empty);
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        // Only ends the pull-down spinner; on failure the list keeps its old
                        // content.
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                });
    }

    private void getReports(final DCSimpleFilter filter) {
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        if (engine == null) {
            return;
        }
        // Starts at 0 and asks for DCConstantUtils.PAGER_COUNT items, with the Writer role
        // combination, the template's timestamp and the bar's filter.
        QueryReportsInvokeItem item = new QueryReportsInvokeItem(selectedTemplate.getId(),
                ReportTemplateParticipantRole.getRoleCombination(ReportTemplateParticipantRole.Writer), 0, DCConstantUtils.PAGER_COUNT,
                selectedTemplate.getTimestamp(), filter);
        engine.invokeAsync(item, 3, true,
                new HttpEngineHandleStatusCallBack(activity, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        if (activity == null || listView == null) {
                            return;
                        }
                        listView.onRefreshComplete();
                        BaseHttpInvokeItem.RequestResult result = ((QueryReportsInvokeItem) item).getResult();
                        // Mirrors the template check: a report reply that lands after the template
                        // was cleared is ignored.
                        if (result.code == 0 && selectedTemplate != null) {
                            List<UserReport> reports = (List<UserReport>) result.result.get("UserReports");
                            // The property is set before setData so that setData's notify redraws
                            // the rows with it already in place.
                            reportAdapter.setReportMetadataProperties(getProperty(filter.getFilterTagId()));
                            reportAdapter.setData(reports);
                            listView.setAdapter(reportAdapter);
                            showEmpty(reports, R.string.dc_fragment_list_empty);
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                });
    }

    /** The selected template's property with this id; Guid.empty is the notes. */
    private ReportMetadataProperties getProperty(Guid tagId) {
        for (ReportMetadataProperties property : filterView.getFilter().getFilterTagList()) {
            if (property.getId().equals(tagId)) {
                return property;
            }
        }
        // When no tag in the bar's list has this id, the filter's selected property is used
        // instead.
        return filterView.getFilter().getSelectProperty();
    }

    private void showEmpty(List<?> list, int text) {
        // A null list counts as empty too, so a reply without the expected key still shows the
        // empty text.
        if (DCListUtils.isEmpty(list)) {
            tvListEmpty.setText(text);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void markRead(final UserReport userReport) {
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        if (engine == null) {
            return;
        }
        engine.invokeAsync(new MarkReadReportInvokeItem(userReport.getReportId()), 3, true,
                new HttpEngineHandleStatusCallBack(activity, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // On success only the local row loses its unread dot, and the 8256 notice
                        // is posted for other listeners.
                        if (((MarkReadReportInvokeItem) item).getResult().code == 0 && reportAdapter != null) {
                            reportAdapter.setItemMarkRead(userReport.getReportId());
                            NotificationCenter.getInstance().postNottification(8256, null);
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    /** Reloads after a report or template was saved. */
    private Observer updateReport = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            requestGetData();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on attach and removed on destroy, so the observer lasts as long as the
        // fragment, across view rebuilds.
        NotificationCenter.getInstance().addObserver(8260, updateReport);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while this is still the shared instance, so destroying an older fragment
        // cannot clear a newer one.
        if (reportFragment == this)
            reportFragment = null;
        NotificationCenter.getInstance().removeObserver(8260, updateReport);
    }
}
