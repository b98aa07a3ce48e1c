package collaboration.infrastructure.ui;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.externaluser.ExternalUserDetailActivity;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The directory module: the colleagues of the corporation, on its page DirectoryFragment. Its
 * engine is the shared directory engine of CollaborationHeart; its host is kept for the screens
 * that ask the other modules for their actions on a user.
 */
public class DirectoryApplication extends ModuleApplication {
    public static Guid directoryAppId = Guid.parse("B0DBA916-E3D2-4CE3-9350-05458E76C7D8");
    public static HostApplication hostApplication;

    public DirectoryApplication() {
        appId = directoryAppId;
    }

    public static HttpEngine getDirectoryEngineInstance() {
        return CollaborationHeart.getDirectoryEngineInstance();
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        hostApplication = application;
        ((ModuleApplication) this).hostApplication = application;
        if (fragment == null) {
            fragment = new DirectoryFragment();
        }
    }

    /**
     * A tapped directory notification opens the user's detail: an external contact's
     * ("ExternalUserId") or a colleague's ("UserId").
     */
    @Override
    public void onNotify(Context context, Bundle messageBundle) {
        Guid externalUserId = (Guid) messageBundle.getSerializable("ExternalUserId");
        if (externalUserId != null) {
            Intent intent = new Intent(context, ExternalUserDetailActivity.class);
            intent.putExtra("UserId", externalUserId);
            context.startActivity(intent);
        } else {
            context.startActivity(CollaborationIntentCenter.createUserDetailIntent(context, (Guid) messageBundle.getSerializable("UserId")));
        }
    }

    @Override
    public boolean isWebServerAvailable() {
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultDirectoryService(CollaborationHeart.getAppContext()));
    }
}
