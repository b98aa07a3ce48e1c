/*
 * Module entry point that plugs a calendar feature into a host application. When the host creates
 * it, it stores itself and the host and sets its app id. It then picks its main fragment from the
 * login and directory settings and fills in its title and action bar resources. A static helper
 * lazily builds a matching title-params object from the same resources. A notification opens the
 * appointment detail screen for the appointment id carried in its bundle.
 */
package mimeno.calendarcenter.ui;

import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMainFragmentTitleParams;
import mimeno.common.ModuleMenuView;
import mimeno.common.ProvideModuleAction;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import java.util.ArrayList;

public class CalendarCenterApplication extends ModuleApplication {

	public static ModuleApplication moduleApplicationInstance;

	/**
	 * Fixed module id, assigned to appId on creation and used by screens such as the invitation
	 * list for the module-creation check.
	 */
	public static Guid		canlendarAppId		= Guid.parse("8587ABED-0FDC-4096-BD80-6B2675BA6B8B");
	private static ModuleMainFragmentTitleParams moduleMainFragmentTitleParams	= null;
	private static Object			sync				= new Object();
	
	@Override
	public void destroyModuleApplication() {

	}

	/**
	 * Built on the first call with that context's resources; every later call returns the same
	 * object, so the title stays as resolved the first time.
	 */
	public static ModuleMainFragmentTitleParams getApplicationInstance(Context context) {
		if (moduleMainFragmentTitleParams == null) {
			moduleMainFragmentTitleParams = new ModuleMainFragmentTitleParams();
			moduleMainFragmentTitleParams.title = context.getResources().getString(R.string.title_calendar_home);
			moduleMainFragmentTitleParams.actionBarResourceId = R.drawable.actionbar_iface_menu_bg;
			moduleMainFragmentTitleParams.actionBarBackgroundResourceId = R.drawable.actionbar_iface_bg;
			moduleMainFragmentTitleParams.actionBarIconResourceId = R.drawable.btn_add_selector;
		}
		return moduleMainFragmentTitleParams;
	}

	@Override
	public void onModuleCreated(HostApplication application, ModuleApplication module) {
		moduleApplicationInstance = module;
		hostApplication = application;
		appId = canlendarAppId;

		// The O365 fragment is chosen only when both the O365 login and the graph-or-files setting
		// hold; otherwise the default fragment is used.
		if(LoginConfiguration.isO365Login(CollaborationHeart.appContext) && DirectoryConfiguration.getO365IsGraphOrFiles(CollaborationHeart.appContext))
			fragment = new CalendarCenterO365Fragment();
		else
			fragment = new CalendarCenterFragment();
		// title is also read by getModuleMenuViews, so the menu entry carries this string only
		// after onModuleCreated has run.
		title = hostApplication.getResources().getString(R.string.title_calendar_home);
		actionBarResourceId = R.drawable.actionbar_iface_menu_bg;
		actionBarBackgroundResourceId = R.drawable.actionbar_iface_bg;
		actionBarIconResourceId = R.drawable.btn_add_selector;

	}

	@Override
	public void notificationReceived(String broadcastBlogCard) {

	}

	@Override
	public ProvideModuleAction provideModuleActionView() {
		// Returns no action view for the host to show.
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
		ArrayList<ModuleMenuView> moduleMenuViews = new ArrayList<>();
        // A single drawer entry using the today icon and the module title, with an empty sub-item
        // list.
        ModuleMenuView moduleMenuView = new ModuleMenuView(new ModuleMenuView.DrawerMenu(R.drawable.today_icon,title),new ArrayList<>());
        moduleMenuViews.add(moduleMenuView);
		return moduleMenuViews;
	}

	@Override
	public void onMenuItemSelected(int menuItemId) {
		
	}

	@Override
	public boolean isWebServerAvailable() {
		// Available when the default service address is neither null nor empty.
		return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultConchShellService(CollaborationHeart.getAppContext()));
	}

	@Override
	public void onNotify(Context context, Bundle messageBundle) {
		super.onNotify(context, messageBundle);

		Intent intent = new Intent(context, AppointmentDetailActivity.class);
		// The bundle's value is cast to Guid; only appointmentId is placed on the intent.
		Guid appointmentId = (Guid) messageBundle.getSerializable("appointmentId");
		Guid appointmentInvitationId = (Guid) messageBundle.getSerializable("appointmentInvitationId");
		intent.putExtra("appointmentId", appointmentId);
		context.startActivity(intent);
	}

}
