package mimeno.momentgarden.ui;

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
 * The MomentGarden module, available while the corporation gives it a service URL.
 */
public class MomentApplication extends ModuleApplication {
    public static Guid momentAppId = Guid.parse("19F9BB7A-E235-4D8A-B9D7-3B1C3D33BA13");
    public static ModuleApplication moduleApplicationInstance;

    public MomentApplication() {
        appId = momentAppId;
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
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultMomentService(CollaborationHeart.getAppContext()));
    }
}
