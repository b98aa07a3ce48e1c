package mimeno.common;

import android.app.NotificationManager;
import android.common.Guid;
import android.common.http.HttpEngine;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.Initialize;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;

/**
 * One module of the app (TalkTime, TaskForce...). The host creates it from the app profile, copies
 * the profile's fields onto it and calls onModuleCreated, where the module sets its main fragment,
 * title and title bar resources.
 */
public abstract class ModuleApplication {
    /** The notification id under which TalkTime messages are shown. */
    private static final int TALK_TIME_NOTIFICATION_ID = 2;

    public Guid appId;
    public HostApplication hostApplication;
    public Fragment fragment;
    public String title;
    public int actionBarResourceId;
    public int actionBarBackgroundResourceId;
    public int actionBarIconResourceId;

    public String _name;
    public boolean isTrial;
    public int remainDays;
    public long attachementMaxSize;
    public String _url;
    public String _color;
    public String iconUrl;
    public boolean showWebPageTitle;
    public boolean allowShare;
    public boolean allowOpenInSystemBrowser;
    public boolean allowBackward;
    public boolean allowForward;
    public boolean allowRefresh;

    public static void clearTalkTimeNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(TALK_TIME_NOTIFICATION_ID);
    }

    /**
     * The engine of a module's service with the stored access token: the engine made before while
     * its URL and token still match, else a new one; null while the service has no URL.
     */
    public static class ServiceEngine {
        private HttpEngine engine;

        public synchronized HttpEngine get(String url) {
            if (TextUtils.isEmpty(url)) {
                engine = null;
            } else {
                String token = DirectoryConfiguration.getAccessToken(CollaborationHeart.getAppContext());
                if (engine == null || !url.equals(engine.getRootUrl()) || !token.equals(engine.getAccessToken())) {
                    engine = new HttpEngine(url, token, Initialize.auth);
                }
            }
            return engine;
        }

        /** Drops the engine, so the next get builds it from the stored URL and token again. */
        public synchronized void reset() {
            engine = null;
        }
    }

    /** Takes the title and title bar resources of the module's main screen. */
    protected void setTitleParams(ModuleMainFragmentTitleParams params) {
        title = params.title;
        actionBarResourceId = params.actionBarResourceId;
        actionBarBackgroundResourceId = params.actionBarBackgroundResourceId;
        actionBarIconResourceId = params.actionBarIconResourceId;
    }

    public abstract void onModuleCreated(HostApplication application, ModuleApplication module);

    public abstract boolean isWebServerAvailable();

    /** Drops what the module keeps for the signed-in user (engines...). */
    public void destroyModuleApplication() {
    }

    public void notificationReceived(String broadcastBlogCard) {
    }

    /** The action the module offers on a user's page, or null. */
    public ProvideModuleAction provideModuleActionView() {
        return null;
    }

    public void onDrawerMenuSelected(int mainMenuId, int subMenuId, FragmentActivity activity) {
    }

    public void onEnterForeground() {
    }

    /** The module's entries in the main screen's menu. */
    public ArrayList<ModuleMenuView> getModuleMenuViews() {
        return new ArrayList<ModuleMenuView>();
    }

    public void onMenuItemSelected(int menuItemId) {
    }

    /** Whether the module offers an action on the given user's page. */
    public boolean isProvideModuleActionView(Guid userId) {
        return false;
    }

    /** A notification of this module was tapped; the bundle holds what the push carried. */
    public void onNotify(Context context, Bundle messageBundle) {
    }
}
