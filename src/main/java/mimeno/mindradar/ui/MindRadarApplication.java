package mimeno.mindradar.ui;

import android.common.Guid;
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
 * The MindRadar module, available while the corporation gives it a service URL.
 */
public class MindRadarApplication extends ModuleApplication {
    public static Guid mindRadarAppId = Guid.parse("6D2B4F7E-1A3C-4B5D-8E9F-0A1B2C3D4E5F");
    public static ModuleApplication moduleApplicationInstance;

    public MindRadarApplication() {
        appId = mindRadarAppId;
    }

    @Override
    public void destroyModuleApplication() {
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
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultMindRadarService(CollaborationHeart.getAppContext()));
    }
}
