/*
 * Shows the received reports of one report template as a filtered, paged list under a statistics
 * header, for the ReportTemplateSummary passed in the launching intent. init builds a
 * FilterEntity, a SelectTime and a checked-out DCSimpleFilter; the property, sort, writer and time
 * pickers edit filterEntity or selectTime, and refreshDate or switchProperty then check out a new
 * simpleFilter from them. A full reload runs in two steps: getReceiveTotal fetches statistics and,
 * on success, refreshListDataOrAddMore fetches page 0, fills the adapter and header, and stores
 * both in a cache keyed by the filter tag id. Switching back to a property whose cached filter
 * still equals the current one reuses that data without a request. Marking reads and the observer
 * on notification 8260 clear the cache and reload.
 */
package mimeno.datacube.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.SystemUtility;
import android.common.UrlUtility;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.FilterEntity;
import mimeno.datacube.entity.FilterReport;
import mimeno.datacube.entity.MarkReadUpdate;
import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportStatistics;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.ReportTemplateParticipant;
import mimeno.datacube.entity.ReportTemplateSummary;
import mimeno.datacube.entity.SelectTime;
import mimeno.datacube.entity.Sort;
import mimeno.datacube.entity.UserReport;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.enums.ReportTemplateParticipantRole;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.GetReportTemplateStatisticsInvokeItem;
import mimeno.datacube.invokeitem.MarkReadReportInvokeItem;
import mimeno.datacube.invokeitem.MarkReadReportTemplateReportsInvokeItem;
import mimeno.datacube.invokeitem.QueryReportsInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.adapter.ReceiveReportAdapter;
import mimeno.datacube.ui.download.DownloadAsyncTask;
import mimeno.datacube.ui.download.DownloadListener;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCDateTimeUtils;
import mimeno.datacube.ui.utils.DCDensityUtils;
import mimeno.datacube.ui.utils.DCFilterReportCache;
import mimeno.datacube.ui.utils.DCListUtils;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.AppProfileUtils;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Needs the "ReportTemplateSummary" parcelable extra: init reads its metadata straight away, so
 * starting the activity without it fails in onCreate.
 */
public class DCReportAnalysisActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Template summary from the intent; its id and timestamp key the statistics and report
     * queries, and its id also keys the export URL and mark-read calls.
     */
    private ReportTemplateSummary summary;
    private ReportTemplate template;
    private TextView tvListEmpty;
    /**
     * Editable filter state: the pickers write into it, checkOut turns it into a new simpleFilter,
     * and checkIn copies an applied simpleFilter back into it.
     */
    private FilterEntity filterEntity;
    /**
     * Statistics from the last successful getReceiveTotal, or from a cache hit; the page callback,
     * header and cacheData all read this shared field.
     */
    private ReportStatistics statistics;
    /**
     * Only set from a cache hit in switchProperty, then handed to the adapter by LoadData.
     */
    private List<UserReport> reports;
    /**
     * Sort options for the property now shown, rebuilt by setSequence; showSortDialog indexes the
     * picker positions into this list, so the two must match.
     */
    private List<Sort> sorts;
    /**
     * Filter snapshot sent with every statistics, report and export request; it is replaced with a
     * new checkout on each reload, not edited in place, and its tag id is the cache key.
     */
    private DCSimpleFilter simpleFilter;
    /**
     * Cache entry last read by switchProperty.
     */
    private FilterReport filterReport;
    /**
     * Time range shared by the title label, every checkout (through setTime) and the export file
     * name; initDataToFilterView rewrites it from the applied filter.
     */
    private SelectTime selectTime;
    /**
     * List header holding the count, sum, average, max and min labels and the average marker.
     */
    private View headView;

    private Button btFilterProperty;
    private Button btFilterSort;
    private Button btFilterWriter;
    private TextView tvSelectTime;
    private PullToRefreshListView listView;
    private ReceiveReportAdapter listAdapter;
    /**
     * Keeps one FilterReport per property, keyed by its tag id string, so a property can be shown
     * again without a network round trip.
     */
    private DCFilterReportCache cache = new DCFilterReportCache();
    private FrameLayout emptyView;
    /**
     * Options popup from the title bar; a new one is built on each showPopupWindow call.
     */
    private PopupWindow mPopupWindow;

    /**
     * Reacts to notification 8260 by dropping all cached results, since they may no longer match
     * the server, then reloading statistics and page 0.
     */
    private Observer updateReport = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Skips the reload if the notification arrives before init and initView have set up
            // the filter, summary and adapter.
            if (mContext != null && listAdapter != null && simpleFilter != null && summary != null) {
                cache.clear();
                getReceiveTotal();
            }
        }
    };

    /**
     * The order matters: init must set summary and selectTime before the title bar reads them, and
     * initView must create btFilterSort before initData's setSequence writes its label and starts
     * the first load.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setAbContentView(R.layout.dc_activity_report_analysis);
        init();
        initActionBar();
        initView();
        initData();
        // The expired dialog is shown on top, but the list still loads.
        if(!AppProfileUtils.allowCreatingMoudle(this,DataCubeApplication.dataCubeAppId)) {
            DialogUtility.showExpiredDialog(this);
        }
        // Registered last and removed in onDestroy, so the observer never outlives the activity.
        NotificationCenter.getInstance().addObserver(8260, updateReport);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, NotificationCenter would keep a reference to the observer and,
        // through it, the destroyed activity.
        NotificationCenter.getInstance().removeObserver(8260, updateReport);
    }

    /**
     * Builds the starting filter: no writers selected, the template's metadata properties as tags,
     * sort option 0, and the time range read through setSPFToTime.
     */
    private void init() {
        summary = getIntent().getParcelableExtra("ReportTemplateSummary");
        filterEntity = FilterEntity.getInstance(mContext);
        filterEntity.setFilterSelectUserList(new ArrayList<ReportTemplateParticipant>());
        // The tag list is deserialized from the summary metadata; getProperty later looks ids up
        // in the same data.
        filterEntity.setFilterTagList(ReportTemplate.deserializeMetadataProperties(summary.getMetadata()));
        filterEntity.addBeizhuTag(mContext);
        filterEntity.setNumTagIsSelect();
        filterEntity.setSort(Sort.getSort(0, mContext));
        selectTime = new SelectTime();
        selectTime.setSPFToTime(mContext);
        // The filter is checked out before the time is attached, so the time only reaches
        // simpleFilter through setTime below.
        simpleFilter = filterEntity.checkOut(mContext);
        selectTime.setTimeToFPS(mContext);
        simpleFilter.setTime(selectTime);
    }

    /**
     * Replaces the stock title with a custom view that shows the template name and the tappable
     * time range, puts a "more" icon on the right that opens the options popup, and turns the logo
     * into a back button.
     */
    private void initActionBar() {
        AbTitleBar abTitleBar = getTitleBar();
        abTitleBar.setLogo(R.drawable.dc_menu_back_icon);
        abTitleBar.setTitleText(summary.getName());
        abTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_datacube_backbg));
        LinearLayout titleLayout = abTitleBar.getTitleTextLayout();
        titleLayout.removeAllViews();
        final View rootView = View.inflate(this, R.layout.dc_activity_web_title_bar, null);
        ((TextView) rootView.findViewById(R.id.tvAbTitle)).setText(summary.getName());
        rootView.findViewById(R.id.ivAbTime).setVisibility(View.VISIBLE);
        tvSelectTime = (TextView) rootView.findViewById(R.id.tvAbTime);
        tvSelectTime.setText(DCDateTimeUtils.getTitleTime(selectTime));
        titleLayout.addView(rootView);
        // Must run after tvSelectTime is assigned above, because it sets the listener on that
        // view.
        responseToSelectTime();
        View rightView = LayoutInflater.from(this).inflate(R.layout.actionbar_right_view_layout, null);
        ImageView rightImageView = (ImageView) rightView.findViewById(R.id.ivRight);
        rightImageView.setImageDrawable(getResources().getDrawable(R.drawable.dc_report_more_option));
        rightImageView.setVisibility(View.VISIBLE);
        responseToRightClick(rightImageView);
        // Clears the right side before adding, so a second call does not stack two icons.
        abTitleBar.clearRightView();
        abTitleBar.addRightView(rightView);
        responseToBack(abTitleBar);
    }

    /**
     * The chosen range comes back through onActivityResult with SELECT_DATE.
     */
    private void responseToSelectTime() {
        tvSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a second tap that comes too fast, so two pickers are not opened.
                if (!Utils.isFastDoubleClick()) {
                    DCUIHelper.selectViewReportTime(mContext, DCConstantUtils.RequestCode.SELECT_DATE, selectTime);
                }
            }
        });
    }

    /**
     * All three filter buttons and the overview button are routed to this activity's onClick.
     */
    private void initView() {
        initListView();
        //筛选条件
        btFilterProperty = (Button) findViewById(R.id.btFilterProperty);
        btFilterSort = (Button) findViewById(R.id.btFilterSort);
        btFilterWriter = (Button) findViewById(R.id.btFilterWriter);
        btFilterProperty.setOnClickListener(this);
        btFilterSort.setOnClickListener(this);
        btFilterWriter.setOnClickListener(this);
        findViewById(R.id.btReportOverView).setOnClickListener(this);
    }

    /**
     * Builds the sort options for the selected property before the first request, because
     * setSequence also resets the sort in filterEntity that refreshDate checks out.
     */
    private void initData(){
        setSequence(filterEntity.getSelectProperty());
        refreshDate();
    }

    /**
     * Opens the picker that matches the tapped button; the writer picker returns through
     * onActivityResult, and the overview screen gets the applied filter and the time range.
     */
    @Override
    public void onClick(View v) {
        if (!Utils.isFastDoubleClick()) {
            // checkIn runs with the applied simpleFilter before any picker opens; the sort and
            // property pickers edit filterEntity directly as their wheels move.
            filterEntity.checkIn(simpleFilter);
            if (v.getId() == R.id.btFilterProperty) showPropertyDialog();
            else if (v.getId() == R.id.btFilterSort) showSortDialog();
            else if (v.getId() == R.id.btFilterWriter)
                DCUIHelper.selectUser(DCReportAnalysisActivity.this, DCConstantUtils.RequestCode.SELECT_USER, summary, simpleFilter);
            else if (v.getId() == R.id.btReportOverView)
                DCUIHelper.showReportOverView(mContext, simpleFilter,summary.getId(),summary.getName(),selectTime);
        }
    }

    /**
     * The logo acts as back, with the same fast double tap guard as the other buttons.
     */
    private void responseToBack(AbTitleBar abTitleBar) {
        abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Only RESULT_OK is handled, and super is only called in that case; a cancelled picker changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DCConstantUtils.RequestCode.SELECT_DATE:
                    // A missing extra falls back to the current time, so the range collapses to
                    // now instead of keeping an old value.
                    selectTime.setBeginTime(data.getLongExtra("BeginTime", System.currentTimeMillis()));
                    selectTime.setEndTime(data.getLongExtra("EndTime", System.currentTimeMillis()));
                    tvSelectTime.setText(DCDateTimeUtils.getTitleTime(selectTime));
                    refreshDate();
                    break;
                case DCConstantUtils.RequestCode.SELECT_USER:
                    // The returned list replaces the writer filter; the button then shows how many
                    // user ids are selected, and the list reloads with that filter.
                    ArrayList<ReportTemplateParticipant> allUserList = data.getParcelableArrayListExtra("UserList");
                    filterEntity.setFilterUserList(allUserList);
                    btFilterWriter.setText(getString(R.string.dc_view_report_select_user, filterEntity.getSelectUserIds().size()));
                    refreshDate();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the options popup from the title bar, but only once summary is known, since every
     * option uses it.
     */
    private void responseToRightClick(final ImageView ivRight) {
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!com.handmark.pulltorefresh.library.internal.Utils.isFastDoubleClick()) {
                    if (summary != null) showPopupWindow(view);
                }
            }
        });
    }

    /**
     * Reuses a three-row option layout, whose ids are tvOptionCopy, tvOptionEdit and
     * tvOptionDelete, and relabels the rows as view template, mark read and export. Each row first
     * dismisses the popup.
     */
    private void showPopupWindow(View anchorView) {
        //加载popupwindow的布局文件
        View view = View.inflate(mContext, R.layout.dc_activity_only_read_report_option, null);
        TextView tvReportView = (TextView) view.findViewById(R.id.tvOptionCopy);
        TextView tvReportMark = (TextView) view.findViewById(R.id.tvOptionEdit);
        TextView tvReportExportExcel = (TextView) view.findViewById(R.id.tvOptionDelete);
        tvReportView.setText(R.string.dc_view_report_show_template);
        tvReportMark.setText(R.string.dc_view_report_mark);
        tvReportExportExcel.setText(R.string.dc_view_report_export_excel);
        tvReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                DCUIHelper.showOnlyReadReport(mContext, summary);
            }
        });
        tvReportMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                // Asks for confirmation first; only the positive button calls setListMarkRead, and
                // the negative button just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.dc_home_mark);
                builder.setMessage(R.string.dc_mark_detail);
                builder.setPositiveButton(R.string.dc_mark_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setListMarkRead();
                    }
                });
                builder.setNegativeButton(R.string.dc_mark_no, null);
                builder.create().show();

            }
        });
        tvReportExportExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                //导出数据
                exportExcel();
            }
        });
        //创建一个PopuWidow对象
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 使其聚集
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Together with the background drawable set just above, outside touch and focus let a tap
        // outside the popup or the back key dismiss it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // Places the popup below the title bar: y is the bar's top in the window plus its height,
        // e.g. top 75 and height 144 give 219, with a 5dp inset from the right edge.
        int[] outLocation = new int[2];
        ((BaseActivity) mContext).getTitleBar().getLocationInWindow(outLocation);
        // 第一个参数是父控件中的位置，第二个参数是位置编号，第三个是横坐标，第四个是纵坐标
        mPopupWindow.showAtLocation(
                anchorView,
                Gravity.RIGHT | Gravity.TOP,
                DensityUtils.dp2px(5.0f),
                outLocation[1] + ((BaseActivity) mContext).getTitleBar().getHeight());
        //监听popwindow是否隐藏
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Bottom dialog with a wheel of sort names; moving the wheel writes the sort into filterEntity
     * at once, and the commit button only decides whether to reload.
     */
    private void showSortDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dc_filter_select_layout);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        Button commitBtn = (Button) dialog.findViewById(R.id.commitBtn);
        title.setText(R.string.dc_sort_method);
        // Preselects the option whose type equals the first sort in filterEntity; if none match,
        // the wheel starts at 0.
        String[] sortArray = new String[sorts.size()];
        int selectIndex = 0;
        for (int i = 0; i < sorts.size(); i++) {
            sortArray[i] = sorts.get(i).getSortName();
            if(filterEntity.getSorts().get(0).getType() == sorts.get(i).getType())
                selectIndex = i;
        }
        np.setDisplayedValues(sortArray);
        // The range 0..size-1 maps wheel positions straight to indexes in sorts, e.g. 4 options
        // from a number property give 0..3.
        np.setMaxValue(sorts.size() - 1);
        np.setMinValue(0);
        np.setValue(selectIndex);
        np.setFocusable(true);
        np.setFocusableInTouchMode(true);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                filterEntity.setSort(sorts.get(newVal));
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads only when the chosen first sort type differs from the applied filter's,
                // so confirming the same sort sends no request.
                if(filterEntity.getSorts().get(0).getType() != simpleFilter.getSorts().get(0).getType()) refreshDate();
                dialog.dismiss();
            }
        });
        setNumberPickerLineColor(np, R.color.dc_receive_header_bg);
        setDialogLayout(dialog);
        dialog.show();
    }

    /**
     * Bottom dialog with a wheel of property display names; commit hands the choice to
     * switchProperty.
     */
    private void showPropertyDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dc_filter_select_layout);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        Button commitBtn = (Button) dialog.findViewById(R.id.commitBtn);
        title.setText(R.string.dc_analyze_show_property);
        final List<ReportMetadataProperties> properties = filterEntity.getFilterTagList();
        String[] propertyArray = new String[properties.size()];
        int selectIndex = 0;
        // Preselects the last property flagged as selected, or 0 if none is.
        for (int i = 0; i < properties.size(); i++) {
            propertyArray[i] = properties.get(i).getDisplayName();
            if (properties.get(i).isSelect())
                selectIndex = i;
        }
        np.setDisplayedValues(propertyArray);
        np.setMaxValue(properties.size() - 1);
        np.setMinValue(0);
        np.setValue(selectIndex);
        np.setFocusable(true);
        np.setFocusableInTouchMode(true);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Moves the selected flag from the old position to the new one, so the flags
                // follow the wheel.
                properties.get(oldVal).setSelect(false);
                properties.get(newVal).setSelect(true);
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchProperty();
                dialog.dismiss();
            }
        });
        setNumberPickerLineColor(np, R.color.dc_receive_header_bg);
        setDialogLayout(dialog);
        dialog.show();
    }

    /**
     * Changes the analysed property, using the cache when it can and reloading otherwise; it does
     * nothing if the chosen property is already the applied one.
     */
    private void switchProperty() {
        // The first selected property id decides both the comparison and the cache key.
        Guid temp = filterEntity.getSelectPropertyIds().get(0);
        if (!temp.equals(simpleFilter.getFilterTagId())) {
            // Rebuilds the sort list for the new property, which also resets the sort in
            // filterEntity to option 0 before the checkouts below.
            setSequence(filterEntity.getSelectProperty());
            if (cache.containsKey(temp.toString())) {
                filterReport = cache.get(temp.toString());
                simpleFilter = filterEntity.checkOut(mContext);
                simpleFilter.setTime(selectTime);
                if (filterReport != null) {
                    simpleFilter = filterEntity.checkOut(mContext);
                    simpleFilter.setTime(selectTime);
                    // A cached entry is used only if its filter equals a new checkout with the
                    // current time, so a changed time range, writer set or sort forces a request.
                    if (simpleFilter.equals(filterReport.getSimpleFilter())) {
                        // Restores the cached filter, statistics and reports, copies the filter
                        // back into filterEntity, and fills the views without any network call.
                        simpleFilter = filterReport.getSimpleFilter();
                        statistics = filterReport.getStatisticses();
                        reports = filterReport.getReports();
                        filterEntity.checkIn(simpleFilter);
                        initDataToFilterView();
                        LoadData();
                        return;
                    }
                }
            }
            // On a cache miss or a mismatch, it checks out a new filter and runs the normal two
            // step load.
            simpleFilter = null;
            simpleFilter = filterEntity.checkOut(mContext);
            simpleFilter.setTime( selectTime );
            initDataToFilterView();
            getReceiveTotal();
        }
    }

    /**
     * Syncs the button labels and the title time with the applied simpleFilter, which matters when
     * a cached filter with its own times was restored.
     */
    private void initDataToFilterView() {
        btFilterProperty.setText(filterEntity.getSelectProperty().getDisplayName());
        btFilterSort.setText(simpleFilter.getSorts().get(0).getSortName());
        // Shows the number of selected writers, or the default label when there are none.
        if (filterEntity.getSelectUserIds().size() != 0)
            btFilterWriter.setText(getString(R.string.dc_view_report_select_user, filterEntity.getSelectUserIds().size()));
        else
            btFilterWriter.setText(R.string.dc_fragment_select_writer);
        // The filter holds its times as UTC strings; they are converted back to local time so the
        // title shows the range actually applied.
        selectTime.setBeginTime( SelectTime.UTCtimeStrToLocalCal(simpleFilter.getBeginTime()));
        selectTime.setEndTime( SelectTime.UTCtimeStrToLocalCal(simpleFilter.getEndTime()));
        tvSelectTime.setText(DCDateTimeUtils.getTitleTime(selectTime));
    }

    /**
     * Fills the adapter and header from the fields set on a cache hit, and shows the empty view
     * when there are no rows.
     */
    private void LoadData() {
        listAdapter.setReportMetadataProperties(getProperty(simpleFilter));
        listAdapter.setReportStatisticses(statistics);
        listAdapter.setData(reports);
        initListTotalView(statistics);
        if (DCListUtils.isEmpty(listAdapter.getData())){
            tvListEmpty.setText( R.string.dc_fragment_list_empty);
            emptyView.setVisibility( View.VISIBLE );
        } else emptyView.setVisibility( View.GONE );
    }

    /**
     * Takes a new snapshot of filterEntity with the current time range, updates the labels, then
     * starts the statistics then page 0 load.
     */
    private void refreshDate() {
        simpleFilter = null;
        simpleFilter = filterEntity.checkOut(mContext);
        simpleFilter.setTime( selectTime);
        initDataToFilterView();
        getReceiveTotal();
    }

    /**
     * Stores the applied filter, the adapter's rows (appended pages included) and the statistics
     * under the filter's tag id, replacing any older entry for that property.
     */
    private void cacheData(List<UserReport> reportTemplates) {
        FilterReport cache1 = new FilterReport();
        cache1.setSimpleFilter(simpleFilter);
        cache1.setReports(reportTemplates);
        cache1.setStatisticses(statistics);
        cache.put(simpleFilter.getFilterTagId().toString(), cache1);
    }

    /**
     * Picks the sort options by property type: number types get options 0 to 3, time types get 0,
     * 1, 5 and 6, and all other types get 0 and 1. In every branch the first option becomes the
     * active sort and the button label.
     */
    private void setSequence(ReportMetadataProperties tagFilter) {
        sorts = new ArrayList<>();
        if (ReportPropertyType.isNumType(tagFilter.getType())) {
            sorts.add(Sort.getSort(0, mContext, tagFilter.getId()));
            sorts.add(Sort.getSort(1, mContext, tagFilter.getId()));
            sorts.add(Sort.getSort(2, mContext, tagFilter.getId()));
            sorts.add(Sort.getSort(3, mContext, tagFilter.getId()));
            filterEntity.setSort(sorts.get(0));
            btFilterSort.setText(sorts.get(0).getSortName());
        } else if (ReportPropertyType.isTimeType(tagFilter.getType())) {
            sorts.add(Sort.getSort(0, mContext, tagFilter.getId()));
            sorts.add(Sort.getSort(1, mContext, tagFilter.getId()));
            sorts.add(Sort.getSort(5, mContext, tagFilter.getId()));
            sorts.add(Sort.getSort(6, mContext, tagFilter.getId()));
            filterEntity.setSort(sorts.get(0));
            btFilterSort.setText(sorts.get(0).getSortName());
        } else {
            sorts.add(Sort.getSort(0, mContext, tagFilter.getId()));
            sorts.add(Sort.getSort(1, mContext, tagFilter.getId()));
            filterEntity.setSort(sorts.get(0));
            btFilterSort.setText(sorts.get(0).getSortName());
        }
    }

    /**
     * Pulling down reloads statistics and page 0; pulling up asks for more rows and appends them.
     */
    private void initListView() {
        emptyView = (FrameLayout) findViewById( R.id.emptyView );
        tvListEmpty = (TextView) findViewById( R.id.tvListEmpty );
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        headView = LayoutInflater.from(mContext).inflate(R.layout.dc_fragment_receive_list_header, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick() || template == null) return;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sticky top average marker is only handled while the header's marker is
                // visible, which happens for number properties with reports; it shows once the
                // first visible position passes 1.
                if (headView.findViewById(R.id.averageMarkUpIv).getVisibility() == View.VISIBLE) {
                    if (firstVisibleItem > 1) {
                        findViewById(R.id.topAverageMark).setVisibility(View.VISIBLE);
                    } else if (firstVisibleItem <= 1) {
                        findViewById(R.id.topAverageMark).setVisibility(View.GONE);
                    }
                }
            }
        });
        listView.getRefreshableView().addHeaderView(headView, null, true);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setDividerHeight(0);
        listAdapter = new ReceiveReportAdapter(mContext, R.layout.dc_fragment_receive_list_item);
        listAdapter.setListener(new ReceiveReportAdapter.OnAnalysisListListener() {
            @Override
            public void checkMarkRead(UserReport userReport) {
                // Only reports with unread log entries trigger a mark-read request.
                if (userReport.getUnreadLogCount()>0) setIsMarkRead(userReport);
            }
        });
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                getReceiveTotal();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Passes the adapter count plus one, e.g. 20 loaded rows request 21, with
                // isRefresh false so the rows are appended.
                refreshListDataOrAddMore(listAdapter.getCount() + 1, false);
            }
        });
    }

    /**
     * Fills the header: with no statistics, a count of zero or less, an unknown property or a
     * non-number property, only the count is shown (0 when statistics are null) and the other
     * values read "--"; otherwise the values are formatted for the property type.
     */
    private void initListTotalView(ReportStatistics statistics) {
        ReportMetadataProperties tagFilter = getProperty(simpleFilter );
        if (statistics == null || statistics.getReportCount() <= 0 || tagFilter == null || !ReportPropertyType.isNumType(tagFilter.getType())) {
            setTvText(R.id.tvCount, getString(R.string.dc_analysis_report_count, statistics == null ? 0 : statistics.getReportCount()));
            setAverageViewVisible(false);
            setTvText(R.id.tvSum, "--");
            setTvText(R.id.tvAverage, "--");
            setTvText(R.id.tvMax, "--");
            setTvText(R.id.tvMin, "--");
        } else {
            ReportPropertyType type = ReportPropertyType.stringToValue(tagFilter.getType());
            // For percentage properties the sum is replaced by "--", while the average, max and
            // min are still shown.
            if (type.equals(ReportPropertyType.Percentage))
                setTvText(R.id.tvSum, "--");
            else
                setTvText(R.id.tvSum, ReportPropertyType.getTotalNum(type, statistics.getL0Sum()));
            setTvText(R.id.tvCount, getString(R.string.dc_analysis_report_count, statistics.getReportCount()));
            setTvText(R.id.tvAverage, ReportPropertyType.getTotalNum(type, statistics.getL0Average()));
            setTvText(R.id.tvMax, ReportPropertyType.getTotalNum(type, statistics.getL0Max()));
            setTvText(R.id.tvMin, ReportPropertyType.getTotalNum(type, statistics.getL0Min()));
            setAverageViewVisible(true);
            setAverageView(statistics);
        }
    }

    /**
     * The header's average marker image is hidden for non-number data, and the scroll listener
     * uses its visibility to decide on the top marker.
     */
    private void setAverageViewVisible(boolean isVisible) {
        if (isVisible) {
            headView.findViewById(R.id.averageMarkUpIv).setVisibility(View.VISIBLE);
        } else {
            headView.findViewById(R.id.averageMarkUpIv).setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the filter's tag id to property metadata: the empty Guid maps to a new, unselected
     * entry named by dc_fragment_notes, and any other id is searched for in the summary metadata,
     * which is deserialized again on each call. It returns null when nothing matches.
     */
    private ReportMetadataProperties getProperty(DCSimpleFilter filter){
        Guid tagId = filter.getFilterTagId();
        ReportMetadataProperties tagFilter;
        if (tagId.equals(Guid.empty)) {
            tagFilter = new ReportMetadataProperties();
            tagFilter.setId(Guid.empty);
            tagFilter.setDisplayName(mContext.getResources().getString(R.string.dc_fragment_notes));
            tagFilter.setSelect(false);
        } else {
            List<ReportMetadataProperties> propertieses = ReportTemplate.deserializeMetadataProperties(summary.getMetadata());
            tagFilter = null;
            if (propertieses != null) {
                for (ReportMetadataProperties property : propertieses)
                    if (tagId.equals(property.getId())) {
                        tagFilter = property;
                        break;
                    }
            }
        }
        return tagFilter;
    }

    /**
     * Sizes both average marker views so the marker sits at the average's place on a 129dp bar
     * drawn from the right edge, with 20dp of marker image centred. With max 200, min 0 and
     * average 50 at 3x density the bar is 387px and the offset 387*50/200 = 96, so on a 1080px
     * screen the width is 1080-387-30+96 = 759.
     */
    private void setAverageView(ReportStatistics statistics) {
        int screenWei = ((BaseActivity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        int allWei = DCDensityUtils.dp2Px(mContext, 129f);
        int picWei = DCDensityUtils.dp2Px(mContext, 20f);
        int weiMargin = 0;
        long max = statistics.getL0Max();
        long min = statistics.getL0Min();
        long average = statistics.getL0Average();
        if (max > 0 && min >= 0)
            weiMargin = (int)(allWei * average / max);
        else if (max <= 0 && min < 0) {
            weiMargin = (int) (allWei * average / min);
            weiMargin = allWei - weiMargin;
        } else if (max > 0 && min < 0) {
            weiMargin = (int) (allWei * (average - min) / (max - min));
        } else if (max == 0 && min == 0)
            weiMargin = allWei / 2;
        int totalWei = screenWei - allWei - picWei / 2 + weiMargin;
        ViewGroup.LayoutParams topLayoutParams = findViewById(R.id.topAverageMarkView).getLayoutParams();
        topLayoutParams.width = totalWei;
        findViewById(R.id.topAverageMarkView).setLayoutParams(topLayoutParams);
        ViewGroup.LayoutParams upLayoutParams = headView.findViewById(R.id.averageMarkView).getLayoutParams();
        upLayoutParams.width = totalWei;
        headView.findViewById(R.id.averageMarkView).setLayoutParams(upLayoutParams);
    }

    /**
     * Looks the id up in the header view, not in the activity layout.
     */
    private void setTvText(int id, String text) {
        ((TextView) headView.findViewById(id)).setText(text);
    }

    /**
     * First step of a full reload: it shows the loading view and fetches the template statistics
     * for the applied filter. On success it chains to page 0, which dismisses the loading view; on
     * any other result it stops the spinner here.
     */
    private void getReceiveTotal() {
        final HttpEngine dataCubeEngine = DataCubeApplication.getDataCubeEngine();
        LoadingView.show(mContext, (BaseActivity) mContext);
        GetReportTemplateStatisticsInvokeItem item = new GetReportTemplateStatisticsInvokeItem(summary.getId(), summary.getTimestamp(),simpleFilter);
        if (dataCubeEngine != null) {
            dataCubeEngine.invokeAsync(item, 3,
                    true, new HttpEngineHandleStatusCallBack(mContext, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                        @Override
                        public void handleStatusSuccess(HttpInvokeItem item, boolean fromCache) {
                            // The callback is dropped if the context is already gone.
                            if (mContext == null) {
                                return;
                            }
                            BaseHttpInvokeItem.RequestResult result = ((GetReportTemplateStatisticsInvokeItem) item).getResult();
                            if (result.code == 0) {
                                statistics= null;
                                statistics = (ReportStatistics) result.result.get("Statistics");
                                // Statistics are stored before the page request, because that
                                // callback hands them to the adapter, the header and the cache.
                                refreshListDataOrAddMore(0, true);
                            } else {
                                listView.onRefreshComplete();
                                LoadingView.dismiss();
                            }
                        }
                        @Override
                        public void handleStatusFailure(HttpInvokeItem item, boolean fromCache) {
                            if (mContext == null) {
                                return;
                            }
                            listView.onRefreshComplete();
                            LoadingView.dismiss();

                        }
                    });
        }
    }

    /**
     * Fetches one page of reports the user may view under the applied filter, PAGER_COUNT rows at
     * a time; isRefresh replaces the list, otherwise the rows are appended and an empty page shows
     * a "no new data" toast.
     */
    private void refreshListDataOrAddMore(final int page, final boolean isRefresh) {
        final HttpEngine dataCubeEngine = DataCubeApplication.getDataCubeEngine();
        String roleString = ReportTemplateParticipantRole.getRoleCombination(ReportTemplateParticipantRole.Viewer);
        Guid summaryId = summary.getId();
        String timestamp = summary.getTimestamp();
        QueryReportsInvokeItem item = new QueryReportsInvokeItem(summaryId, roleString, page, DCConstantUtils.PAGER_COUNT, timestamp,
                simpleFilter);
        if (dataCubeEngine != null) {
            dataCubeEngine.invokeAsync(item, 3,
                    true, new HttpEngineHandleStatusCallBack(mContext, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                        @Override
                        public void handleStatusSuccess(HttpInvokeItem item, boolean fromCache) {
                            if (mContext == null) {
                                return;
                            }
                            // Guards against a list view that is not there.
                            if (listView == null) return;
                            listView.onRefreshComplete();
                            BaseHttpInvokeItem.RequestResult result = ((QueryReportsInvokeItem) item).getResult();
                            if (result.code == 0) {
                                List<UserReport> tempList = (List<UserReport>) result.result.get("UserReports");

                                listAdapter.setReportMetadataProperties(getProperty(simpleFilter));
                                listAdapter.setReportStatisticses(statistics);
                                if (isRefresh)
                                    listAdapter.setData(tempList);
                                else {
                                    listAdapter.addAll(tempList);
                                    if(DCListUtils.isEmpty(tempList)){
                                        DCUIHelper.showToast(R.string.dc_fragment_no_new_data, mtoast);
                                    }
                                }
                                // After each page the header is recomputed and the whole adapter
                                // list is cached, so a later cache hit restores every page loaded
                                // so far.
                                initListTotalView(statistics);
                                cacheData(listAdapter.getData());
                                if (DCListUtils.isEmpty(listAdapter.getData())){
                                    tvListEmpty.setText( R.string.dc_fragment_list_empty);
                                    emptyView.setVisibility( View.VISIBLE );
                                } else emptyView.setVisibility( View.GONE );
                            }
                            // Runs on every success callback, including a nonzero result code, so
                            // the spinner from getReceiveTotal always ends here.
                            LoadingView.dismiss();
                        }
                        @Override
                        public void handleStatusFailure(HttpInvokeItem item, boolean fromCache) {
                            if (mContext == null) {
                                return;
                            }
                            listView.onRefreshComplete();
                            LoadingView.dismiss();

                        }
                    });
        }
    }

    /**
     * Exports the filtered reports as a spreadsheet: it builds the export URL from the template id
     * and the current UTC time, downloads with the filter JSON and the access token into a file
     * named from the template name and time range, and then offers the file in an email.
     */
    private void  exportExcel(){
        LoadingView.show( mContext,this);
        final HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        if (engine != null) {
            try {
                // {0} takes the template id and {1} the timestamp; start and count are fixed, so
                // the export is not paged.
                String REPORTTEMPLATE_EXPORT_URL = "ReportTemplates/{0}/ExportReports?start=0&count=9999&reportTemplateTimestamp={1}";

                Date date = new Date();
                Date dateToUtc = DateTimeUtility.convertLocalToUtc(date);
                String exportUrl = UrlUtility.combine(engine.getRootUrl(),UrlUtility.format(REPORTTEMPLATE_EXPORT_URL,summary.getId(),DateTimeUtility.getDateTimeString(dateToUtc)));
                StringBuilder sb = new StringBuilder();
                String beginTime = DCDateTimeUtils.fromatTime(selectTime.getBeginTimeSer());
                String endTime = DCDateTimeUtils.fromatTime( selectTime.getEndTimeSer() );
                // Gives a file name like "<template name>_<begin>_<end>.xls" in the app's external
                // storage.
                sb.append(summary.getName()).append("_").append(beginTime).append("_").append(endTime).append(".xls");
                String tempLogFile =  CollaborationHeart.getAppStorage().getExternalPath(sb.toString());
                // Any earlier file with the same name is removed before the download writes to
                // that path.
                StorageUtility.deleteFile(tempLogFile);
                new DownloadAsyncTask( exportUrl, DCSimpleFilter.getFilterJsonStr( simpleFilter), DirectoryConfiguration.getAccessToken(getApplication()), tempLogFile, new DownloadListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        LoadingView.dismiss();
                        // A returned path is attached to an email intent; a null result only shows
                        // the success toast.
                        if(obj !=null) {
                            String filePath = (String) obj;
                            Intent intent = SystemUtility.createSendEmailIntent( "", getString(R.string.export_email_title,summary.getName() ), filePath );
                            try {
                                startActivity( intent );
                            } catch (ActivityNotFoundException e) {
                                DCUIHelper.showToast( R.string.feedback_no_email_application,mtoast );
                            }
                        } else
                            DCUIHelper.showToast( R.string.export_succeed,mtoast );
                    }
                    @Override
                    public void onFailed() {
                        LoadingView.dismiss();
                        DCUIHelper.showToast(R.string.export_failed,mtoast);
                    }
                }).execute();

            } catch (IOException e) {
                e.printStackTrace();
                LoadingView.dismiss();
                DCUIHelper.showToast(R.string.export_failed,mtoast);
            }

        }
    }

    /**
     * Marks one report as read on the server; on success it updates that row in place and posts
     * notifications 8258, 8256 and 8259, where 8258 and 8259 carry the report and template ids. It
     * does not reload, and failures are ignored.
     */
    private void setIsMarkRead(final UserReport userReport) {
        final HttpEngine dataCubeEngine = DataCubeApplication.getDataCubeEngine();
        MarkReadReportInvokeItem item = new MarkReadReportInvokeItem(userReport.getReportId());
        if (dataCubeEngine != null) {
            dataCubeEngine.invokeAsync(item, 3,
                    true, new HttpEngineHandleStatusCallBack(mContext, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                        @Override
                        public void handleStatusSuccess(HttpInvokeItem item, boolean fromCache){
                            BaseHttpInvokeItem.RequestResult result = ((MarkReadReportInvokeItem) item).getResult();
                            if (result.code == 0) {
                                if (listAdapter == null) return;
                                listAdapter.setItemMarkRead(userReport.getReportId());
                                MarkReadUpdate markReadReport = new MarkReadUpdate();
                                markReadReport.reportId = userReport.getReportId();
                                markReadReport.templateId = summary.getId();
                                NotificationCenter.getInstance().postNottification(8258, markReadReport);
                                NotificationCenter.getInstance().postNottification(8256, null);
                                NotificationCenter.getInstance().postNottification(8259, markReadReport);
                            }
                        }
                        @Override
                        public void handleStatusFailure(HttpInvokeItem item, boolean fromCache) {} });
        }
    }

    /**
     * Marks all reports of this template as read; on success it posts the same three notifications
     * with only the template id set, then clears the cache and reloads, since the cached rows
     * still carry their old unread state.
     */
    public void setListMarkRead(){
        final HttpEngine dataCubeEngine = DataCubeApplication.getDataCubeEngine();
        MarkReadReportTemplateReportsInvokeItem item = new MarkReadReportTemplateReportsInvokeItem(summary.getId(),false);
        if (dataCubeEngine != null) {
            dataCubeEngine.invokeAsync(item, 3,
                    true, new HttpEngineHandleStatusCallBack(mContext, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                        @Override
                        public void handleStatusSuccess(HttpInvokeItem item, boolean fromCache){
                            BaseHttpInvokeItem.RequestResult result = ((MarkReadReportTemplateReportsInvokeItem) item).getResult();
                            if (result.code == 0) {
                                MarkReadUpdate markReadReport = new MarkReadUpdate();
                                markReadReport.reportId = null;
                                markReadReport.templateId = summary.getId();
                                NotificationCenter.getInstance().postNottification(8258, markReadReport);
                                NotificationCenter.getInstance().postNottification(8256, null);
                                NotificationCenter.getInstance().postNottification(8259, markReadReport);
                                cache.clear();
                                getReceiveTotal();
                            }
                        }
                        @Override
                        public void handleStatusFailure(HttpInvokeItem item, boolean fromCache) {

                        }
                    });
        }
    }

    /**
     * Recolors the wheel's divider through reflection on NumberPicker's private mSelectionDivider
     * field. If the field is missing the loop finds nothing, and if setting it throws, the error
     * is printed and the picker keeps its default divider.
     */
    private void setNumberPickerLineColor(NumberPicker numberPicker, int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(getResources().getColor( color )));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Turns a picker dialog into a bottom sheet: it is anchored at the bottom centre, fills the
     * width with wrapped height, and uses the dialogWindowAnim style.
     */
    private void setDialogLayout(Dialog dialog){
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager m = getWindowManager();
        m.getDefaultDisplay();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // The decor view's default padding would otherwise stop MATCH_PARENT from reaching the
        // screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    }
}
