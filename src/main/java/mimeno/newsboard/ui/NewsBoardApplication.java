/*
 * Registers the NewsBoard module, supplies its main fragment and action bar resources, and hands
 * out the HTTP engine for the news service. onModuleCreated stores the module in a static and sets
 * the host, fragment and resource fields. getNewsEngine asks the one shared ServiceEngine for an
 * engine bound to the configured URL, and destroyModuleApplication resets that holder.
 * getApplicationInstance builds the title bar parameters on its first call and caches them in a
 * static.
 */
package mimeno.newsboard.ui;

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
 * The NewsBoard module, available while the corporation gives it a service URL.
 */
public class NewsBoardApplication extends ModuleApplication {
    public static Guid newsBoardAppId = Guid.parse("90B7E531-1B10-4C06-A77C-92E73A9A8BBF");
    /**
     * Set by onModuleCreated; null until the host creates the module.
     */
    public static ModuleApplication moduleApplicationInstance;
    /**
     * One holder for the whole process, shared by every getNewsEngine call and reset only by
     * destroyModuleApplication.
     */
    private static final ServiceEngine engine = new ServiceEngine();
    private static ModuleMainFragmentTitleParams moduleMainFragmentTitleParams = null;

    public NewsBoardApplication() {
        appId = newsBoardAppId;
    }

    public static HttpEngine getNewsEngine() {
        // The service URL is read from the directory configuration on each call and passed to the
        // shared holder.
        return engine.get(DirectoryConfiguration.getDefaultNewsBoardService(CollaborationHeart.getAppContext()));
    }

    /** The title bar of the news board's main screen; built once, with the resources onModuleCreated sets. */
    public static ModuleMainFragmentTitleParams getApplicationInstance(Context context) {
        // Built on the first call only: later calls return the same object even with another
        // context, so the title keeps the string resolved on that first call.
        if (moduleMainFragmentTitleParams == null) {
            moduleMainFragmentTitleParams = new ModuleMainFragmentTitleParams();
            moduleMainFragmentTitleParams.title = context.getResources().getString(R.string.title_news_home);
            moduleMainFragmentTitleParams.actionBarResourceId = R.drawable.actionbar_iface_menu_bg;
            moduleMainFragmentTitleParams.actionBarBackgroundResourceId = R.drawable.actionbar_iface_bg;
            moduleMainFragmentTitleParams.actionBarIconResourceId = R.drawable.actionbar_iface_menu_bg;
        }
        return moduleMainFragmentTitleParams;
    }

    @Override
    public void destroyModuleApplication() {
        // Resets the shared engine holder when the host tears the module down.
        engine.reset();
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        moduleApplicationInstance = module;
        hostApplication = application;
        fragment = new NewsBoardFragment();
        actionBarResourceId = R.drawable.actionbar_iface_menu_bg;
        actionBarBackgroundResourceId = R.drawable.actionbar_iface_bg;
        actionBarIconResourceId = R.drawable.actionbar_iface_menu_bg;
    }

    @Override
    public boolean isWebServerAvailable() {
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultNewsBoardService(CollaborationHeart.getAppContext()));
    }
}
