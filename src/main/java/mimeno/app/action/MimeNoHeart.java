/*
 * Builds the shared list of module applications from the server's profile data and answers lookups
 * on it through static state. initializeModules creates every built-in module, maps each by its
 * app id, adds one web module per profile entry whose id matches the web base id, then walks the
 * profile data in order, copying its settings onto the matching module. Only modules whose web
 * server is available enter the list, so both lookups return null or -1 until initializeModules
 * has run and for any module it left out.
 */
package mimeno.app.action;

import android.common.Guid;
import android.content.Context;

import mimeno.app.WebModuleApplication;
import mimeno.calendarcenter.ui.CalendarCenterApplication;
import mimeno.common.ModuleApplication;
import mimeno.common.invokeitems.AppProfile;
import mimeno.conchshell.ui.ConchShellApplication;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.footprintgraph.ui.FootprintGraphApplication;
import mimeno.livevote.ui.LiveVoteApplication;
import mimeno.mindradar.ui.MindRadarApplication;
import mimeno.momentgarden.ui.MomentApplication;
import mimeno.newsboard.ui.NewsBoardApplication;
import mimeno.talktime.ui.TalkTimeApplication;
import mimeno.taskforce.ui.TaskForceApplication;
import mimeno.wishingwell.ui.WishingWellApplication;

import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.moss.ui.MossApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class MimeNoHeart {

	/**
	 * Set by initializeModules and reachable here even though the conch shell module is kept out
	 * of moduleApplications.
	 */
	public static ConchShellApplication conchShellApplication = null;
	public static CalendarCenterApplication calendarCenterApplication = null;

	/**
	 * Null until the first initializeModules call; each call replaces it with a new list.
	 */
	public static ArrayList<ModuleApplication> moduleApplications = null;

	public static void initializeModules(Context mContext, ArrayList<AppProfile.ModuleApplicationData> data) {
		moduleApplications = new ArrayList<ModuleApplication>();

		HashMap<Guid, ModuleApplication> moduleMap = new HashMap<Guid, ModuleApplication>();

		DirectoryApplication directoryApplication = new DirectoryApplication();
		TaskForceApplication taskForceApplication = new TaskForceApplication();
		TalkTimeApplication talkTimeApplication = new TalkTimeApplication();
		MomentApplication momentApplication = new MomentApplication();
		NewsBoardApplication newsBoardApplication = new NewsBoardApplication();
		MindRadarApplication mindRadarApplication = new MindRadarApplication();
		LiveVoteApplication liveVoteApplication = new LiveVoteApplication();
		WishingWellApplication wishingWellApplication = new WishingWellApplication();
		DataCubeApplication dataCubeApplication = new DataCubeApplication();

		// Moss is mapped only for an O365 login, so otherwise its profile entry is skipped below.
		if(LoginConfiguration.isO365Login(mContext)) {
			MossApplication mossApplication = new MossApplication();
			moduleMap.put(MossApplication.mossAppId, mossApplication);
		}

		// Kept in static fields.
		conchShellApplication = new ConchShellApplication();
		calendarCenterApplication = new CalendarCenterApplication();
		FootprintGraphApplication footprintGraphApplication = new FootprintGraphApplication();

		moduleMap.put(DirectoryApplication.directoryAppId, directoryApplication);
		moduleMap.put(TaskForceApplication.taskForceAppId, taskForceApplication);
		moduleMap.put(TalkTimeApplication.talkTimeAppId, talkTimeApplication);
		moduleMap.put(MomentApplication.momentAppId, momentApplication);
		moduleMap.put(NewsBoardApplication.newsBoardAppId, newsBoardApplication);
		moduleMap.put(MindRadarApplication.mindRadarAppId, mindRadarApplication);
		moduleMap.put(LiveVoteApplication.voteAppId, liveVoteApplication);
		moduleMap.put(FootprintGraphApplication.footprintGraphAppId, footprintGraphApplication);
		moduleMap.put(WishingWellApplication.WishingWellAppId, wishingWellApplication);
		moduleMap.put(DataCubeApplication.dataCubeAppId, dataCubeApplication);
		moduleMap.put(CalendarCenterApplication.canlendarAppId, calendarCenterApplication);

		//initializing WebModuleApplication
		for (AppProfile.ModuleApplicationData moduleData : data) {
			// Compares the first 30 characters of the id, ignoring case; an id string shorter than
			// 30 characters would throw StringIndexOutOfBoundsException. This loop must finish
			// before the next one so the web modules are already in moduleMap.
			if (WebModuleApplication.baseAppId.equalsIgnoreCase(moduleData.id.toString().substring(0, 30))) {
				WebModuleApplication webModuleApplication = new WebModuleApplication();
				webModuleApplication.registerAppId = moduleData.id;
				moduleMap.put(webModuleApplication.registerAppId, webModuleApplication);
			}
		}
		// List order follows the order of data; an id appearing twice would add the same instance
		// twice.
		for (AppProfile.ModuleApplicationData moduleData : data) {
			Guid appId = moduleData.id;

			ModuleApplication moduleApplication;

			// try to find it in moduleMap
			if (moduleMap.containsKey(appId)) {
				moduleApplication = moduleMap.get(appId);
			} else {
				// The conch shell receives the profile settings but is never added to the list.
				if (appId.equals(conchShellApplication.appId)) {// conch shell is not registered in moduleMap
					moduleApplication = conchShellApplication;
				} else {
					// Profile entries for unknown app ids are dropped.
					continue;
				}
			}
			
			// The Skype flag is taken only from the TalkTime entry.
			if(appId.equals(TalkTimeApplication.talkTimeAppId)){
				LoginConfiguration.setSkypeEnable(mContext, moduleData.skypeEnable);
			}
			

			// Both title and _name come from the same profile name.
			moduleApplication.title = moduleData._name;
			moduleApplication.isTrial = moduleData.isTrial;
			moduleApplication._name = moduleData._name;
			moduleApplication.remainDays = moduleData.remainDays;
			moduleApplication.attachementMaxSize = moduleData.attachementMaxSize;

			moduleApplication._url = moduleData._url;
			moduleApplication._color = moduleData._color;
			moduleApplication.iconUrl = moduleData.iconUrl;

			moduleApplication.showWebPageTitle = moduleData.showWebPageTitle;
			moduleApplication.allowShare = moduleData.allowShare;
			moduleApplication.allowOpenInSystemBrowser = moduleData.allowOpenInSystemBrowser;

			moduleApplication.allowBackward = moduleData.allowBackward;
			moduleApplication.allowForward = moduleData.allowForward;
			moduleApplication.allowRefresh = moduleData.allowRefresh;

			// Modules without an available web server stay configured but unlisted, so the lookups
			// below miss them.
			if (moduleApplication.isWebServerAvailable()) {
				if (!(moduleApplication instanceof ConchShellApplication)) {// we don't need to put ConchShellApplication in it
					moduleApplications.add(moduleApplication);
				}
			}
		}
	}

	public static ModuleApplication getModuleApplication(Guid appId) {
		// Returns null before initializeModules runs, the same result as an unknown id.
		if (moduleApplications == null) {
			return null;
		}

		for (ModuleApplication moduleApplication : moduleApplications) {
			if (moduleApplication.appId.equals(appId)) {
				return moduleApplication;
			}
		}

		return null;
	}

	/**
	 * Gives the position in moduleApplications of the first module with this id, or -1 when the
	 * list is unset or lacks it; for a list holding Directory then TalkTime, the TalkTime id gives
	 * 1.
	 */
	public static int moduleIndexForAppId(Guid appId){
		int index=-1;
		if(moduleApplications==null)
			return index;
		
		for(int i=0;i<moduleApplications.size();i++){
			ModuleApplication mo=moduleApplications.get(i);
			if(mo.appId.equals(appId)){
				index=i;
				break;
			}
		}
		return index;
	}

}
