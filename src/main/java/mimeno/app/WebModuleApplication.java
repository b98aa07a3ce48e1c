package mimeno.app;

import android.common.Guid;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMenuView;
import mimeno.common.ProvideModuleAction;

import java.util.ArrayList;

/**
 * A module that is a web page of the corporation (its URL comes with the app profile), registered
 * under its own app id.
 */
public class WebModuleApplication extends ModuleApplication {
    /** The first 30 characters of every web module's app id. */
    public static String baseAppId = "7a3c0b1e-2d4f-4e6a-9b8c-000000";
    public Guid registerAppId;


    @Override
    public void destroyModuleApplication() {
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        appId = registerAppId;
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
        return !TextUtils.isEmpty(_url);
    }
}
