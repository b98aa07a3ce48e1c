/*
 * Reads the stored app profile JSON from login configuration to answer two questions: whether a
 * module may create items, and which language id applies. allowCreatingMoudle turns the
 * "AppModules" array into ModuleApplicationData entries through deserializeModuleApplicationDatas
 * and searches them for a matching id, while getLanguageId reads the "Features" object. Both fall
 * back to a default when the profile string is empty or the field is absent.
 */
package collaboration.infrastructure.ui.util;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.content.Context;
import android.text.TextUtils;

import mimeno.common.invokeitems.AppProfile;

import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppProfileUtils {
	
	/**
	 * Value that getLanguageId returns when the profile is empty or has no "LanguageId" under
	 * "Features".
	 */
	public static final String DEFAULT_LANGUAGE_CODE = "2052";

	/**
	 * Defaults to true: an empty profile string, or no module whose id equals moudleId, permits
	 * creation. Otherwise the allowCreating flag of the first matching entry decides.
	 */
	public static boolean allowCreatingMoudle(Context context, Guid moudleId) {
		boolean allowCreatingMoudle = true;
		String appProfileString = LoginConfiguration.getAppProfileString(context);
		if(!TextUtils.isEmpty(appProfileString)) {
			ArrayList<AppProfile.ModuleApplicationData> appProfileResources = deserializeModuleApplicationDatas(context, appProfileString);
			for (AppProfile.ModuleApplicationData res : appProfileResources) {
				if(moudleId.equals(res.id)) {
					return res.allowCreating;
				}
			}
		}
		return allowCreatingMoudle;
	}

	/**
	 * Builds one entry per element of "AppModules", in array order, and a missing array yields an
	 * empty list. Each element is read through a fresh AppProfile built from the client
	 * installation id and corporation id held in DirectoryConfiguration.
	 */
	public static ArrayList<AppProfile.ModuleApplicationData> deserializeModuleApplicationDatas(Context context, String appProfileResultString) {
		
		ArrayList<AppProfile.ModuleApplicationData> appProfileResources = new ArrayList<AppProfile.ModuleApplicationData>();
		JSONObject resultString = JsonUtility.parseJsonObject(appProfileResultString);
		JSONArray appProfileResourceArray = resultString.optJSONArray("AppModules");
		for (int i = 0; appProfileResourceArray != null && i < appProfileResourceArray.length(); i++) {
			JSONObject appProfileResource = appProfileResourceArray.optJSONObject(i);
			AppProfile profile = new AppProfile(DirectoryConfiguration.getClientInstallationId(context), DirectoryConfiguration.getCorporationId(context));
			AppProfile.ModuleApplicationData moduleApplicationData = profile.deserializeModuleApplicationData(appProfileResource);
			appProfileResources.add(moduleApplicationData);
		}
		
		return appProfileResources;
	}
	
	public static String getLanguageId(Context context) {
		String languageId = DEFAULT_LANGUAGE_CODE;
		String appProfileString = LoginConfiguration.getAppProfileString(context);
		
		if(TextUtils.isEmpty(appProfileString)) {
			return languageId;
		}

		JSONObject featuresObject = JsonUtility.parseJsonObject(appProfileString).optJSONObject("Features");
		// Uses has() rather than the optString default, so an absent key keeps the default code.
		if(featuresObject != null && featuresObject.has("LanguageId")) {
			languageId = featuresObject.optString("LanguageId");
		}
		
		return languageId;
	}
}
