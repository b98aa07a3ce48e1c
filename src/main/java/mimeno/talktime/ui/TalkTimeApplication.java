package mimeno.talktime.ui;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpEngine;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMainFragmentTitleParams;
import mimeno.talktime.ui.action.LoadingData;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.microsoft.office.sfb.appsdk.Application;
import com.microsoft.office.sfb.appsdk.Conversation;
import com.microsoft.office.sfb.appsdk.SFBException;

import java.net.URI;

/**
 * The TalkTime module, available while the corporation gives it a service URL.
 */
public class TalkTimeApplication extends ModuleApplication {
    public static Guid talkTimeAppId = Guid.parse("4C553C91-C6FF-4195-A392-0A475C4764FB");
    public static ModuleApplication moduleApplicationInstance;
    private static final ServiceEngine engine = new ServiceEngine();
    private static ModuleMainFragmentTitleParams moduleMainFragmentTitleParams;
    private Conversation anonymousConversation;

    public TalkTimeApplication() {
        appId = talkTimeAppId;
    }

    public static HttpEngine getTalkTimeEngine() {
        return engine.get(getServiceUrl());
    }

    /** The directory service's engine, for the user details the talk screens edit. */
    public static HttpEngine getDirectoryEngine() {
        return CollaborationHeart.getDirectoryEngineInstance();
    }

    /** The title bar of the talk list; the same resources onModuleCreated sets. */
    public static ModuleMainFragmentTitleParams getApplicationInstance(Context context) {
        if (moduleMainFragmentTitleParams == null) {
            moduleMainFragmentTitleParams = new ModuleMainFragmentTitleParams();
            moduleMainFragmentTitleParams.title = context.getResources().getString(R.string.title_talktime);
            moduleMainFragmentTitleParams.actionBarResourceId = R.drawable.actionbar_iface_menu_bg;
            moduleMainFragmentTitleParams.actionBarBackgroundResourceId = R.drawable.actionbar_ichat_bg;
            moduleMainFragmentTitleParams.actionBarIconResourceId = R.drawable.btn_ichat_selector;
        }
        return moduleMainFragmentTitleParams;
    }

    /** Joins a Skype for Business meeting without signing in, under the given name. */
    public Conversation joinMeetingAnonymously(String displayName, URI meetingUri) throws SFBException {
        return Application.getInstance(CollaborationHeart.getAppContext()).joinMeetingAnonymously(displayName, meetingUri);
    }

    public void setAnonymousConversation(Conversation conversation) {
        anonymousConversation = conversation;
    }

    public static Guid getUserId(Context context) {
        return DirectoryConfiguration.getUserId(context);
    }

    /** Where a file for the talk is uploaded (POST, the file's bytes as the body). */
    public static String getUploadAttachmentUrl(Guid talkId, String mimeType) {
        return UrlUtility.combine(getServiceUrl(), UrlUtility.format("Talks/{0}/Attachments?mimeType={1}", talkId, mimeType));
    }

    public static String getAttachmentUrl(Guid talkId, Guid attachmentId) {
        return UrlUtility.combine(getServiceUrl(), UrlUtility.format("Talks/{0}/Attachments/{1}", talkId, attachmentId));
    }

    /** The image attachment scaled to fit width x height. */
    public static String getPreviewImageUrl(Guid talkId, Guid attachmentId, int width, int height) {
        return UrlUtility.combine(getServiceUrl(), UrlUtility.format("Talks/{0}/Attachments/{1}/Preview?width={2}&height={3}",
                talkId, attachmentId, width, height));
    }

    private static String getServiceUrl() {
        return DirectoryConfiguration.getDefaultTalkTimeService(CollaborationHeart.getAppContext());
    }

    /** Drops the engine, so the next call builds it from the stored service URL and token again. */
    public static void destroyModuleApplicationForService() {
        engine.reset();
    }

    @Override
    public void destroyModuleApplication() {
        destroyModuleApplicationForService();
    }

    /**
     * The module opens: its talk list and title bar are set, and the talks with messages the user
     * has not read are fetched and stored.
     */
    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        moduleApplicationInstance = module;
        hostApplication = application;
        fragment = new TalkFragment();
        setTitleParams(getApplicationInstance(hostApplication));
        new LoadingData(CollaborationHeart.getAppContext()).execute();
    }

    @Override
    public boolean isWebServerAvailable() {
        return !TextUtils.isEmpty(getServiceUrl());
    }

    /** A tapped chat notification opens the talk it tells of ("talkId", "openInNotification"). */
    @Override
    public void onNotify(Context context, Bundle messageBundle) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtras(messageBundle);
        context.startActivity(intent);
    }
}
