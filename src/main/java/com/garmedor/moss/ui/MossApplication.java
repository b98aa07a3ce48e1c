package com.garmedor.moss.ui;

import android.common.Guid;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;

/**
 * The Moss module of O365 sign-ins. The corporation lookup gives it no service URL, so it is not
 * available.
 */
public class MossApplication extends ModuleApplication {
    public static Guid mossAppId = Guid.parse("3F8E2A61-5C4D-4E7B-9A2F-6B1C0D9E8F7A");

    public MossApplication() {
        appId = mossAppId;
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        hostApplication = application;
    }

    @Override
    public boolean isWebServerAvailable() {
        return false;
    }
}
