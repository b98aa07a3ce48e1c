/*
 * Runs the module's home page: three role tabs that show counts, above one pull-to-refresh list of
 * the chosen role's wishes. onCreateView builds the tabs and list, subscribes to the change
 * notifications and calls refreshFragmentData, which reloads the counts and the first page; a pull
 * up appends the next page, and a tab switch clears the list and reloads it. selectedRole is the
 * shared index into ROLES, ROLE_NAMES, TAB_IDS and tabs, and the page callback checks it so a
 * reply for a role no longer shown is dropped. onDestroyView removes the same subscriptions.
 */
package mimeno.wishingwell.ui;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import mimeno.wishingwell.invokeitems.GetParticipatedWishCounts;
import mimeno.wishingwell.invokeitems.GetParticipatedWishes;
import mimeno.wishingwell.model.ParticipatedWishCount;
import mimeno.wishingwell.model.UserWish;
import mimeno.wishingwell.model.UserWishParameter;
import mimeno.wishingwell.model.WishParticipantRole;
import mimeno.wishingwell.ui.adapter.WWHomeAdapter;
import mimeno.wishingwell.ui.utils.WWConstDef;
import mimeno.wishingwell.ui.utils.WWNotificationCenter;

import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * The WishingWell module's page: the user's wishes by role (asked for, to approve, copied to), each
 * role with the number of its wishes still open, and the chosen role's wishes, the latest changed
 * first, 20 a page. A wish opens its log. It loads again when a wish's status changes, its logs are
 * read or a wish is made again.
 */
public class WWHomeFragment extends BOFragment implements WWNotificationCenter.NotificationCenterDelegate {
    private static final int PAGE_SIZE = 20;
    /**
     * ROLES, ROLE_NAMES and TAB_IDS are parallel arrays indexed by tab, and their order matches
     * the roles' ordinals (Applicant 0, Approver 1, Observer 2), which loadCounts uses to find a
     * count's tab.
     */
    private static final WishParticipantRole[] ROLES = {
            WishParticipantRole.Applicant, WishParticipantRole.Approver, WishParticipantRole.Observer};
    private static final int[] ROLE_NAMES = {
            R.string.ww_home_role_applicant, R.string.ww_home_role_approver, R.string.ww_home_role_observer};
    private static final int[] TAB_IDS = {R.id.ww_home_tab_applicant, R.id.ww_home_tab_approver, R.id.ww_home_tab_observer};

    private final TextView[] tabs = new TextView[ROLES.length];
    /**
     * Starts at 0, so the Applicant tab is the one first selected and loaded.
     */
    private int selectedRole;
    private PullToRefreshListView listView;
    private WWHomeAdapter adapter;

    /**
     * One observer serves two notification tags, so onDestroyView must remove it from both.
     */
    private final Observer wishChanged = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            refreshFragmentData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ww_home, container, false);
        for (int i = 0; i < ROLES.length; i++) {
            final int role = i;
            tabs[i] = (TextView) view.findViewById(TAB_IDS[i]);
            tabs[i].setText(ROLE_NAMES[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRole(role);
                }
            });
        }
        tabs[selectedRole].setSelected(true);

        adapter = new WWHomeAdapter(getActivity());
        listView = (PullToRefreshListView) view.findViewById(R.id.ww_home_list);
        // BOTH lets a pull down reload from the start and a pull up fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFragmentData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadWishes(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are UserWish objects; the whole UserWish is passed as a
                // Parcelable under "UserWish".
                UserWish userWish = (UserWish) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), WWLogActivity.class);
                intent.putExtra("UserWish", userWish);
                startActivity(intent);
            }
        });

        // Each subscription made here has a matching removal in onDestroyView, because the
        // callbacks touch this view's tabs and list.
        NotificationCenter.getInstance().addObserver(WWConstDef.NOTIFICATION_TAG_WISH_STATUS_UPDATED, wishChanged);
        NotificationCenter.getInstance().addObserver(WWConstDef.NOTIFICATION_TAG_WISH_LOG_MARK_READ, wishChanged);
        WWNotificationCenter.getInstance().addObserver(this, WWNotificationCenter.recreateWish);
        refreshFragmentData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(WWConstDef.NOTIFICATION_TAG_WISH_STATUS_UPDATED, wishChanged);
        NotificationCenter.getInstance().removeObserver(WWConstDef.NOTIFICATION_TAG_WISH_LOG_MARK_READ, wishChanged);
        WWNotificationCenter.getInstance().removeObserver(this, WWNotificationCenter.recreateWish);
    }

    /**
     * Any notification delivered here reloads, whatever its id; only recreateWish is subscribed
     * to.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        refreshFragmentData();
    }

    /** The counts of every role and the first page of the chosen role's wishes. */
    @Override
    public void refreshFragmentData() {
        loadCounts();
        loadWishes(true);
    }

    private void selectRole(int role) {
        tabs[selectedRole].setSelected(false);
        selectedRole = role;
        tabs[selectedRole].setSelected(true);
        // Emptying the adapter first removes the old role's rows at once and makes the first page
        // start from 0.
        adapter.setData(new ArrayList<UserWish>());
        loadWishes(true);
    }

    /** Each role's open wishes: those not closed before now. */
    private void loadCounts() {
        // The current local time converted to UTC and formatted as a string is the cut-off sent
        // with the request.
        String now = DateTimeUtility.getDateTimeString(DateTimeUtility.convertLocalToUtc(new Date()));
        GetParticipatedWishCounts item = new GetParticipatedWishCounts(DirectoryConfiguration.getUserId(getActivity()), null, now);
        WishingWellApplication.getWishingWellEngine().invokeAsync(item, 3, true,
                new HttpEngineHandleStatusCallBack(getActivity(), HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        GetParticipatedWishCounts.Result result = ((GetParticipatedWishCounts) item).getOutput();
                        // A reply after the fragment is detached is ignored, since getString needs
                        // an attached fragment.
                        if (result.code != 0 || !isAdded()) {
                            return;
                        }
                        for (ParticipatedWishCount count : result.participatedWishCounts) {
                            // The ordinal picks the tab, e.g. a count with role Approver (1)
                            // rewrites tabs[1] as the Approver name with its
                            // AfterClosedTimeSplitterCount.
                            int role = count.role.toInt();
                            tabs[role].setText(getString(R.string.ww_home_role_count, getString(ROLE_NAMES[role]),
                                    count.AfterClosedTimeSplitterCount));
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    private void loadWishes(final boolean fromStart) {
        // Captured when the request starts, so the reply can be checked against the tab chosen by
        // then.
        final WishParticipantRole role = ROLES[selectedRole];
        UserWishParameter parameter = new UserWishParameter();
        parameter.setWishRoles(Arrays.asList(role));
        // A next page starts after the rows already shown: with 40 shown, start is 40 and rows 40
        // to 59 are asked for.
        parameter.setStart(fromStart ? 0 : adapter.getCount());
        parameter.setCount(PAGE_SIZE);
        Guid userId = DirectoryConfiguration.getUserId(getActivity());
        GetParticipatedWishes item = new GetParticipatedWishes(userId, parameter, "", "");
        WishingWellApplication.getWishingWellEngine().invokeAsync(item, 3, true,
                new HttpEngineHandleStatusCallBack(getActivity(), HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // Ending the pull before the role check keeps the indicator from spinning
                        // on when the page is dropped.
                        listView.onRefreshComplete();
                        // A page of a role no longer chosen is dropped.
                        if (role != ROLES[selectedRole]) {
                            return;
                        }
                        GetParticipatedWishes.Result result = ((GetParticipatedWishes) item).getOutput();
                        // A first page replaces the list and a next page is added to its end.
                        if (fromStart) {
                            adapter.setData(result.userWishes);
                        } else {
                            adapter.addData(result.userWishes);
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        // On failure the list stays as it was; only the pull indicator is ended.
                        listView.onRefreshComplete();
                    }
                });
    }
}
