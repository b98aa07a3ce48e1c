/*
 * Registers the MindRadar module with the host under the fixed id mindRadarAppId, which the
 * constructor copies into appId. onModuleCreated stores only the host application. Availability is
 * looked up from the directory configuration on each call, never cached.
 */
package mimeno.mindradar.ui;

import android.common.Guid;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The MindRadar module, available while the corporation gives it a service URL.
 */
public class MindRadarApplication extends ModuleApplication {
    public static Guid mindRadarAppId = Guid.parse("6D2B4F7E-1A3C-4B5D-8E9F-0A1B2C3D4E5F");

    public MindRadarApplication() {
        appId = mindRadarAppId;
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        hostApplication = application;
    }

    @Override
    public boolean isWebServerAvailable() {
        // An empty or missing MindRadar service URL makes the module report itself unavailable.
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultMindRadarService(CollaborationHeart.getAppContext()));
    }
}
