package mimeno.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the app profile of this installation in a corporation: the modules the corporation has,
 * each with its trial state and whether the user may create in it, and the app's notices.
 */
public class AppProfile extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    public AppProfile(Guid clientInstallationId, Guid corporationId) {
        String pattern = "ClientInstallations/{0}/Corporations/{1}/AppProfile";
        setRelativeUrl(UrlUtility.format(pattern, clientInstallationId, corporationId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        result.versionName = json.optString("VersionName");
        result.showReminder = json.optBoolean("ShowReminder");
        result.showFeatureRenewal = json.optBoolean("ShowFeatureRenewal");
        result.clickAction = json.optString("ClickAction");
        result.content = json.optString("Content");
        result.webUrl = json.optString("WebUrl");
        result.hasAdministrators = json.optBoolean("HasAdministrators");
        result.isAdmin = json.optBoolean("IsAdmin");
        result.applications = new ArrayList<ModuleApplicationData>();
        JSONArray modules = json.optJSONArray("AppModules");
        if (modules != null) {
            for (int i = 0; i < modules.length(); i++) {
                result.applications.add(deserializeModuleApplicationData(modules.optJSONObject(i)));
            }
        }
        return result;
    }

    public ModuleApplicationData deserializeModuleApplicationData(JSONObject json) {
        ModuleApplicationData data = new ModuleApplicationData();
        data.id = JsonUtility.optGuid(json, "Id");
        data._name = json.optString("Name");
        data.isTrial = json.optBoolean("IsTrial");
        data.remainDays = json.optInt("RemainDays");
        data.attachementMaxSize = json.optLong("AttachementMaxSize");
        data._url = json.optString("Url");
        data._color = json.optString("Color");
        data.iconUrl = json.optString("IconUrl");
        data.showWebPageTitle = json.optBoolean("ShowWebPageTitle");
        data.allowShare = json.optBoolean("AllowShare");
        data.allowOpenInSystemBrowser = json.optBoolean("AllowOpenInSystemBrowser");
        data.allowBackward = json.optBoolean("AllowBackward");
        data.allowForward = json.optBoolean("AllowForward");
        data.allowRefresh = json.optBoolean("AllowRefresh");
        data.skypeEnable = json.optBoolean("SkypeEnable");
        data.allowCreating = json.optBoolean("AllowCreating");
        return data;
    }

    public class Result extends HttpInvokeItemStandardOutput {
        public String versionName;
        public boolean showReminder;
        public boolean showFeatureRenewal;
        public String clickAction;
        public String content;
        public String webUrl;
        public boolean hasAdministrators;
        public boolean isAdmin;
        public ArrayList<ModuleApplicationData> applications;
    }

    public class ModuleApplicationData {
        public Guid id;
        public String _name;
        public boolean isTrial;
        public int remainDays;
        public long attachementMaxSize;
        public String _url;
        public String _color;
        public String iconUrl;
        public boolean showWebPageTitle;
        public boolean allowShare;
        public boolean allowOpenInSystemBrowser;
        public boolean allowBackward;
        public boolean allowForward;
        public boolean allowRefresh;
        public boolean skypeEnable;
        public boolean allowCreating;
    }
}
