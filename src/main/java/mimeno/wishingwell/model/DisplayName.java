/*
 * Holds a JSON object keyed by language code and returns the entry for the app's current language,
 * or an empty string when there is no JSON or no matching entry.
 */
package mimeno.wishingwell.model;

import android.common.json.JsonUtility;
import android.content.Context;
import android.text.TextUtils;

import collaboration.infrastructure.ui.util.AppProfileUtils;

import org.json.JSONObject;

public class DisplayName {
	private JSONObject jsonObject ;


	public String getName(Context context) {
		if (jsonObject==null) {
			return "" ;
		}
		String languageCode = AppProfileUtils.getLanguageId(context);
		String name = jsonObject.optString(languageCode) ;
		if (name==null) {
			name = "" ;
		}
		return name;
	}

	public DisplayName(String dispalyName){
		if (TextUtils.isEmpty(dispalyName)) {
			jsonObject = new JSONObject() ;
		}else{
			jsonObject = JsonUtility.parseJsonObject(dispalyName) ;
		}
	}

	/**
	 * Leaves the JSON null, so getName returns an empty string.
	 */
	public DisplayName(){
	}
	
	
}
