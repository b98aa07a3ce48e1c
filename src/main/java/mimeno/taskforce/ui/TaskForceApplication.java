/*
 * Registers the TaskForce module with the host: its fixed app id, the title-bar settings of its
 * main screen, one drawer menu entry, and TaskForceFragment as its main fragment. All service
 * access goes through static helpers that read the default TaskForce service URL from
 * DirectoryConfiguration on every call, both to build attachment URLs and to pick the HTTP engine
 * from ServiceEngine. A tapped notification is handled by fetching the user's tasks and opening
 * the log of the task it names.
 */
package mimeno.taskforce.ui;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMainFragmentTitleParams;
import mimeno.common.ModuleMenuView;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;

import java.util.ArrayList;

/**
 * The TaskForce module, available while the corporation gives it a service URL.
 */
public class TaskForceApplication extends ModuleApplication {
    public static Guid taskForceAppId = Guid.parse("29A6A8A4-3884-43F1-B855-106309000B43");
    public static ModuleApplication moduleApplicationInstance;
    /**
     * One holder for the whole process: getTaskForceEngine asks it for an engine using the current
     * service URL, and destroyModuleApplication resets it.
     */
    private static final ServiceEngine engine = new ServiceEngine();
    private static ModuleMainFragmentTitleParams moduleMainFragmentTitleParams = null;

    public TaskForceApplication() {
        appId = taskForceAppId;
    }

    /** The title bar of the module's main screen, built once. */
    public static ModuleMainFragmentTitleParams getApplicationInstance(Context context) {
        // Built on the first call and cached in a static field, so the title text comes from the
        // first caller's resources and later calls return the same object.
        if (moduleMainFragmentTitleParams == null) {
            moduleMainFragmentTitleParams = new ModuleMainFragmentTitleParams();
            moduleMainFragmentTitleParams.title = context.getResources().getString(R.string.title_taskforce_home);
            moduleMainFragmentTitleParams.actionBarResourceId = R.drawable.actionbar_iface_menu_bg;
            moduleMainFragmentTitleParams.actionBarBackgroundResourceId = R.drawable.actionbar_iface_bg;
            moduleMainFragmentTitleParams.actionBarIconResourceId = R.drawable.btn_add_selector;
        }
        return moduleMainFragmentTitleParams;
    }

    public static Guid getUserId(Context context) {
        return DirectoryConfiguration.getUserId(context);
    }

    private static String getServiceUrl(String relativeUrl) {
        // The base URL is read from the app context on every call, so a changed service URL
        // applies to the next URL built.
        return UrlUtility.combine(DirectoryConfiguration.getDefaultTaskForceService(CollaborationHeart.getAppContext()), relativeUrl);
    }

    public static String getAttachmentUrl(Guid taskId, Guid attachmentId) {
        // E.g. task t and attachment a give the service URL followed by Tasks/t/Attachments/a.
        return getServiceUrl(UrlUtility.format("Tasks/{0}/Attachments/{1}", taskId, attachmentId));
    }

    public static String getPreviewImageUrl(Guid taskId, Guid attachmentId, int width, int height) {
        // Width and height go into the query string, e.g. 200 and 100 give
        // ...Preview?width=200&height=100.
        return getServiceUrl(UrlUtility.format("Tasks/{0}/Attachments/{1}/Preview?width={2}&height={3}", taskId, attachmentId, width, height));
    }

    public static String getUploadAttachmentUrl(Guid taskId, String mimeType) {
        return getServiceUrl(UrlUtility.format("Tasks/{0}/Attachments?mimeType={1}", taskId, mimeType));
    }

    public static HttpEngine getTaskForceEngine() {
        return engine.get(DirectoryConfiguration.getDefaultTaskForceService(CollaborationHeart.getAppContext()));
    }

    @Override
    public void destroyModuleApplication() {
        engine.reset();
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        moduleApplicationInstance = module;
        hostApplication = application;
        fragment = new TaskForceFragment();
        // The host application serves as the context for the title params.
        setTitleParams(getApplicationInstance(hostApplication));
    }

    @Override
    public ArrayList<ModuleMenuView> getModuleMenuViews() {
        ArrayList<ModuleMenuView> moduleMenuViews = new ArrayList<ModuleMenuView>();
        // A single entry with the module's icon and title, and no sub-items.
        moduleMenuViews.add(new ModuleMenuView(new ModuleMenuView.DrawerMenu(R.drawable.task_module_icon, title),
                new ArrayList<ModuleMenuView.DrawerMenu>()));
        return moduleMenuViews;
    }

    /** A tapped task notification ("TaskId") opens the task's log as the task list opens it, once the user's tasks are read. */
    @Override
    public void onNotify(final Context context, Bundle messageBundle) {
        final Guid taskId = (Guid) messageBundle.getSerializable("TaskId");
        // No status or folder filter and a page size of Integer.MAX_VALUE, so the whole list is
        // fetched to find one task.
        GetUserTasks item = new GetUserTasks(getUserId(context), "", null, 0, Integer.MAX_VALUE);
        getTaskForceEngine().invokeAsync(item, 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                for (UserTask userTask : ((GetUserTasks) item).getOutput()) {
                    // A task missing from the list opens nothing, and a failed request is silent.
                    if (userTask.task.id.equals(taskId)) {
                        Intent intent = new Intent(context, TaskLogActivity.class);
                        intent.putExtra("generalTask", userTask.task);
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
            }
        });
    }

    @Override
    public boolean isWebServerAvailable() {
        // The module counts as available exactly when a default TaskForce service URL is set.
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultTaskForceService(CollaborationHeart.getAppContext()));
    }
}
