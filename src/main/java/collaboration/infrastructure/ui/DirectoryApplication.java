package collaboration.infrastructure.ui;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;

import collaboration.infrastructure.CollaborationHeart;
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

    @Override
    public boolean isWebServerAvailable() {
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultDirectoryService(CollaborationHeart.getAppContext()));
    }
}
