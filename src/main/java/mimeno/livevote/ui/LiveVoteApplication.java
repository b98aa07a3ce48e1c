package mimeno.livevote.ui;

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
 * The LiveVote module, available while the corporation gives it a service URL.
 */
public class LiveVoteApplication extends ModuleApplication {
    public static Guid voteAppId = Guid.parse("55560ff264884d89b7fd6641fba88d7f");
    public static ModuleApplication moduleApplicationInstance;

    public LiveVoteApplication() {
        appId = voteAppId;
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
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultLiveVoteService(CollaborationHeart.getAppContext()));
    }
}
