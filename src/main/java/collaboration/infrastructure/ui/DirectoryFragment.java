/*
 * Builds the directory page. onCreateView inflates the pinned-header list and its letter index
 * (BladeView), connects both to one SelectedIndexUserAdapter, then loads the users and fills the
 * title bar. loadUsers asks the directory engine for the user list asynchronously. Each successful
 * answer sorts the users, replaces the adapter's data and shows the index only when there are
 * users. The adapter is the state that the row taps, index taps and load callback share, so it
 * must exist before loadUsers runs.
 */
package collaboration.infrastructure.ui;

import android.common.DensityUtils;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.GetUsers;
import collaboration.infrastructure.sort.UserSortRule;
import collaboration.infrastructure.ui.adapter.SelectedIndexUserAdapter;
import collaboration.infrastructure.ui.adapter.SelectedUser;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.externaluser.ExternalUserSearchExternalUserActivity;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.view.BladeView;
import collaboration.infrastructure.ui.view.PinnedHeaderListView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The directory module's page on the main screen: the colleagues from A to Z (a tap opens the
 * colleague's page), and in the title bar the search, the QR scanner and adding an external
 * contact. The list's guide shows until the user has seen it.
 */
public class DirectoryFragment extends BOFragment {
    /**
     * Created in onCreateView and read by the row-tap, index-tap and load callbacks; it stays
     * empty until the first successful load.
     */
    private SelectedIndexUserAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_user, container, false);
        final PinnedHeaderListView list = (PinnedHeaderListView) view.findViewById(R.id.pinnedListView);
        final BladeView blade = (BladeView) view.findViewById(R.id.contacts_index_list);
        // Starts with an empty list and a one-layer placeholder drawable; the marks are hidden
        // because a tap here opens a user instead of picking one.
        adapter = new SelectedIndexUserAdapter(getActivity(), new ArrayList<SelectedUser>(), BOImageLoader.getInstance(), 0,
                new LayerDrawable(new ShapeDrawable[]{new ShapeDrawable()}));
        adapter.setMarkIsVisible(false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Maps the tapped position through the adapter to its user and opens that user's
                // detail page.
                startActivity(CollaborationIntentCenter.createUserDetailIntent(getActivity(), adapter.getUserItem(position).userId));
            }
        });
        blade.setOwnerActivity(getActivity());
        blade.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // A negative position from getIndexPosition leaves the list where it is.
                int position = adapter.getIndexPosition(s);
                if (position >= 0) {
                    list.setSelection(position);
                }
            }
        });
        // The blade is passed in so that the load callback can hide the index when the list comes
        // back empty.
        loadUsers(blade);
        initActionBarView();
        return view;
    }

    private void loadUsers(final BladeView blade) {
        HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
        // With no directory engine nothing is requested and the list stays empty.
        if (engine == null) {
            return;
        }
        // The request is built with the signed-in user's id and a null second argument;
        // handleSuccess replaces the whole list each time, so a later answer overwrites an earlier
        // one.
        engine.invokeAsync(new GetUsers(DirectoryConfiguration.getUserId(getActivity()), null), 4, true, new HttpEngineCallback() {
            // The cached list and the network's both answer here, before the guide stores that it was seen.
            private boolean guideStarted;

            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                // The fragment may be detached before the answer arrives; with no activity the
                // preference lookup and startActivity below would fail, so the answer is dropped.
                if (getActivity() == null) {
                    return;
                }
                ArrayList<DirectoryUser> users = ((GetUsers) item).getOutput();
                // Sorted in place with UserSortRule before setData, so the adapter only ever sees
                // the final order.
                Collections.sort(users, new UserSortRule());
                adapter.setData(users);
                // An empty result hides the index: 0 users gives GONE, 1 or more gives VISIBLE.
                blade.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
                // The guide starts only when preferences exist and their "userGuideUserList" flag
                // is false; guideStarted then keeps a second answer from opening it again.
                if (!guideStarted && CollaborationHeart.getUserPreferencesMap(getActivity()) != null
                        && !CollaborationHeart.getUserPreferencesMap(getActivity()).getBoolean("userGuideUserList")) {
                    guideStarted = true;
                    startActivity(new Intent(getActivity(), GuidePageActivity.class).putExtra("ioffice_type", 0));
                }
            }

            // Failures are ignored: the list keeps what it last showed, or stays empty if nothing
            // arrived.
            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
            }
        });
    }

    @Override
    public void initActionBarView() {
        // Assumes the host activity is a BaseActivity; clearRightView comes first so that repeated
        // calls do not stack the icons twice.
        AbTitleBar titleBar = ((BaseActivity) getActivity()).getTitleBar();
        titleBar.clearRightView();
        titleBar.addRightView(action(R.drawable.actionbar_itask_search, SearchActivity.class));
        titleBar.addRightView(action(R.drawable.actionbar_scan, QrCaptureActivity.class));
        titleBar.addRightView(action(R.drawable.actionbar_add_contact, ExternalUserSearchExternalUserActivity.class));
    }

    /**
     * Builds an icon with 8 dp of padding on each side that starts the given activity class on
     * tap; screen is final so the listener can capture it.
     */
    private View action(int iconResId, final Class<?> screen) {
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(iconResId);
        int padding = DensityUtils.dp2px(8);
        icon.setPadding(padding, padding, padding, padding);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
        return icon;
    }
}
