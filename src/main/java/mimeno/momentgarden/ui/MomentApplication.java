/*
 * Registers the MomentGarden module with the host under the fixed id momentAppId, which the
 * constructor copies into appId. onModuleCreated keeps just the host application. Availability
 * comes from the directory configuration on every call, not a cached value.
 */
package mimeno.momentgarden.ui;

import android.common.Guid;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The MomentGarden module, available while the corporation gives it a service URL.
 */
public class MomentApplication extends ModuleApplication {
    public static Guid momentAppId = Guid.parse("19F9BB7A-E235-4D8A-B9D7-3B1C3D33BA13");

    public MomentApplication() {
        appId = momentAppId;
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        hostApplication = application;
    }

    @Override
    public boolean isWebServerAvailable() {
        // With an empty or missing moment service URL the module reports unavailable.
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultMomentService(CollaborationHeart.getAppContext()));
    }
}
