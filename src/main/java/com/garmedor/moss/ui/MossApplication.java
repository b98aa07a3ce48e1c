package com.garmedor.moss.ui;

import android.common.Guid;
import android.support.v4.app.FragmentActivity;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMenuView;
import mimeno.common.ProvideModuleAction;

import java.util.ArrayList;

/**
 * The Moss module of O365 sign-ins. The corporation lookup gives it no service URL, so it is not
 * available.
 */
public class MossApplication extends ModuleApplication {
    public static Guid mossAppId = Guid.parse("3F8E2A61-5C4D-4E7B-9A2F-6B1C0D9E8F7A");
    public static ModuleApplication moduleApplicationInstance;

    public MossApplication() {
        appId = mossAppId;
    }

    @Override
    public void destroyModuleApplication() {
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        moduleApplicationInstance = module;
        hostApplication = application;
    }

    @Override
    public void notificationReceived(String broadcastBlogCard) {
    }

    @Override
    public ProvideModuleAction provideModuleActionView() {
        return null;
    }

    @Override
    public void onDrawerMenuSelected(int mainMenuId, int subMenuId, FragmentActivity activity) {
    }

    @Override
    public void onEnterForeground() {
    }

    @Override
    public ArrayList<ModuleMenuView> getModuleMenuViews() {
        return new ArrayList<ModuleMenuView>();
    }

    @Override
    public void onMenuItemSelected(int menuItemId) {
    }

    @Override
    public boolean isWebServerAvailable() {
        return false;
    }
}
