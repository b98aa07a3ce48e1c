/*
 * Central Android Application object that, on creation, publishes itself and its context through
 * static accessors, starts logging, storage, caching, upload and collaboration services, and then
 * serves HTTP engines built from service URLs and an access token stored in
 * DirectoryConfiguration. The notification hub and calendar grid engines are cached and rebuilt
 * when the stored token changes, while the moment and MimeNo engines are created fresh on each
 * call. A corporation-services lookup result supplies the stored URLs, and an app-profile result
 * stores login flags and creates the module applications that later provide action views. A shared
 * lock object guards engine construction, and onCreate must run before any static getter because
 * they read the static context and instance.
 */
package mimeno.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.common.Guid;
import android.common.Heart;
import android.common.Storage;
import android.common.StorageUtility;
import android.common.configuration.Configuration;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.common.log.PlainLogger;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.ProgressBar;

import mimeno.app.action.MimeNoHeart;
import mimeno.app.crashhandler.CrashHandler;
import mimeno.app.kpi.EndSession;
import mimeno.common.Constants;
import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.ProvideModuleAction;
import mimeno.common.invokeitems.AppProfile;

import cn.sharesdk.framework.ShareSDK;

import collaboration.common.emoji.Emoji;
import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.Initialize;
import collaboration.infrastructure.hubs.UploadFile;
import collaboration.infrastructure.invokeitems.LookupCorporationServices;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MainApplication extends HostApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Held so that onTerminate, or a later setStartActivity(null), can finish this activity.
     */
    private StartActivity startActivity;
    private static final String TAG = "MainApplication";
    /**
     * Set in onCreate and returned by getInstance. The static engine helpers dereference it, so
     * they fail before onCreate has run.
     */
    private static MainApplication _instance;
    private static Context mContext;
    /**
     * One lock shared by every engine getter, so building any engine is serialized with building
     * the others.
     */
    private static Object sync = new Object();

    /**
     * Static shortcut that delegates to the instance getter. It therefore has the same caching and
     * null behaviour.
     */
    public static HttpEngine getNotificationHubEngineInstance() {
        return getInstance().getNotificationHubEngine();
    }

    @Override
    public HttpEngine getNotificationHubEngine() {
        // Unlocked first check, so that the common case of an existing engine with a matching
        // token skips the lock. Only the token is compared, so a changed service URL alone does
        // not rebuild the engine.
        if (notificationHub == null || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(notificationHub.getAccessToken())) {
            synchronized (sync) {
                // Checked again under the lock because another thread may have rebuilt the engine
                // while this one waited. Without this second check, both threads would construct
                // engines.
                if (notificationHub == null || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(notificationHub.getAccessToken())) {
                    String url = DirectoryConfiguration.getDefaultAggregatedNotificationService(getAppContext());
                    // With no stored URL this returns null but leaves any older engine in the
                    // field untouched.
                    if (TextUtils.isEmpty(url)) return null;
                    notificationHub = new HttpEngine(url, DirectoryConfiguration.getAccessToken(getAppContext()), Initialize.auth);
                }
            }
        }
        return notificationHub;
    }

    public static HttpEngine getCalendarGridEngineInstance() {
        return getInstance().getCalendarGridEngine();
    }

    @Override
    public HttpEngine getCalendarGridEngine() {
        // Same double-checked scheme as the notification hub. Here the field is rebuilt whenever
        // the stored token differs from the one the engine was created with.
        if (calendarGridEngine == null || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(calendarGridEngine.getAccessToken())) {
            synchronized (sync) {
                if (calendarGridEngine == null || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(calendarGridEngine.getAccessToken())) {
                    {
                        String url = DirectoryConfiguration.getDefaultCalendarGridService(getAppContext());
                        if (TextUtils.isEmpty(url)) return null;
                        calendarGridEngine = new HttpEngine(url, DirectoryConfiguration.getAccessToken(getAppContext()), Initialize.auth);
                    }
                }
            }
        }
        return calendarGridEngine;
    }

    /**
     * Builds a new uncached engine on every call. It returns null when the stored token is empty
     * or when no moment service URL has been stored.
     */
    public static HttpEngine getTempMomentEngineInstance() {
        String accessToken = DirectoryConfiguration.getAccessToken(getAppContext());
        if (TextUtils.isEmpty(accessToken)) return null;
        HttpEngine client = null;

        // The lock covers only reading the URL and constructing the engine. The returned engine is
        // not kept anywhere, so callers own it.
        synchronized (sync) {
            {
                String url = DirectoryConfiguration.getDefaultMomentService(getAppContext());
                if (TextUtils.isEmpty(url)) return null;
                // The token is read a second time here rather than reusing accessToken, so a token
                // stored between the two reads is the one used.
                client = new HttpEngine(url, DirectoryConfiguration.getAccessToken(getAppContext()), Initialize.auth);
            }
        }

        return client;
    }

    /**
     * Uncached, like the moment engine. Returns null if either the token or the MimeNo service
     * URL is empty.
     */
    public static HttpEngine getTempMimeNoEngineInstance() {
        String accessToken = DirectoryConfiguration.getAccessToken(getAppContext());
        if (TextUtils.isEmpty(accessToken)) return null;
        HttpEngine client = null;

        synchronized (sync) {
            String url = DirectoryConfiguration.getDefaultMimeNoService(getAppContext());
            if (TextUtils.isEmpty(url)) return null;
            client = new HttpEngine(url, DirectoryConfiguration.getAccessToken(getAppContext()), Initialize.auth);
        }

        return client;
    }

    /**
     * Null until onCreate has assigned it.
     */
    public static Context getAppContext() {
        return mContext;
    }

    public static MainApplication getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context and instance are assigned before any other initialization, because
        // initializeAlone and the static engine getters read them.
        mContext = getApplicationContext();
        _instance = this;
        BOImageLoader.init(mContext);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        ShareSDK.initSDK(mContext);
        // Runs last, after the image loader, crash handler and ShareSDK have been given the
        // context.
        initializeAlone();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex before onCreate, so that classes kept in secondary dex files can be
        // loaded by the initialization that follows.
        MultiDex.install(base);
    }


    public void initializeAlone(){
        // The plain-text log file lives in the app's private data directory and is installed as
        // the global logger before the other subsystems start.
        String path = StorageUtility.combinePath(getApplicationInfo().dataDir,
                "plainlog.txt");
        Logger.SetLogger(PlainLogger.instance(path));
        Heart.initialize(mContext);
        Constants.initialize(this);
        Configuration.initialize(mContext);
        Storage.initialize(mContext, "ioffice");
        HttpCacheDb.init(this);

        // The image and audio URLs are whatever DirectoryConfiguration holds at startup, which is
        // the values stored by handleLookupCorporationServiceResult on an earlier run.
        UploadFile.initialize(
                DirectoryConfiguration.getDefaultImageService(this),
                DirectoryConfiguration.getDefaultAudioService(this), null);
        CollaborationHeart.preInitialize(mContext,
                "http://directory.example/",
                Guid.parse("00000000-0000-0000-0000-000000000001"),
                Guid.parse("00000000-0000-0000-0000-000000000002"));
        Emoji.initialize(this);
    }

    /**
     * Each static getter already assigns its field. Reassigning the result, however, also clears a
     * field to null when no URL is stored, whereas calling the getter alone would keep the old
     * engine.
     */
    public static void initializeHttpEngines() {
        getInstance().notificationHub = getNotificationHubEngineInstance();
        getInstance().calendarGridEngine = getCalendarGridEngineInstance();
    }

    /**
     * Clearing both fields forces the next getter call to build an engine from the currently
     * stored URL and token. This is the way to make a changed URL take effect.
     */
    public static void resetHttpEngines() {
        getInstance().notificationHub = null;
        getInstance().calendarGridEngine = null;
    }

    public void refreshHttpEngineAccessToken() {
        String accessToken = DirectoryConfiguration.getAccessToken(getAppContext());
        // An empty stored token leaves the engine and all modules untouched.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        // The hub engine is updated in place. The calendar grid engine is not touched here and is
        // rebuilt by its getter once it sees the token mismatch.
        if (notificationHub != null) {
            notificationHub.setAccessToken(accessToken);
        }

        // Every module application and the conch shell module is destroyed, and the collaboration
        // heart is reset, so that later code can recreate them under the new token.
        if (MimeNoHeart.moduleApplications != null) {
            for (ModuleApplication moduleApplication : MimeNoHeart.moduleApplications) {
                moduleApplication.destroyModuleApplication();
            }
        }
        if (MimeNoHeart.conchShellApplication != null) {
            MimeNoHeart.conchShellApplication.destroyModuleApplication();
        }
        CollaborationHeart.resetCollaborationHeart(CollaborationHeart.getAppContext());
    }


    public void handleLookupCorporationServiceResult(LookupCorporationServices.Result lookupCorporationServicesOutput) {
        // Copies each service URL from the lookup result into DirectoryConfiguration. The engine
        // getters and initializeAlone read these stored values, but engines that are already
        // cached keep their old URL until resetHttpEngines clears them.
        DirectoryConfiguration.setCorporationId(mContext, lookupCorporationServicesOutput.CorporationId);
        DirectoryConfiguration.setDefaultAndroidApnService(mContext, lookupCorporationServicesOutput.DefaultAndroidApnService);
        DirectoryConfiguration.setDefaultDirectoryService(mContext, lookupCorporationServicesOutput.DefaultDirectoryService);
        DirectoryConfiguration.setDefaultNotificationHubService(mContext, lookupCorporationServicesOutput.DefaultNotificationHubService);
        DirectoryConfiguration.setDefaultImageService(mContext, lookupCorporationServicesOutput.DefaultImageService);
        DirectoryConfiguration.setDefaultAudioService(mContext, lookupCorporationServicesOutput.DefaultAudioService);
        DirectoryConfiguration.setDefaultTalkTimeService(mContext, lookupCorporationServicesOutput.DefaultTalkTimeService);
        DirectoryConfiguration.setDefaultNewsBoardService(mContext, lookupCorporationServicesOutput.DefaultNewsBoardService);
        DirectoryConfiguration.setDefaultDataCubeService(mContext, lookupCorporationServicesOutput.DefaultDataCubeService);
        DirectoryConfiguration.setDefaultTaskForceService(mContext, lookupCorporationServicesOutput.DefaultTaskForceService);
        // The moment-garden field is stored as the moment service, which
        // getTempMomentEngineInstance reads.
        DirectoryConfiguration.setDefaultMomentService(mContext, lookupCorporationServicesOutput.DefaultMomentGardenService);
        DirectoryConfiguration.setDefaultAggregatedNotificationService(mContext, lookupCorporationServicesOutput.DefaultAggregatedNotificationService);
        DirectoryConfiguration.setDefaultMimeNoService(mContext, lookupCorporationServicesOutput.DefaultMimeNoService);
        DirectoryConfiguration.setDefaultMindRadarService(mContext, lookupCorporationServicesOutput.DefaultMindRadarService);
        DirectoryConfiguration.setDefaultLiveVoteService(mContext, lookupCorporationServicesOutput.DefaultLiveVoteService);
        DirectoryConfiguration.setDefaultConchShellService(mContext,lookupCorporationServicesOutput.DefaultConchShellService);
        DirectoryConfiguration.setDefaultCalendarGridService(mContext,lookupCorporationServicesOutput.DefaultCalendarGridService);

        DirectoryConfiguration.setDefaultFootprintGraphService(mContext,lookupCorporationServicesOutput.DefaultFootprintGraphService);
        DirectoryConfiguration.setDefaultWishingWellService(mContext, lookupCorporationServicesOutput.DefaultWishingWellService);
        DirectoryConfiguration.setDefaultOnlineService(mContext,lookupCorporationServicesOutput.DefaultOnlineService);
    }

    public void handleGetAppProfileResult(HttpInvokeItem invokeItem, boolean isCacheResult) {
        // The cast requires that the item passed in is an AppProfile. Any other HttpInvokeItem
        // throws ClassCastException.
        AppProfile.Result result = ((AppProfile) invokeItem).getOutput();
        LoginConfiguration.setVersionName(mContext, result.versionName);
        LoginConfiguration.setShowReminder(mContext, result.showReminder);
        LoginConfiguration.setShowFeatureRenewal(mContext, result.showFeatureRenewal);
        LoginConfiguration.setClickAction(mContext, result.clickAction);
        LoginConfiguration.setContent(mContext, result.content);
        LoginConfiguration.setWebUrl(mContext, result.webUrl);
        LoginConfiguration.setHasAdministrators(mContext, result.hasAdministrators);
        LoginConfiguration.setIsAdministrator(mContext, result.isAdmin);
        // Both branches store the raw response body, so cached and fresh results are persisted
        // identically.
        if (isCacheResult == true) {
            LoginConfiguration.setAppProfileString(mContext,
                    invokeItem.getResponseBody());
        } else {
            LoginConfiguration.setAppProfileString(mContext,
                    invokeItem.getResponseBody());
        }
        // Rebuilds MimeNoHeart.moduleApplications from the profile's application list. The loop
        // below iterates that list, so the order matters.
        MimeNoHeart.initializeModules(mContext, result.applications);

        for (ModuleApplication moduleApplication : MimeNoHeart.moduleApplications) {
            // Each module is first told it was created and then asked for its action view. The
            // view returned here is discarded.
            moduleApplication.onModuleCreated(MainApplication.getInstance(), moduleApplication);
            moduleApplication.provideModuleActionView();
        }
    }

    @Override
    public ArrayList<ProvideModuleAction> importModuleActionView(Guid userId) {
        ArrayList<ProvideModuleAction> result = new ArrayList<ProvideModuleAction>();
        for (ModuleApplication moduleApplication : MimeNoHeart.moduleApplications) {
            if (moduleApplication.isProvideModuleActionView(userId)) {
                result.add(moduleApplication.provideModuleActionView());
            }
        }
        return result;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The lifecycle callbacks only log, appending the activity class name directly after the
        // event name.
        Logger.info(TAG, "onActivityCreated" + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.info(TAG, "onActivityStarted" + activity.getClass().getName());

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.info(TAG, "onActivityResumed" + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.info(TAG, "onActivityPaused" + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.info(TAG, "onActivityStopped" + activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.info(TAG, "onActivitySaveInstanceState" + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.info(TAG, "onActivityDestroyed" + activity.getClass().getName());
    }

    /**
     * 程序终止的时候执行
     */
    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        // Finishes the tracked start activity, if any, before ending the KPI session.
        if (startActivity != null) {
            startActivity.finish();
        }
        Guid sessionId = DirectoryConfiguration.getKPISessionId(mContext);
        // The EndSession request is sent only when a session id has been stored. It runs
        // asynchronously, and neither callback changes any state.
        if (!Guid.isNullOrEmpty(sessionId)) {
            EndSession invokeItem = new EndSession(sessionId);
            DirectoryApplication.getDirectoryEngineInstance().invokeAsync(invokeItem, 3,
                    true, new HttpEngineCallback() {
                        @Override
                        public void handleSuccess(HttpInvokeItem invokeItem, boolean isCacheResult) {
                            EndSession.Result result = ((EndSession) invokeItem).getOutput();
                            if (result.code == 0) {
                            }
                        }

                        @Override
                        public void handleFailure(HttpInvokeItem invokeItem, boolean isCacheResult) {
                        }
                    });
        }
    }

    public void setStartActivity(StartActivity startActivity) {
        // Passing null while an activity is held finishes that activity before the reference is
        // cleared. Passing another activity replaces the reference without finishing the old one.
        if (startActivity == null && this.startActivity != null) {
            this.startActivity.finish();
        }
        this.startActivity = startActivity;
    }

    /*以下是增加一个进度条的情况*/
    private static ProgressBar progressBar;
    /**
     * After either branch, progressBar always equals pro. For example, if bar A is held and B is
     * passed, B is stored; if A is held and null is passed, the field becomes null.
     */
    public static void setProgressBar(ProgressBar pro){
        if (progressBar==null){
            progressBar = pro;
        }
        if (progressBar!=null && progressBar!=pro){
            progressBar = pro;
        }
    }
    public static ProgressBar getProgressBar(){
        if (progressBar!=null){
            return progressBar;
        }else{
            // When nothing is stored, a new ProgressBar is created on the app context on every
            // call and is not kept in the field.
            return new ProgressBar(getAppContext());
        }
    }
}
