/*
 * A filter bar with three buttons (report name, filter, sort). Each tap opens a drop-down
 * PopupWindow anchored under the tapped button, and the chosen value is reported through
 * OnFilterViewListener. filterEntity is the editable filter model; it points at either
 * summaryFilter (built by setFormName) or analysisFilter (built by setReportSelect), and
 * checkToSummary switches between them. Each switch or confirm rebuilds the applied snapshot
 * simpleFilter from filterEntity via checkOut. The listener is called without a null check, so
 * setFilterViewListener must run before any popup item, confirm or setReportSelect can fire.
 */
package mimeno.datacube.ui.widget;

import android.app.DatePickerDialog;
import android.common.Guid;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.FilterEntity;
import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.ReportTemplateParticipant;
import mimeno.datacube.entity.SelectTime;
import mimeno.datacube.entity.Sort;
import mimeno.datacube.entity.UserReportTemplate;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.adapter.FilterNameAdapter;
import mimeno.datacube.ui.adapter.FilterSortAdapter;
import mimeno.datacube.ui.adapter.FilterTagAdapter;
import mimeno.datacube.ui.adapter.FilterUserAdapter;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.ui.view.ExGridView;
import collaboration.infrastructure.ui.view.TriangleView;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for all three filter buttons and shares one popup slot, so only the most recently
 * shown popup is tracked for dismissal.
 */
public class FilterView extends LinearLayout implements View.OnClickListener{
    private Button formNameBtn;
    private Button filterBtn;
    private Button sortBtn;
    /**
     * Replaced on each show; item and confirm handlers dismiss whatever popup this currently
     * holds.
     */
    private PopupWindow mPopupWindow;

    private FilterTagAdapter tagAdapter;
    private FilterNameAdapter formNameAdapter;
    private FilterSortAdapter sortAdapter;
    private FilterUserAdapter creatorAdapter;
    private TextView tvBeginTime;
    private TextView tvEndTime;

    private Toast toast;
    /**
     * The applied filter passed to the listener. checkToSummary, confirm and setReportSelect each
     * overwrite it with a fresh checkOut result.
     */
    private DCSimpleFilter simpleFilter;
    /**
     * Aliases summaryFilter or analysisFilter. While it is null, the filter button shows nothing
     * because createFilterLayout returns null.
     */
    private FilterEntity filterEntity;
    private FilterEntity summaryFilter;
    private FilterEntity analysisFilter;
    /**
     * Rebuilt by initSelectTimeView every time the filter popup is built, so unconfirmed date
     * edits from an earlier popup are dropped.
     */
    private SelectTime selectTime;

    private OnFilterViewListener listener;

    public DCSimpleFilter getSimpleFilter() {
        return simpleFilter;
    }

    /**
     * Any value set here is overwritten by the next checkToSummary, confirm or setReportSelect.
     */
    public void setSimpleFilter(DCSimpleFilter simpleFilter) {
        this.simpleFilter = simpleFilter;
    }

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The other two constructors delegate here with null attributes and style 0, so every path
     * inflates the layout and wires the buttons.
     */
    public FilterView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.dc_filter_view_layout, this);
        // One Toast instance is reused for every message from this view, and the user-expand
        // handler cancels it.
        toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
        initView();
    }

    private void initView(){
        formNameBtn = (Button) findViewById(R.id.form_type_filter);
        formNameBtn.setOnClickListener(this);

        filterBtn = (Button) findViewById(R.id.filter);
        filterBtn.setOnClickListener(this);

        sortBtn = (Button) findViewById(R.id.sequence_filter);
        sortBtn.setOnClickListener(this);

        formNameAdapter = new FilterNameAdapter(getContext(), R.layout.popup_window_listview_item);
        sortAdapter = new FilterSortAdapter(getContext(), R.layout.popup_window_listview_item);
        // Only a starting value; checkToSummary replaces it with a checkOut result once the
        // summary or analysis filter exists.
        simpleFilter = DCSimpleFilter.getInstance(getContext());
    }

    @Override
    public void onClick(final View view) {
        // Taps that Utils.isFastDoubleClick reports as a fast repeat are ignored, so a popup is
        // built only for a tap that passes the check.
        if (!Utils.isFastDoubleClick()) {
            showFilterPopupWindow(view);
        }
    }

    /**
     * Picks the popup builder by the tapped button's id. An unknown id, or a null result from
     * createFilterLayout, shows nothing and leaves mPopupWindow unchanged.
     */
    private void showFilterPopupWindow(final View view) {
        View showView = null;

        int viewId = view.getId();
        if (viewId == R.id.form_type_filter) {
            showView = createFormNameFilterLayout(view);
        } else if (viewId == R.id.filter) {
            showView = createFilterLayout(view);
        } else if (viewId == R.id.sequence_filter) {
            showView = createSortFilterLayout(view);
        }

        if (showView != null) {
            // Full width with wrapped height; the final true makes the popup focusable.
            mPopupWindow = new PopupWindow(showView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

            mPopupWindow.setTouchable(true);

            mPopupWindow.setOutsideTouchable(true);

            // 设置点击其他地方，PopupWindow消失
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // Anchors the popup directly below the tapped button.
            mPopupWindow.showAsDropDown(view);
        }
    }

    /**
     * Row 0 is an added header meaning "no specific report", so adapter items start at list
     * position 1.
     */
    private View createFormNameFilterLayout(final View filterView) {
        View layout = View.inflate(getContext(), R.layout.receive_listview_popup_window, null);

        ListView listView = findViewByIds(layout, R.id.popup_list_view);
        TriangleView triangleView = findViewByIds(layout, R.id.triangle_view);
        triangleView.setParent(filterView);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_listview_item, null);
        ((TextView)headView.findViewById(R.id.tvName)).setText(getContext().getResources().getString(R.string.dc_view_report_name));
        // The header must be added before setAdapter for the offset in the click handler to hold.
        listView.addHeaderView(headView);
        listView.setAdapter(formNameAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 sends null and restores the default label. Any other position maps to
                // adapter index position minus 1; for example, tapping list row 3 selects
                // formNameAdapter item 2.
                if (position == 0){
                    listener.onFromNameSelected(null);
                    formNameBtn.setText(getContext().getResources().getString(R.string.dc_view_report_name));
                } else {
                    listener.onFromNameSelected(formNameAdapter.getItem(position - 1).getReportTemplate());
                    ((Button) filterView).setText(formNameAdapter.getItem(position -1).getReportTemplate().getName());
                }
                // Guarded because the popup may already have been dismissed by an outside touch.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        return layout;
    }

    /**
     * Returns null when there is no filter model or applied filter. checkIn loads the applied
     * simpleFilter into filterEntity first, so the user, time and tag sections open showing the
     * current selection.
     */
    private View createFilterLayout(View filterView) {
        View layout = null;
        if (filterEntity == null || simpleFilter == null)
            return layout;
        filterEntity.checkIn(simpleFilter);

        layout = View.inflate(getContext(), R.layout.receive_filter_popup_window_layout, null);

        initUserSelect(layout);

        // initTimeSelect creates the selectTime that the clear and confirm handlers below read, so
        // it must run before either can be clicked.
        initTimeSelect(layout);

        initTagSelect(layout);

        // A final copy is needed so the anonymous click listener can capture the layout.
        final View layout1 = layout;
        // Clear only resets the popup's controls and the button label. Time goes to preset 4, the
        // same as the month button. Nothing is applied or reported until confirm.
        findViewByIds(layout, R.id.tv_clear).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                creatorAdapter.cleanSelect();

                tagAdapter.resetSelect();

                selectTime.setSelectDate(4);
                setSelectTimeView(selectTime);
                filterBtn.setText(getContext().getResources().getString(R.string.dc_fragment_select));

                ((TextView)findViewByIds(layout1, R.id.tvSelectUserName)).setText(creatorAdapter.getSelectUserName());
                ((TextView)findViewByIds(layout1, R.id.tvTagName)).setText(tagAdapter.getSelectTagName());
            }
        });

        findViewByIds(layout, R.id.confirm).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                // If checkTime fails, a toast is shown and the popup stays open with the current
                // edits.
                if (selectTime.checkTime()){
                    Guid tagId = simpleFilter.getFilterTagId();
                    // The sort options are rebuilt only when a tag was already set and it differs
                    // from the first selected property. For example, if the previous tag was A and
                    // B is now picked, setSequence runs for B and the sort resets to B's first
                    // option; with no previous tag the sort list is kept.
                    if (tagId == null || (simpleFilter.getFilterTagId() != null && simpleFilter.getFilterTagId().equals(filterEntity.getSelectPropertyIds().get(0)))) {
                        // selected tag unchanged: keep the current sort options
                    } else {
                        setSequence(filterEntity.getSelectProperty());
                    }
                    simpleFilter = null; //clear select date
                    // checkOut builds a new applied filter from the edited model, and the chosen
                    // time is then attached to it.
                    simpleFilter = filterEntity.checkOut(getContext());
                    selectTime.setTimeToFPS(getContext());
                    simpleFilter.setTime(selectTime);

                    // The button shows the "select" label when the result equals the model's
                    // default checkout, and the "selected" label otherwise.
                    if (simpleFilter.equals(filterEntity.checkOutDefault(getContext()))) {
                        filterBtn.setText(getContext().getResources().getString(R.string.dc_fragment_select));
                    } else {
                        filterBtn.setText(getContext().getResources().getString(R.string.dc_fragment_selected));
                    }

                    listener.onFilterSelected(simpleFilter);

                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }else{
                    DCUIHelper.showToast(R.string.time_select_permit, toast);
                }
            }
        });
        return layout;
    }

    /**
     * Has no header row, so the click position indexes sortAdapter directly.
     */
    private View createSortFilterLayout(View filterView) {
        View layout = View.inflate(getContext(), R.layout.receive_listview_popup_window, null);
        ListView listView = findViewByIds(layout, R.id.popup_list_view);
        TriangleView triangleView = findViewByIds(layout, R.id.triangle_view);
        triangleView.setParent(filterView);
        listView.setAdapter(sortAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ((Button) filterView).setText(sortAdapter.getItem(position).getSortName());
                simpleFilter.setSort(sortAdapter.getItem(position));
                // Writes the new sort back into filterEntity so that the next filter popup's
                // checkIn and confirm's checkOut keep it.
                filterEntity.checkIn(simpleFilter);//replace sort in filterEntity
                listener.onSortSelected(simpleFilter);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        return layout;
    }

    /**
     * A new creatorAdapter is built on every popup, seeded from filterEntity's user list, and the
     * label shows the selected names.
     */
    private void initUserSelect(View layout) {
        ExGridView creatorGridView = findViewByIds(layout, R.id.creatorGridView);
        final TextView selectUser = findViewByIds(layout, R.id.tvSelectUserName);
        CheckBox userExpand = findViewByIds(layout, R.id.task_filter_owner_expend_btn);
        creatorAdapter = new FilterUserAdapter(getContext(), null, R.layout.receiver_popupwindow_gridview_item);
        creatorGridView.setAdapter(creatorAdapter);
        creatorAdapter.setData(filterEntity.getFilterUserList());
        selectUser.setText(creatorAdapter.getSelectUserName());
        creatorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportTemplateParticipant selectableModel = creatorAdapter.getItem(position);
                // Multi-select: each tap flips only this participant's flag, then replace
                // refreshes that cell.
                selectableModel.setSelect(!selectableModel.isSelect());
                creatorAdapter.replace(position, selectableModel);
                selectUser.setText(creatorAdapter.getSelectUserName());
            }
        });

        userExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The refreshing toast is cancelled right after setOneLine, so it is visible only
                // while the call runs.
                if (!Utils.isFastDoubleClick()) {
                    DCUIHelper.showToast(R.string.dc_refreshing, toast);
                    creatorAdapter.setOneLine(isChecked);
                    toast.cancel();
                }
            }
        });
    }

    /**
     * Tags are single-select. Tapping an unselected tag clears all others first; tapping the
     * selected tag does nothing, so a selection cannot be emptied by tapping.
     */
    private void initTagSelect(View layout) {
        ExGridView tagGridView = findViewByIds(layout, R.id.tagGridView);
        final TextView tagName = (TextView) findViewByIds(layout, R.id.tvTagName);
        CheckBox tagExpand = findViewByIds(layout, R.id.task_filter_tags_expend_btn);
        // Reset to unchecked before the listener is attached, so this call does not trigger
        // setOneLine.
        tagExpand.setChecked(false);

        tagAdapter = new FilterTagAdapter(getContext(), null, R.layout.receiver_popupwindow_gridview_item);
        tagGridView.setAdapter(tagAdapter);
        tagAdapter.setData(filterEntity.getFilterTags());
        tagName.setText(tagAdapter.getSelectTagName());
        tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportMetadataProperties metadataProperties = tagAdapter.getItem(position);
                if (!metadataProperties.isSelect()) {
                    tagAdapter.clearSelect();
                    metadataProperties.setSelect(true);
                    tagAdapter.replace(position, metadataProperties);
                    tagName.setText(tagAdapter.getSelectTagName());
                }
            }
        });

        tagExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!Utils.isFastDoubleClick()) {
                    tagAdapter.setOneLine(isChecked);
                }
            }
        });
        // initSummaryFilter sets the tag list to null, so in summary mode the whole tag section is
        // hidden.
        if (filterEntity.getFilterTagList() == null) {
            layout.findViewById(R.id.tagLayout).setVisibility(View.GONE);
        }
    }

    /**
     * initSelectTimeView writes into tvBeginTime and tvEndTime, so it must run after both are
     * looked up.
     */
    private void initTimeSelect(View layout) {
        tvBeginTime = findViewByIds(layout, R.id.tvBeginTime);
        tvEndTime = findViewByIds(layout, R.id.tvEndTime);

        tvBeginTime.setOnClickListener(timeListener);
        tvEndTime.setOnClickListener(timeListener);
        initSelectTimeView();
        findViewByIds(layout, R.id.btnSelectToday).setOnClickListener(timeListener);
        findViewByIds(layout, R.id.btnSelectYesterday).setOnClickListener(timeListener);
        findViewByIds(layout, R.id.btnSelectWeek).setOnClickListener(timeListener);
        findViewByIds(layout, R.id.btnSelectMonth).setOnClickListener(timeListener);
    }

    /**
     * The begin and end fields open a DatePickerDialog seeded from the current selectTime and
     * write the picked date back to it. The four preset buttons call setSelectDate with 1 (today),
     * 2 (yesterday), 3 (week) or 4 (month) and then refresh both labels.
     */
    View.OnClickListener timeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tvBeginTime) {
                DatePickerDialog beginDateDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear from DatePickerDialog is zero-based and is passed to
                        // setBeginTime unchanged.
                        selectTime.setBeginTime(year, monthOfYear, dayOfMonth);
                        tvBeginTime.setText(selectTime.getBeginTimeText());
                    }
                }, selectTime.getBeginYear(), selectTime.getBeginMonth(), selectTime.getBeginDay());
                beginDateDialog.show();
            } else if (viewId == R.id.tvEndTime) {
                DatePickerDialog endDateDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        selectTime.setEndTime(year, monthOfYear, dayOfMonth);
                        tvEndTime.setText(selectTime.getEndTimeText());
                    }
                }, selectTime.getEndYear(), selectTime.getEndMonth(), selectTime.getEndDay());
                endDateDialog.show();
            } else if (viewId == R.id.btnSelectToday) {
                selectTime.setSelectDate(1);
                setSelectTimeView(selectTime);
            } else if (viewId == R.id.btnSelectYesterday) {
                selectTime.setSelectDate(2);
                setSelectTimeView(selectTime);
            } else if (viewId == R.id.btnSelectWeek) {
                selectTime.setSelectDate(3);
                setSelectTimeView(selectTime);
            } else if (viewId == R.id.btnSelectMonth) {
                selectTime.setSelectDate(4);
                setSelectTimeView(selectTime);
            }
        }
    };

    private void initSelectTimeView() {
        selectTime = new SelectTime();
        // Loads the saved time range into a fresh SelectTime before the labels are filled.
        selectTime.setSPFToTime(getContext());
        tvBeginTime.setText(selectTime.getBeginTimeText());
        tvEndTime.setText(selectTime.getEndTimeText());
    }

    private void setSelectTimeView(SelectTime selectTime) {
        tvBeginTime.setText(selectTime.getBeginTimeText());
        tvEndTime.setText(selectTime.getEndTimeText());
    }

    public void setFilterViewListener(final OnFilterViewListener listener) {
        this.listener = listener;
    }

    /**
     * onFromNameSelected gets null for the header row. The other two callbacks receive the new
     * applied filter after confirm or a sort pick.
     */
    public interface OnFilterViewListener {
        void onFromNameSelected(ReportTemplate formName);

        void onFilterSelected(DCSimpleFilter simpleFitler);

        void onSortSelected(DCSimpleFilter simpleFitler);
    }

    /**
     * Always refreshes the report list. The summary filter is rebuilt, and the view switched to
     * summary mode, only on the first call or when isfirst is true.
     */
    public void setFormName(List<UserReportTemplate> formNames, boolean isfirst){
        formNameAdapter.setData(formNames);
        if (isfirst || summaryFilter == null)
            initSummaryFilter(formNames);
    }

    /**
     * Summary mode covers the participants of every given template, uses sort 0 with no property,
     * and has no tags. checkToSummary(true) then makes it active.
     */
    private void initSummaryFilter(List<UserReportTemplate> formNames) {
        summaryFilter = FilterEntity.getInstance(getContext());
        summaryFilter.setFilterUserList(allUserList(formNames));//summary function is for all user
        summaryFilter.setSort(Sort.getSort(0, getContext(), null));
        summaryFilter.setFilterTagList(null);
        checkToSummary(true);
    }

    /**
     * Merges participants across templates, skipping any already present according to equals.
     * Clones are stored rather than the templates' own objects. For example, templates with [a, b]
     * and [b, c] give [a, b, c]; an empty input gives an empty list.
     */
    public List<ReportTemplateParticipant> allUserList(List<UserReportTemplate> formNames) {
        List<ReportTemplateParticipant> allUserList = new ArrayList<ReportTemplateParticipant>();

        for (UserReportTemplate tmp : formNames) {
            List<ReportTemplateParticipant> tmpList = tmp.getReportTemplate().getParticipants();
            for (ReportTemplateParticipant temp : tmpList) {
                if (!allUserList.contains(temp)) {
                    allUserList.add(temp.clone());
                }
            }
        }
        return allUserList;
    }

    public FilterEntity getSummaryFilter() {
        return summaryFilter;
    }

    public FilterEntity getFilter() {
        return filterEntity;
    }

    public void setFilter(FilterEntity filter) {
        this.filterEntity = filter;
    }

    /**
     * Builds analysisFilter from the template. Its users are preselected from the given filter
     * when one is given, and its tags come from the template metadata plus an added tag, with
     * setNumTagIsSelect applied. The sort list is then built, the view switches to analysis mode,
     * and the listener is told at once.
     */
    public void setReportSelect(ReportTemplate template, DCSimpleFilter DCsimpleFilter) {
        analysisFilter = FilterEntity.getInstance(getContext());
        analysisFilter.setFilterSelectUserList(template.getParticipants());
        if (DCsimpleFilter != null){
            analysisFilter.checkSelectUser(DCsimpleFilter);
        }

        analysisFilter.setFilterTagList(ReportTemplate.deserializeMetadataProperties(template.getMetadata()));
        analysisFilter.addBeizhuTag(getContext());
        analysisFilter.setNumTagIsSelect();

        if (selectTime == null)
            selectTime = new SelectTime();
        selectTime.setSPFToTime(getContext());

        // Runs before checkToSummary(false) so that analysisFilter already holds the first sort
        // option when it is checked out. When the selected property is null, setSequence writes
        // summaryFilter's sort instead.
        setSequence(analysisFilter.getSelectProperty());
        formNameBtn.setText(template.getName());
        checkToSummary(false);
        simpleFilter = null; //clear select date
        // Replaces the snapshot that checkToSummary just made, so the time below is attached to
        // this one.
        simpleFilter = filterEntity.checkOut(getContext());
        selectTime.setTimeToFPS(getContext());

        simpleFilter.setTime(selectTime);
        listener.onFilterSelected(simpleFilter);
    }

    /**
     * The summary branch first resets the sort list to its two default options via
     * setSequence(null). The analysis branch keeps the sort list built by setReportSelect.
     * checkOut needs the target to be non-null, so checkToSummary(false) depends on
     * analysisFilter, which only setReportSelect creates.
     */
    public void checkToSummary(boolean isSummary){
        if (isSummary){
            filterEntity = null;
            setSequence(null);
            filterEntity = summaryFilter;
        }else {
            filterEntity = null;
            filterEntity = analysisFilter;
        }
        simpleFilter = null; //clear select date
        simpleFilter = filterEntity.checkOut(getContext());
    }

    /**
     * Fills the sort popup based on the property type. Null gives sort codes 0 and 4 with no
     * property id; a numeric type gives 0 to 3; a time type gives 0, 1, 5 and 6; any other type
     * gives 0 and 1. In each case the first option becomes the active sort and the button label,
     * and every non-null branch writes it into analysisFilter.
     */
    private void setSequence(ReportMetadataProperties metadataProperties) {
        List<Sort> sortList = new ArrayList<Sort>();
        if (metadataProperties == null){
            sortList.add(Sort.getSort(0, getContext(), null));
            sortList.add(Sort.getSort(4, getContext(), null));
            sortAdapter.setData(sortList);
            if (summaryFilter != null)
                summaryFilter.setSort(sortAdapter.getItem(0));
            sortBtn.setText(sortAdapter.getItem(0).getSortName());
        }else if (ReportPropertyType.isNumType(metadataProperties.getType())) {
            sortList.add(Sort.getSort(0, getContext(), metadataProperties.getId()));
            sortList.add(Sort.getSort(1, getContext(), metadataProperties.getId()));
            sortList.add(Sort.getSort(2, getContext(), metadataProperties.getId()));
            sortList.add(Sort.getSort(3, getContext(), metadataProperties.getId()));
            sortAdapter.setData(sortList);
            analysisFilter.setSort(sortAdapter.getItem(0));
            sortBtn.setText(sortAdapter.getItem(0).getSortName());
        }else if (ReportPropertyType.isTimeType(metadataProperties.getType())) {
            sortList.add(Sort.getSort(0, getContext(), metadataProperties.getId()));
            sortList.add(Sort.getSort(1, getContext(), metadataProperties.getId()));
            sortList.add(Sort.getSort(5, getContext(), metadataProperties.getId()));
            sortList.add(Sort.getSort(6, getContext(), metadataProperties.getId()));
            sortAdapter.setData(sortList);
            analysisFilter.setSort(sortAdapter.getItem(0));
            sortBtn.setText(sortAdapter.getItem(0).getSortName());
        }else {
            sortList.add(Sort.getSort(0, getContext(), metadataProperties.getId()));
            sortList.add(Sort.getSort(1, getContext(), metadataProperties.getId()));
            sortAdapter.setData(sortList);
            analysisFilter.setSort(sortAdapter.getItem(0));
            sortBtn.setText(sortAdapter.getItem(0).getSortName());
        }
    }

    /**
     * An unchecked generic cast, so a wrong view type fails with ClassCastException where the
     * caller assigns the result.
     */
    public <T extends View> T findViewByIds(View view, int res) {
        return (T) view.findViewById(res);
    }


}
