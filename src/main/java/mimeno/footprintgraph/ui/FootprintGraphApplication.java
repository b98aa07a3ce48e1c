/*
 * Registers the FootprintGraph module with the host: its id, its home fragment, its title bar
 * resources, and a notification handler that opens one footprint. It hands out the module's HTTP
 * engine, built from the corporation's configured service URL, and resets that engine when the
 * module is destroyed.
 */
package mimeno.footprintgraph.ui;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The FootprintGraph module, available while the corporation gives it a service URL.
 */
public class FootprintGraphApplication extends ModuleApplication {
    /**
     * A fixed id that the constructor assigns to each instance.
     */
    public static Guid footprintGraphAppId = Guid.parse("814C99FA-35B7-4327-804C-9DA45EA61AC7");
    public static ModuleApplication moduleApplicationInstance;
    /**
     * One engine is shared across the module, and reset clears it on destroy.
     */
    private static final ServiceEngine engine = new ServiceEngine();

    public FootprintGraphApplication() {
        appId = footprintGraphAppId;
    }

    public static HttpEngine getFootprintGraphEngineInstance() {
        // Passes the service URL as configured at the moment of each call.
        return engine.get(DirectoryConfiguration.getDefaultFootprintGraphService(CollaborationHeart.getAppContext()));
    }

    @Override
    public void destroyModuleApplication() {
        engine.reset();
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        // Stores the host and its resources first, because the title lookup below reads them.
        moduleApplicationInstance = module;
        hostApplication = application;
        fragment = new FootprintGraphFragment();
        title = hostApplication.getResources().getString(R.string.title_footprint_home);
        actionBarResourceId = R.drawable.actionbar_iface_menu_bg;
        actionBarBackgroundResourceId = R.drawable.actionbar_iface_bg;
        actionBarIconResourceId = R.drawable.btn_add_selector;
    }

    /** A footprint's notification opens that footprint. */
    @Override
    public void onNotify(Context context, Bundle messageBundle) {
        Intent intent = new Intent(context, FootprintDetailActivity.class);
        intent.putExtra("FootprintId", messageBundle.getSerializable("FootprintId"));
        // The context here may not be an activity, and starting an activity from a non-activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean isWebServerAvailable() {
        // An empty or missing service URL makes the module unavailable.
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultFootprintGraphService(CollaborationHeart.getAppContext()));
    }
}
