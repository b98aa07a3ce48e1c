package mimeno.talktime.ui;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMenuView;
import mimeno.common.ProvideModuleAction;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;

/**
 * The TalkTime module, available while the corporation gives it a service URL.
 */
public class TalkTimeApplication extends ModuleApplication {
    public static Guid talkTimeAppId = Guid.parse("4C553C91-C6FF-4195-A392-0A475C4764FB");
    public static ModuleApplication moduleApplicationInstance;
    private static HttpEngine engine;
    private static final Object sync = new Object();

    public TalkTimeApplication() {
        appId = talkTimeAppId;
    }

    public static HttpEngine getTalkTimeEngine() {
        synchronized (sync) {
            engine = serviceEngine(engine, DirectoryConfiguration.getDefaultTalkTimeService(CollaborationHeart.getAppContext()));
            return engine;
        }
    }

    @Override
    public void destroyModuleApplication() {
        engine = null;
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        moduleApplicationInstance = module;
        hostApplication = application;
    }

    @Override
    public void notificationReceived(String broadcastBlogCard) {
    }

    @Override
    public ProvideModuleAction provideModuleActionView() {
        return null;
    }

    @Override
    public void onDrawerMenuSelected(int mainMenuId, int subMenuId, FragmentActivity activity) {
    }

    @Override
    public void onEnterForeground() {
    }

    @Override
    public ArrayList<ModuleMenuView> getModuleMenuViews() {
        return new ArrayList<ModuleMenuView>();
    }

    @Override
    public void onMenuItemSelected(int menuItemId) {
    }

    @Override
    public boolean isWebServerAvailable() {
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultTalkTimeService(CollaborationHeart.getAppContext()));
    }
}
