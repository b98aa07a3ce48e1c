/*
 * Registers the ConchShell module under its app id and keeps the host and module given at creation
 * in static fields. One static ServiceEngine supplies the HttpEngine for the corporation's
 * ConchShell service URL. A tapped notification opens NotificationDetailActivity for its breeze.
 * The module reports its web server available only while that URL is non-empty.
 */
package mimeno.conchshell.ui;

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
 * The ConchShell module, available while the corporation gives it a service URL.
 */
public class ConchShellApplication extends ModuleApplication {
    public static Guid conchShellAppId = Guid.parse("E96F01A4-0348-4C27-9707-918297E92C96");
    public static ModuleApplication moduleApplicationInstance;
    /**
     * One engine for the whole process: getConchShellEngineInstance asks it for an HttpEngine for
     * the current service URL, and destroyModuleApplication resets it.
     */
    private static final ServiceEngine engine = new ServiceEngine();

    public ConchShellApplication() {
        appId = conchShellAppId;
    }

    public static HttpEngine getConchShellEngineInstance() {
        // The service URL is read from DirectoryConfiguration on every call, not cached in this
        // class.
        return engine.get(DirectoryConfiguration.getDefaultConchShellService(CollaborationHeart.getAppContext()));
    }

    @Override
    public void destroyModuleApplication() {
        engine.reset();
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        moduleApplicationInstance = module;
        hostApplication = application;
    }

    /** A tapped notice notification opens the notice ("BreezeId"). */
    @Override
    public void onNotify(Context context, Bundle messageBundle) {
        super.onNotify(context, messageBundle);
        Intent intent = new Intent(context, NotificationDetailActivity.class);
        // The BreezeId value is passed through unchanged as a Serializable extra.
        intent.putExtra("BreezeId", messageBundle.getSerializable("BreezeId"));
        context.startActivity(intent);
    }

    @Override
    public boolean isWebServerAvailable() {
        // TextUtils.isEmpty treats both a null and an empty URL as no service.
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultConchShellService(CollaborationHeart.getAppContext()));
    }
}
