/*
 * Runs the signed-in shell of the app. onCreate clears fragments restored with the activity and
 * lays out the bar. It then builds the entries at once from MimeNoHeart.moduleApplications, or
 * waits for the app-profile call to do so, and both paths end in showModules. showModules rebuilds
 * the bar, selects the first entry by a simulated click and passes any pending notification intent
 * on, and onNewIntent sends later intents the same way through openNotification. Every entry tap
 * goes through showFragment, which hides whichever fragment shownFragment last held. Broadcasts
 * from CoreService are dispatched by msgId in onCoreMessage, and the registrations made in
 * onCreate are undone in onDestroy.
 */
package mimeno.app;

import android.app.AlertDialog;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.app.Service.CoreService;
import mimeno.app.Service.CoreServiceInterface;
import mimeno.app.Service.ReceiveMsgCallback;
import mimeno.app.action.MimeNoHeart;
import mimeno.app.login.LoginHandler;
import mimeno.calendarcenter.ui.CalendarCenterApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMenuView;
import mimeno.common.invokeitems.AppProfile;
import mimeno.conchshell.ui.ConchShellApplication;
import mimeno.newsboard.ui.NewsBoardApplication;
import mimeno.talktime.ui.TalkTimeApplication;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The main screen after sign-in: a bar with one entry per module that MimeNoHeart built from the
 * app profile and one for the settings, and the selected one's fragment above it. Started without
 * "isLoginCompleted" (the app started while signed in) it first fetches the app profile again to
 * build the modules. It checks the app's version against the corporation's (LoginHandler). It
 * starts the push service (CoreService) and turns what that reports into the refresh events the
 * modules' screens observe; a tapped notification of the service opens its module's screen. The
 * TalkTime entry shows the total of unread messages that TalkTime posts (5191), none at 0.
 */
public class MainActivity extends BaseActivity implements ReceiveMsgCallback {
    /**
     * Holds the entries (R.id.main_modules); showModules empties and refills it on every call.
     */
    private LinearLayout moduleBar;
    /**
     * The entries in bar order with the settings entry last, kept in step with moduleBar by
     * addEntry; an entry's index here is the position showModule hands to its module.
     */
    private final ArrayList<View> entries = new ArrayList<View>();
    /**
     * The fragment last passed to showFragment, which the next call hides; null before any
     * selection or after selecting a module without a fragment.
     */
    private Fragment shownFragment;
    /**
     * Created on the first tap of the settings entry and reused after that, so its state survives
     * switching between modules.
     */
    private SettingFragment settingFragment;
    /**
     * Set only when showModules finds the module whose appId equals
     * TalkTimeApplication.talkTimeAppId; while it is null, unreadObserver does nothing.
     */
    private TextView talkTimeEntry;
    /**
     * The plain title is kept apart so each count replaces the previous suffix instead of adding
     * to it.
     */
    private String talkTimeTitle;

    private final Observer unreadObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // A count posted before the entries exist, or posted with null data, is dropped.
            if (talkTimeEntry != null && data != null) {
                int count = (Integer) data;
                // For example, a count of 3 on an entry titled T shows "T (3)", and a count of 0
                // or below restores plain "T".
                talkTimeEntry.setText(count > 0 ? talkTimeTitle + " (" + count + ")" : talkTimeTitle);
            }
        }
    };

    /** What CoreService broadcasts: an int "msgId" and what the message carries. */
    private final BroadcastReceiver coreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered without a handler, so this runs on the main thread and
            // may touch views directly.
            onCoreMessage(intent.getExtras());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The modules keep their own fragments, so the copies restored with the activity go.
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                restored.remove(fragment);
            }
            // commitNow applies the removal at once, before showFragment adds module fragments
            // again, so no restored copy stays in the container under the new ones.
            restored.commitNow();
        }
        setAbContentView(R.layout.activity_main);
        moduleBar = (LinearLayout) findViewById(R.id.main_modules);
        // A false or missing extra, or a null list, falls through to loadAppProfile.
        if (getIntent().getBooleanExtra("isLoginCompleted", false) && MimeNoHeart.moduleApplications != null) {
            showModules();
        } else {
            loadAppProfile();
        }
        new LoginHandler(this).checkAppNewVersionInvalid();
        IntentFilter filter = new IntentFilter(CoreServiceInterface.ACTION_RECVMSG);
        filter.addCategory(CoreServiceInterface.CATEGORY_WEBSOCKETRECEIVER_NAME);
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching this receiver.
        registerReceiver(coreReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // removeObserver in onDestroy must be given this same instance and id.
        NotificationCenter.getInstance().addObserver(5191, unreadObserver);
        // Started only after the receiver is registered, so the service's first broadcasts already
        // find it.
        startService(CoreService.startIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, getIntent returns this intent, so a showModules still waiting on the
        // profile acts on the new notification and not on the launch intent.
        setIntent(intent);
        // If the modules are not built yet, this returns at once and the notification waits in the
        // intent until showModules runs.
        openNotification(intent);
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate.
        unregisterReceiver(coreReceiver);
        NotificationCenter.getInstance().removeObserver(5191, unreadObserver);
        super.onDestroy();
    }

    /**
     * Signs the user out: the stored sign-in and password go, the modules and CollaborationHeart's
     * objects are dropped, and the sign-in screen opens.
     */
    public void signOut() {
        DirectoryConfiguration.clearSignIn(this);
        LoginConfiguration.setPassword(this, "");
        // Each module releases its own state before the static list is cleared, so the next
        // sign-in builds new ones.
        if (MimeNoHeart.moduleApplications != null) {
            for (ModuleApplication module : MimeNoHeart.moduleApplications) {
                module.destroyModuleApplication();
            }
            MimeNoHeart.moduleApplications = null;
        }
        MainApplication.resetHttpEngines();
        CollaborationHeart.resetCollaborationHeart(this);
        // The close request also goes through startService, with CoreService's close intent.
        startService(CoreService.closeIntent());
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing stops Back on the sign-in screen from returning to this signed-out screen.
        finish();
    }

    /** Builds the modules from the app profile: the cached answer first, then the network's. */
    private void loadAppProfile() {
        AppProfile appProfile = new AppProfile(DirectoryConfiguration.getClientInstallationId(this),
                DirectoryConfiguration.getCorporationId(this));
        HttpEngine engine = CollaborationHeart.getMimeNoEngine();
        // Without an engine no profile is requested and the bar stays empty.
        if (engine == null) {
            return;
        }
        engine.invokeAsync(appProfile, 4, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCacheResult) {
                // This has to run before showModules, which reads MimeNoHeart.moduleApplications.
                MainApplication.getInstance().handleGetAppProfileResult(item, isCacheResult);
                showModules();
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCacheResult) {
                // A failed cache read is silent, and so is a network failure once entries are
                // shown, for instance from the cached answer; only a network failure with an empty
                // bar shows the toast.
                if (!isCacheResult && entries.isEmpty()) {
                    Toast.makeText(MainActivity.this, R.string.loadingdata_http_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showModules() {
        // Clearing both the bar and the list makes a second call, such as cached then fresh
        // answer, replace the entries instead of doubling them.
        moduleBar.removeAllViews();
        entries.clear();
        for (final ModuleApplication module : MimeNoHeart.moduleApplications) {
            TextView entry = (TextView) getLayoutInflater().inflate(R.layout.main_module_entry, moduleBar, false);
            entry.setText(module.title);
            ArrayList<ModuleMenuView> menuViews = module.getModuleMenuViews();
            // The icon comes from the module's first menu view; when there are no menu views, or
            // its icon id is 0, the entry shows text only.
            if (menuViews != null && menuViews.size() > 0 && menuViews.get(0).drawerMenu.iconResourceId != 0) {
                entry.setCompoundDrawablesWithIntrinsicBounds(0, menuViews.get(0).drawerMenu.iconResourceId, 0, 0);
            }
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showModule(v, module);
                }
            });
            addEntry(entry);
            // Matched by appId, so the entry gets the unread count whatever its title is.
            if (TalkTimeApplication.talkTimeAppId.equals(module.appId)) {
                talkTimeEntry = entry;
                talkTimeTitle = module.title;
            }
        }
        TextView settings = (TextView) getLayoutInflater().inflate(R.layout.main_module_entry, moduleBar, false);
        settings.setText(R.string.sliding_setting);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the settings entry as showModule does for modules, but leaves the title
                // bar unchanged.
                for (View view : entries) {
                    view.setSelected(view == v);
                }
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                }
                showFragment(settingFragment);
            }
        });
        addEntry(settings);
        // Always true here, because the settings entry was just added; the click selects the first
        // module, or the settings when there are no modules.
        if (entries.size() > 0) {
            entries.get(0).performClick();
        }
        // Runs after the default selection, so the module a notification names opens over it.
        openNotification(getIntent());
    }

    /**
     * A tapped notification of CoreService ("StartFromNotification", the module's "AppId" and the
     * ids of what it tells of) goes to its module, which opens its screen (onNotify).
     */
    private void openNotification(Intent intent) {
        // Returning without removing the flag keeps the notification pending for showModules.
        if (!intent.getBooleanExtra("StartFromNotification", false) || MimeNoHeart.moduleApplications == null) {
            return;
        }
        // Removing the flag makes a notification act once, although the intent stays as getIntent
        // and showModules calls this again on every rebuild.
        intent.removeExtra("StartFromNotification");
        Guid appId = (Guid) intent.getSerializableExtra("AppId");
        // The ConchShell and calendar modules are checked against their own instances when
        // MimeNoHeart's lookup returns null; a null appId matches neither, and module stays null.
        ModuleApplication module = MimeNoHeart.getModuleApplication(appId);
        if (module == null && ConchShellApplication.conchShellAppId.equals(appId)) {
            module = MimeNoHeart.conchShellApplication;
        }
        if (module == null && CalendarCenterApplication.canlendarAppId.equals(appId)) {
            module = MimeNoHeart.calendarCenterApplication;
        }
        if (module != null) {
            // The module gets the whole extras bundle, AppId and item ids included.
            module.onNotify(this, intent.getExtras());
        }
    }

    private void onCoreMessage(Bundle bundle) {
        // A missing msgId reads as 0 through Bundle.getInt; an id that matches no case does
        // nothing.
        switch (bundle.getInt("msgId")) {
            case CoreService.MSG_ID_KickOut:
                onSignInFromOther(bundle.getString("msg"));
                break;
            case CoreService.MSG_ID_WebsocketConnected:
                onWebsocketConnected();
                break;
            case CoreService.MSG_ID_CheckSignInValid:
                onCheckSignInStart();
                break;
            case CoreService.MSG_ID_CheckSignInValidFailed:
                onCheckSignInFailed();
                break;
            case CoreService.MSG_ID_RefreshTalkTimeDetail:
                onRefreshTalkTimeDetail();
                break;
            case CoreService.MSG_ID_RefreshTaskForceDetail:
                // Ids arrive as serialized Guid values and are cast back; a missing key gives
                // null.
                onRefreshTaskForceDetail((Guid) bundle.getSerializable("taskId"));
                break;
            case CoreService.MSG_ID_RefreshMomentGarden:
                onRefreshMomentGarden();
                break;
            case CoreService.MSG_ID_RefreshDirectory:
                onRefreshDirectory();
                break;
            case CoreService.MSG_ID_RefreshDirectoryNewExternalUserRequest:
                onRefreshDirectoryNewExternalUserRequest();
                break;
            case CoreService.MSG_ID_RefreshDirectoryAcceptedExternalUserRequest:
                onRefreshDirectoryAcceptedExternalUserRequest();
                break;
            case CoreService.MSG_ID_RefreshLiveVote:
                onRefreshLiveVote((Guid) bundle.getSerializable("voteId"));
                break;
            case CoreService.MSG_ID_RefreshNewsBoard:
                // The news board app id is fixed here and not read from the broadcast.
                onRefreshNewsBoard(NewsBoardApplication.newsBoardAppId, (Guid) bundle.getSerializable("categoryId"));
                break;
            case CoreService.MSG_ID_RefreshMomentGardenNewMoment:
                onRefreshMomentGardenNewMoment((Guid) bundle.getSerializable("lastMomentId"));
                break;
            case CoreService.MSG_ID_RefreshBreezeDetail:
                // breezeType arrives as a long and is passed on as the handler's orderNo.
                onRefreshBreezeDetail((Guid) bundle.getSerializable("breezeId"), bundle.getLong("breezeType"));
                break;
            case CoreService.MSG_ID_RefreshFootprint:
                onRefreshFootprint((Guid) bundle.getSerializable("footprintId"));
                break;
            case CoreService.MSG_ID_RefreshWishingWellDetail:
                onRefreshWishingWellDetail((Guid) bundle.getSerializable("wishId"));
                break;
            case CoreService.MSG_ID_Calendar:
                onRefreshCalendar();
                break;
            case CoreService.MSG_ID_Datacube:
                onRefreshDataCube();
                break;
        }
    }

    /** The open chat (517) and the talk list (521) reload from the talk database. */
    @Override
    public void onRefreshTalkTimeDetail() {
        NotificationCenter.getInstance().postNottification(517, "");
        NotificationCenter.getInstance().postNottification(521, "");
    }

    /** The news board marks the category as having unread news (8274). */
    @Override
    public void onRefreshNewsBoard(Guid appId, Guid newsBoardArchiveId) {
        // appId is not used; only the category id is posted.
        NotificationCenter.getInstance().postNottification(8274, newsBoardArchiveId);
    }

    /** An open wish log reloads (8286). */
    @Override
    public void onRefreshWishingWellDetail(Guid wishId) {
        NotificationCenter.getInstance().postNottification(8286, wishId);
    }

    /** The footprint timeline reloads (8285). */
    @Override
    public void onRefreshFootprint(Guid footprintId) {
        NotificationCenter.getInstance().postNottification(8285, footprintId);
    }

    /** The report lists reload (8260). */
    @Override
    public void onRefreshDataCube() {
        NotificationCenter.getInstance().postNottification(8260, null);
    }

    /** The user signed in on another device: this session ends once the message is read. */
    @Override
    public void onSignInFromOther(String fromIp) {
        // The text of the dialog is the string CoreService put under "msg".
        new AlertDialog.Builder(this)
                .setMessage(fromIp)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut();
                    }
                })
                .show();
    }

    /**
     * This handler and the ones below it are empty, so their messages are dispatched but change
     * nothing on this screen.
     */
    @Override
    public void onRefreshMomentGarden() {
    }

    @Override
    public void onRefreshTaskForceDetail(Guid taskForceId) {
    }

    @Override
    public void onRefreshDirectory() {
    }

    @Override
    public void onRefreshLiveVote(Guid voteId) {
    }

    @Override
    public void onRefreshMomentGardenNewMoment(Guid newMomentId) {
    }

    @Override
    public void onCheckSignInStart() {
    }

    @Override
    public void onCheckSignInFailed() {
    }

    @Override
    public void onRefreshDirectoryNewExternalUserRequest() {
    }

    @Override
    public void onRefreshDirectoryAcceptedExternalUserRequest() {
    }

    @Override
    public void onWebsocketConnected() {
    }

    @Override
    public void onRefreshCalendar() {
    }

    @Override
    public void onRefreshBreezeDetail(Guid NewsPostMsgId, long orderNo) {
    }

    /**
     * The only place entries are added, so bar position and list index always agree.
     */
    private void addEntry(View entry) {
        moduleBar.addView(entry);
        entries.add(entry);
    }

    /** Shows the module's fragment under its title; a module without a fragment shows its title only. */
    private void showModule(View entry, ModuleApplication module) {
        // Exactly the tapped entry ends up selected, and every other entry loses its selection.
        for (View view : entries) {
            view.setSelected(view == entry);
        }
        getTitleBar().setTitleText(module.title);
        // A null fragment still hides the previous one and leaves the content area empty.
        showFragment(module.fragment);
        // The index is the entry's position in the bar; for example, the third module passes 2.
        module.onDrawerMenuSelected(entries.indexOf(entry), -1, this);
    }

    private void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (shownFragment != null) {
            // Hidden rather than removed, so each module's fragment keeps its views and state
            // between taps.
            transaction.hide(shownFragment);
        }
        shownFragment = fragment;
        if (fragment != null) {
            // A fragment added before is shown again, and a BOFragment also rebuilds its action
            // bar view each time it returns.
            if (fragment.isAdded()) {
                transaction.show(fragment);
                if (fragment instanceof BOFragment) {
                    ((BOFragment) fragment).initActionBarView();
                }
            } else {
                // On first display the fragment is added to R.id.main_content; later displays go
                // through show.
                transaction.add(R.id.main_content, fragment);
            }
        }
        // Allowing state loss lets a switch made after onSaveInstanceState, for example from a
        // late network callback, go through instead of throwing.
        transaction.commitAllowingStateLoss();
    }
}
