/*
 * Registers the wishing well module with the host application and derives every service address
 * from the wishing well service URL in the directory configuration. getServiceUrl is read again on
 * every call, so a changed URL takes effect from the next request on.
 */
package mimeno.wishingwell.ui;

import android.common.Guid;
import android.common.UrlUtility;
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
 * The WishingWell module, available while the corporation gives it a service URL.
 */
public class WishingWellApplication extends ModuleApplication {
    public static Guid WishingWellAppId = Guid.parse("EA27E685-13FD-40C0-B2FF-1229F4A854B6");
    public static ModuleApplication moduleApplicationInstance;
    /**
     * Shared by all callers: getWishingWellEngine asks it for the engine of the current URL, and
     * destroyModuleApplication resets it.
     */
    private static final ServiceEngine engine = new ServiceEngine();

    public WishingWellApplication() {
        appId = WishingWellAppId;
    }

    public static HttpEngine getWishingWellEngine() {
        return engine.get(getServiceUrl());
    }

    /** Where a file for the wish is uploaded (POST, the file's bytes as the body). */
    public static String getUploadAttachmentUrl(Guid wishId, String mimeType) {
        // For example, wish id W and mime type image/png give the service URL combined with
        // "Wishes/W/Attachments?mimeType=image/png".
        return UrlUtility.combine(getServiceUrl(), UrlUtility.format("Wishes/{0}/Attachments?mimeType={1}", wishId, mimeType));
    }

    public static String getAttachmentUrl(Guid wishId, Guid attachmentId) {
        return UrlUtility.combine(getServiceUrl(), UrlUtility.format("Wishes/{0}/Attachments/{1}", wishId, attachmentId));
    }

    /** The image attachment scaled to fit width x height. */
    public static String getPreviewImageUrl(Guid wishId, Guid attachmentId, int width, int height) {
        // Width and height go into the query, so 200 and 100 give
        // ".../Attachments/A/Preview?width=200&height=100".
        return UrlUtility.combine(getServiceUrl(), UrlUtility.format("Wishes/{0}/Attachments/{1}/Preview?width={2}&height={3}",
                wishId, attachmentId, width, height));
    }

    private static String getServiceUrl() {
        return DirectoryConfiguration.getDefaultWishingWellService(CollaborationHeart.getAppContext());
    }

    @Override
    public void destroyModuleApplication() {
        engine.reset();
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        moduleApplicationInstance = module;
        hostApplication = application;
        fragment = new WWHomeFragment();
    }

    @Override
    public boolean isWebServerAvailable() {
        // An empty or null URL means the module has no service to call.
        return !TextUtils.isEmpty(getServiceUrl());
    }

    /** A tapped notification of a wish's new log ("WishId") opens that wish's log. */
    @Override
    public void onNotify(Context context, Bundle messageBundle) {
        Intent intent = new Intent(context, WWLogActivity.class);
        // The "IsNotification" extra is set to true only on this path into WWLogActivity.
        intent.putExtra("IsNotification", true);
        intent.putExtra("WishId", messageBundle.getSerializable("WishId"));
        context.startActivity(intent);
    }
}
