/*
 * Shows a paged, pull-to-refresh list of footprints that the current user can see, filtered by one
 * selected user (or everyone) and by a date range. The two filter buttons open popups that change
 * `selectedId` or `beginCreateTime`/`endCreateTime` and then call `refreshData`. `refreshData`
 * works out the cursor and passes it to `requestDataViaUserId`, which asks the footprint engine
 * for 20 items. Its callback replaces or appends adapter rows, updates the header summary, and
 * stores `TotalUserIds` for the user popup. `onDestroy` nulls the view fields, and the async
 * callbacks check those nulls before they touch the UI.
 */
package mimeno.footprintgraph.ui.fragments;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.footprintgraph.entity.Footprint;
import mimeno.footprintgraph.invokeitems.GetUserVisibleFootprints;
import mimeno.footprintgraph.ui.FootprintDetailActivity;
import mimeno.footprintgraph.ui.FootprintGraphApplication;
import mimeno.footprintgraph.ui.FootprintLocusActivity;
import mimeno.footprintgraph.ui.R;
import mimeno.footprintgraph.ui.adapter.HistoryListViewAdapter;
import mimeno.footprintgraph.ui.adapter.HistoryUserFilterAdapter;
import mimeno.footprintgraph.ui.utils.TimeUtils;
import mimeno.footprintgraph.ui.view.TriangleView;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.GetDataType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A single shared instance, handed out by `newInstance`, that keeps its filter state in fields the
 * popups, the locus button and the request code all read.
 */
public class HistoryFragment extends BaseFragment {
    private Button userFilter;
    private Button timeFilter;
    private PullToRefreshListView historyListView;
    private Context mContext;
    private HistoryListViewAdapter historyAdapter;
    private TextView headerTextView;
    private View headerContainer;
    /**
     * Lazily created by `newInstance` and never reset here, so every caller after the first gets
     * the same fragment object.
     */
    private static HistoryFragment historyFragment = null;
    private PopupWindow mPopupWindow;
    private PopupWindow userPopupWindow;
    private TextView tv_no_content;
    /**
     * Ids from the last successful response, in the order the user popup lists them after its
     * first row. It stays null until a request succeeds with code 0.
     */
    private ArrayList<Guid> TotalUserIds;
    /**
     * Today's range is only the start value: `onViewCreated` replaces it with the current week
     * before the first request.
     */
    private Date beginCreateTime = TimeUtils.getTimesMorning();
    private Date endCreateTime = TimeUtils.getTimesNight();
    private ImageView footprintLocusIv;
    /**
     * `Guid.empty` means "all users". The locus button refuses to open while it holds that value.
     */
    private Guid selectedId = Guid.empty;
    private Activity mActivity;

    /**
     * Double-checked creation under the class lock, so two callers racing on the first call still
     * share one instance.
     */
    public static HistoryFragment newInstance() {
        if (historyFragment == null) {
            synchronized (HistoryFragment.class) {
                if (historyFragment == null) {
                    historyFragment = new HistoryFragment();
                }
            }
        }

        return historyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so attributes that need the container's layout
        // params are not applied to its root.
        return inflater.inflate(R.layout.layout_history_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userFilter = (Button) view.findViewById(R.id.history_user_filter);
        userFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUserFilterViewer();

            }
        });
        timeFilter = (Button) view.findViewById(R.id.history_time_sort);
        timeFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showTimeFilterViewer();
            }
        });
        // Mode `BOTH` turns on both gestures: pulling down reloads from the start, and pulling up
        // loads the next page.
        historyListView = (PullToRefreshListView) view
                .findViewById(R.id.history_list_view);
        historyListView.setMode(PullToRefreshBase.Mode.BOTH);
        mContext = view.getContext();
        historyAdapter = new HistoryListViewAdapter(mContext);
        historyListView.setAdapter(historyAdapter);

        // The header holds the summary text and the locus button. It is added as a list header, so
        // it shifts every adapter position by the header count.
        View header = View.inflate(mContext, R.layout.layout_history_list_header, null);
        headerTextView = (TextView) header.findViewById(R.id.history_header_tv);
        headerContainer = header.findViewById(R.id.history_header_container);
        footprintLocusIv = (ImageView) header.findViewById(R.id.mm_footprint_locus);
        responeToFootprintLocus();
        historyListView.getRefreshableView().addHeaderView(header);
        historyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Sets the "last updated" label to the current date and time in abbreviated form,
                // before the request starts.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshData(GetDataType.REGET);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshData(GetDataType.LOAD_MORE);
            }
        });
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (historyListView != null && historyAdapter != null) {
                    // Clicked positions count header rows too. With one header, position 3 maps to
                    // adapter item 2, and a click on the header itself gives a negative value that
                    // the range check skips.
                    int realPosition = position - historyListView.getRefreshableView().getHeaderViewsCount();
                    if (realPosition >= 0 && realPosition < historyAdapter.getCount()) {
                        Footprint footprint = (Footprint) historyAdapter.getItem(realPosition);
                        startFootprintDetailActivity(footprint);
                    }
                }

            }
        });
        tv_no_content = (TextView) view.findViewById(R.id.tv_no_content);
        tv_no_content.setVisibility(View.GONE);

        // The filter state is reset every time the view is built, so a recreated view starts again
        // on "all users, this week" with a fresh first page.
        selectedId = Guid.empty;
        beginCreateTime = TimeUtils.getTimesWeekMorning();
        endCreateTime = TimeUtils.getTimesWeeknight();
        refreshData(GetDataType.FIRST_GET);
    }

    //足迹轨迹
    private void responeToFootprintLocus() {
        // `isFastDoubleClick` drops quick repeat taps, so a double tap does not start the locus
        // screen twice.
        footprintLocusIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    Intent intent;
                    // A trail only makes sense for one person, so "all users" shows a hint instead
                    // of opening the screen.
                    if (Guid.isNullOrEmpty(selectedId)) {
                        Toast.makeText(mActivity, R.string.designation_prople, Toast.LENGTH_SHORT).show();
                    } else {
                        intent = new Intent(mActivity, FootprintLocusActivity.class);
                        // The `Date` values travel as serializable extras under the keys
                        // "beginTime" and "endTime", with the selected `Guid` under "userId". The
                        // receiving screen must read the same keys.
                        intent.putExtra("beginTime", beginCreateTime);
                        intent.putExtra("endTime", endCreateTime);
                        intent.putExtra("userId", selectedId);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void startFootprintDetailActivity(Footprint footprint) {
        Intent intent = new Intent(this.mContext, FootprintDetailActivity.class);
        // Only the footprint's id is passed, so the detail screen has to load the rest itself.
        intent.putExtra("FootprintId", footprint.id);
        startActivity(intent);
    }

    /**
     * Turns a `GetDataType` into a cursor and a request type. Only `LOAD_MORE` keeps the adapter
     * count as its cursor. For example, with 40 rows loaded it asks from offset 40, while `REGET`,
     * `KEEP_LAST_TIME` and `FIRST_GET` all start at 0.
     */
    private void refreshData(GetDataType dataType) {
        int start;
        // The early return happens only when both fields are null, which is the state `onDestroy`
        // leaves behind.
        if (mContext == null && historyAdapter == null) {
            return;
        }

        if (historyAdapter == null) {
            start = 0;
        } else {
            start = historyAdapter.getCount();
        }
        // `FIRST_GET` sends 4 as the engine's request type and every other case sends 3. The
        // callback does not read this value.
        int requestType = 3;
        if (dataType == GetDataType.FIRST_GET) {
            start = 0;
            requestType = 4;
        } else if (dataType == GetDataType.REGET) {
            start = 0;
        } else if (dataType == GetDataType.KEEP_LAST_TIME) {
            start = 0;
        }

        requestDataViaUserId(dataType, requestType, selectedId, start);
    }

    @Override
    public void onRefreshFragment(boolean refresh) {
        // With `refresh` true, the list is always reloaded from the start. With false, it reloads
        // only when the adapter holds an empty, non-null list, so rows already shown are kept.
        super.onRefreshFragment(refresh);

        if (historyAdapter != null) {
            if (refresh) {
                refreshData(GetDataType.FIRST_GET);
            } else {
                ArrayList<Footprint> data = historyAdapter.getData();
                if (data != null && data.size() == 0) {
                    refreshData(GetDataType.FIRST_GET);
                }
            }
        }
    }

    /**
     * Builds a fresh time popup on each tap and stores it in `mPopupWindow`, so the item listener
     * dismisses the window that is currently open.
     */
    private void showTimeFilterViewer() {
        View mView = View.inflate(mContext, R.layout.layout_history_popupwindow, null);
        ListView listView = (ListView) mView.findViewById(R.id.popup_list_view);
        TriangleView triangleView = (TriangleView) mView.findViewById(R.id.triangle_view);
        // Points the triangle at the time button, so the arrow lines up with the button that
        // opened the popup.
        triangleView.setParent(timeFilter);
        final List<String> times = getTimeFilterData();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.layout_history_dropdown_item, R.id.dropdown_item_tv, times);

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                timeFilter.setText(times.get(position));
                // Each case is matched by index to the entries of `history_time_filter_array`, so
                // the array order and these cases must change together. An index above 6 keeps the
                // old range but still relabels the button and reloads.
                switch (position) {
                    case 0: {
                        beginCreateTime = TimeUtils.getTimesMorning();
                        endCreateTime = TimeUtils.getTimesNight();
                        MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_TimeFilter_Today));
                        break;
                    }
                    case 1: {
                        beginCreateTime = TimeUtils.getYesterdayMorning();
                        endCreateTime = TimeUtils.getYesterdayNight();
                        MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_TimeFilter_Yesterday));
                        break;
                    }
                    case 2: {
                        beginCreateTime = TimeUtils.getTimesWeekMorning();
                        endCreateTime = TimeUtils.getTimesWeeknight();
                        MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_TimeFilter_Week));
                        break;
                    }
                    case 3: {
                        beginCreateTime = TimeUtils.getTimesMonthMorning();
                        endCreateTime = TimeUtils.getTimesMonthNight();
                        MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_TimeFilter_Month));
                        break;
                    }
                    case 4: {
                        beginCreateTime = TimeUtils.getCurrentQuarterStartTime();
                        endCreateTime = TimeUtils.getCurrentQuarterEndTime();
                        MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_TimeFilter_Quarter));
                        break;
                    }
                    case 5: {
                        beginCreateTime = TimeUtils.getCurrentYearStartTime();
                        endCreateTime = TimeUtils.getCurrentYearEndTime();
                        MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_TimeFilter_Year));
                        break;
                    }
                    case 6: {
                        beginCreateTime = TimeUtils.getLastYearStartTime();
                        endCreateTime = TimeUtils.getLastYearEndTime();
                        MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_TimeFilter_Last_Year));
                        break;
                    }
                }
                // The popup is dismissed before the reload, and `REGET` starts from offset 0 so
                // the old range's rows are replaced rather than appended to.
                mPopupWindow.dismiss();
                refreshData(GetDataType.REGET);
            }
        });

        // Passing true as the last argument makes the popup focusable, so it takes key events such
        // as back while it is open.
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        // An empty bitmap drawable still counts as a background. `PopupWindow` needs one set for
        // outside taps to dismiss it on older Android versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        mPopupWindow.showAsDropDown(timeFilter);

    }

    /**
     * `Arrays.asList` wraps the resource array in a fixed-size list. Only `get` is used on it
     * here.
     */
    private List<String> getTimeFilterData() {
        String[] timeArr = getResources().getStringArray(R.array.history_time_filter_array);

        return Arrays.asList(timeArr);
    }

    private void showUserFilterViewer() {
        View mView = View.inflate(mContext, R.layout.layout_history_popupwindow, null);
        ListView listView = (ListView) mView.findViewById(R.id.popup_list_view);

        TriangleView triangleView = (TriangleView) mView.findViewById(R.id.triangle_view);
        triangleView.setParent(userFilter);
        HistoryUserFilterAdapter adapter = new HistoryUserFilterAdapter(mContext);
        listView.setAdapter(adapter);
        // Uses `TotalUserIds` as it stood after the last successful response, which may still be
        // null if none has arrived.
        adapter.setData(TotalUserIds);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Guid mid;
                // Row 0 is treated as "all users" and every other row is shifted by one into
                // `TotalUserIds`. For example, row 2 selects `TotalUserIds.get(1)`.
                if (0 == position) {
                    mid = Guid.empty;
                    selectedId = mid;
                    userFilter.setText(getString(R.string.history_user_filter_default));
                    MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_UserFilter_All));
                } else {
                    mid = TotalUserIds.get(position - 1);
                    selectedId = mid;
                    // The button label and the analytics event wait for the directory lookup, but
                    // `selectedId` is set first, so the reload below already uses the new user.
                    CollaborationHeart.getDirectoryRepository().getUser(mid, new DirectoryRepository.OnUserData() {
                        @Override
                        public void onSuccess(DirectoryUser directoryUser, boolean isLocalDate) {
                            // onDestroy clears userFilter: an answer after it is dropped.
                            if (userFilter == null) {
                                return;
                            }
                            userFilter.setText(directoryUser.name);
                            Guid mUserId = DirectoryConfiguration.getUserId(CollaborationHeart.getAppContext());
                            // Compares the chosen user with the signed-in user, only to pick which
                            // analytics event to log.
                            if (mUserId.equals(directoryUser.id)) {
                                MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_UserFilter_Self));
                            } else {
                                MobclickAgent.onEvent(mActivity, getString(R.string.Home_CheckIn_History_UserFilter_Others));
                            }
                        }

                        @Override
                        public void onFailure() {
                            // On failure the button keeps its previous text, even though the
                            // selection and the reload have already changed.
                            Logger.error("UserAtedListViewAdapter", "Failed to get user from DirectoryRepository");
                        }
                    });
                }
                // Runs before the popup is dismissed and before the name lookup answers, so the
                // new data may arrive under an old button label.
                refreshData(GetDataType.REGET);
                userPopupWindow.dismiss();
            }
        });

        // Unlike the time popup, this one is full height, so a long user list has room to scroll.
        userPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        userPopupWindow.setTouchable(true);
        userPopupWindow.setOutsideTouchable(true);

        userPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        userPopupWindow.showAsDropDown(userFilter);
    }

    /**
     * Asks for up to 20 footprints from `cursor`, as seen by the signed-in user, for `selectedVal`
     * within the current date range. It reads the range fields at call time, so callers must set
     * them first.
     */
    private void requestDataViaUserId(final GetDataType dataType, int requestType, Guid selectedVal, int cursor) {
        //获取指定用户足迹
        GetUserVisibleFootprints footprints = new GetUserVisibleFootprints(
                DirectoryConfiguration.getUserId(mContext), selectedVal, beginCreateTime, endCreateTime, cursor, 20, true);
        FootprintGraphApplication
                .getFootprintGraphEngineInstance().invokeAsync(footprints, requestType, true,
                new HttpEngineHandleStatusCallBack(mActivity, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(
                            HttpInvokeItem mHttpInvokeItem, boolean isLocalDate) {
                        // Skips the result only when `onDestroy` has cleared both fields.
                        // Otherwise it goes on to update the UI.
                        if (mContext == null && historyAdapter == null) {
                            return;
                        }
                        GetUserVisibleFootprints.Result result = ((GetUserVisibleFootprints) mHttpInvokeItem)
                                .getOutput();
                        // Only code 0 is treated as success. Any other code hides the header and
                        // shows the empty message while leaving the current rows in the adapter.
                        if (result.code == 0) {
                            // Stored on every success, so the user popup always lists the ids from
                            // the most recent page.
                            TotalUserIds = result.TotalUserIds;
                            // `totalCount` decides between the empty message and the header. The
                            // header text formats `totalCount` and `membersCount` into
                            // `history_header_text`.
                            if (result.totalCount == 0) {
                                headerContainer.setVisibility(View.GONE);
                                tv_no_content.setVisibility(View.VISIBLE);
                            } else {
                                headerContainer.setVisibility(View.VISIBLE);
                                headerTextView.setText(mContext.getString(
                                        R.string.history_header_text, result.totalCount,
                                        result.membersCount));
                                tv_no_content.setVisibility(View.GONE);
                            }
                            // `FIRST_GET` replaces the rows and scrolls to the top without ending
                            // a refresh, since no pull gesture started it.
                            if (dataType == GetDataType.FIRST_GET) {
                                historyAdapter.setData(result.footprints);
                                ListView listView = historyListView.getRefreshableView();
                                listView.setSelection(0);
                            } else if (dataType == GetDataType.REGET || dataType == GetDataType.KEEP_LAST_TIME) {
                                historyAdapter.setData(result.footprints);
                                historyListView.onRefreshComplete();
                            } else if (dataType == GetDataType.LOAD_MORE) {
                                // An empty page still goes through `addData` and
                                // `onRefreshComplete`, so the pull-up indicator closes and the
                                // toast explains why nothing was added.
                                if (result.footprints.isEmpty()) {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                                }
                                historyAdapter.addData(result.footprints);
                                historyListView.onRefreshComplete();
                            }
                        } else {
                            headerContainer.setVisibility(View.GONE);
                            tv_no_content.setVisibility(View.VISIBLE);
                            historyListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void handleStatusFailure(
                            HttpInvokeItem mHttpInvokeItem, boolean isLocalDate) {
                        // This guard checks `historyListView` rather than `historyAdapter`, and
                        // returns only when both it and `mContext` are null.
                        if (mContext == null && historyListView == null) {
                            return;
                        }
                        // The indicator is closed only when the failure is not for local data.
                        if (!isLocalDate) {
                            historyListView.onRefreshComplete();
                        }
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for toasts, intents, analytics and the request callback, all of
        // which run after attach.
        mActivity = activity;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fields are nulled so that late callbacks can notice the destroyed state through the
        // null checks above. `mActivity`, `selectedId` and the date range are kept.
        userFilter = null;
        timeFilter = null;
        historyListView = null;
        mContext = null;
        historyAdapter = null;
        headerTextView = null;
        headerContainer = null;
        mPopupWindow = null;
        userPopupWindow = null;
        tv_no_content = null;
        TotalUserIds = null;
    }
}
