package mimeno.app;

import android.common.Guid;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;

/**
 * A module that is a web page of the corporation (its URL comes with the app profile), registered
 * under its own app id.
 */
public class WebModuleApplication extends ModuleApplication {
    /** The first 30 characters of every web module's app id. */
    public static String baseAppId = "7a3c0b1e-2d4f-4e6a-9b8c-000000";
    public Guid registerAppId;

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        appId = registerAppId;
        hostApplication = application;
    }

    @Override
    public boolean isWebServerAvailable() {
        return !TextUtils.isEmpty(_url);
    }
}
