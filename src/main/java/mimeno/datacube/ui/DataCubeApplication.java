/*
 * Plugs the DataCube module into the host application. It has a fixed app id, a DCHomeFragment as
 * its screen and title bar resources built once and cached. It hands out two HttpEngines, one for
 * the DataCube service and one for the online shop. Each call reads the current service URL from
 * DirectoryConfiguration and passes it to its own ServiceEngine, and destroyModuleApplication
 * resets both. The module counts as available only while the DataCube URL is not empty.
 */
package mimeno.datacube.ui;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.content.Context;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMainFragmentTitleParams;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The DataCube module, available while the corporation gives it a service URL.
 */
public class DataCubeApplication extends ModuleApplication {
    /**
     * The constructor copies this fixed id into appId.
     */
    public static Guid dataCubeAppId = Guid.parse("054C4BA3-6A80-43A1-9684-80E903F76A44");
    /**
     * Set in onModuleCreated to the module instance the host passes in.
     */
    public static ModuleApplication moduleApplicationInstance;
    /**
     * There is one ServiceEngine per service, and destroyModuleApplication resets each of them.
     */
    private static final ServiceEngine engine = new ServiceEngine();
    private static final ServiceEngine onlineShopEngine = new ServiceEngine();
    private static ModuleMainFragmentTitleParams moduleMainFragmentTitleParams;

    public DataCubeApplication() {
        appId = dataCubeAppId;
    }

    public static HttpEngine getDataCubeEngine() {
        // The URL is read again on every call, so a changed directory setting reaches the next
        // request.
        return engine.get(DirectoryConfiguration.getDefaultDataCubeService(CollaborationHeart.getAppContext()));
    }

    /** The online shop's engine, where the report template packages are. */
    public static HttpEngine getOnlineShopEngine() {
        return onlineShopEngine.get(DirectoryConfiguration.getDefaultOnlineService(CollaborationHeart.getAppContext()));
    }

    /** The DataCube service URL without its closing slash, for its web pages. */
    public static String getHttpRootUrl() {
        String url = DirectoryConfiguration.getDefaultDataCubeService(CollaborationHeart.getAppContext());
        // Drops at most one closing slash: "…/datacube/" becomes "…/datacube", and a URL without a
        // closing slash is returned unchanged.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The home screen's title and title bar resources, the same as onModuleCreated sets. */
    public static ModuleMainFragmentTitleParams getApplicationInstance(Context context) {
        // The parameters are built once, and the first caller's resources fix the title text.
        // Later calls return the same object whatever Context they pass.
        if (moduleMainFragmentTitleParams == null) {
            moduleMainFragmentTitleParams = new ModuleMainFragmentTitleParams();
            moduleMainFragmentTitleParams.title = context.getResources().getString(R.string.title_datacube_home);
            moduleMainFragmentTitleParams.actionBarResourceId = R.drawable.dc_menu_icon;
            moduleMainFragmentTitleParams.actionBarBackgroundResourceId = R.drawable.actionbar_datacube_backbg;
            moduleMainFragmentTitleParams.actionBarIconResourceId = R.drawable.btn_add_selector;
        }
        return moduleMainFragmentTitleParams;
    }

    @Override
    public void destroyModuleApplication() {
        engine.reset();
        onlineShopEngine.reset();
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        // hostApplication must be set before getApplicationInstance, which reads its resources as
        // the Context.
        moduleApplicationInstance = module;
        hostApplication = application;
        fragment = new DCHomeFragment();
        setTitleParams(getApplicationInstance(hostApplication));
    }

    @Override
    public boolean isWebServerAvailable() {
        // A null or empty DataCube URL makes the module unavailable.
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultDataCubeService(CollaborationHeart.getAppContext()));
    }
}
