/*
 * Looks up which corporation an account belongs to and the service addresses that corporation
 * uses. Each of three constructors sends the account a different way: a GET with name and type in
 * the query, a POST with an OpenId and AppId, or a POST with an O365 authorization code. All share
 * deserializeResult, which copies the corporation id, the account name and a fixed set of service
 * strings into a Result that getOutput returns. The other requests here take a corporationId Guid
 * for their URLs.
 */
package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class LookupCorporationServices extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    /**
     * The overloads differ by parameters: (int, String) is this GET, four arguments select the
     * OpenId POST, and a trailing boolean selects the O365 POST.
     */
    public LookupCorporationServices(int accountType, String accountName) {
        String pattern = "CorporationServices/Lookup?accountName={0}&accountType={1}";
        // Arguments follow placeholder order, so accountName goes to {0} and accountType to {1}.
        String url = UrlUtility.format(pattern, accountName, accountType);

        setRelativeUrl(url);
        setMethod("GET");
        String requestBody = "";
        setRequestBody(requestBody);
    }

    public LookupCorporationServices(int accountType, String accountName, String openId, String appId) {
        String pattern = "CorporationServices/Lookup?accountName={0}";
        // Only accountName travels in the query; accountType goes in the body.
        String url = UrlUtility.format(pattern, accountName);

        setRelativeUrl(url);
        setMethod("POST");

        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("AccountType").value(accountType);
        json.name("OpenId").value(openId);
        json.name("AppId").value(appId);
        json.endObject();

        setRequestBody(json.close());
    }

    public LookupCorporationServices(int accountType, String auth_code, boolean isO365Global) {

        // The body carries the account type and the authorization code; no account name is sent.
        String url = "CorporationServices/Lookup";

        setRelativeUrl(url);
        setMethod("POST");

        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("AccountType").value(accountType);
        json.name("O365AuthCode").value(auth_code);
        // The flag picks one of two fixed ClientId literals, as in Login's O365 constructor.
        if (isO365Global) {
            json.name("ClientId").value("O365_GLOBAL_CLIENT_ID");
        } else {
            json.name("ClientId").value("O365_LOCAL_CLIENT_ID");
        }
        json.endObject();

        setRequestBody(json.close());
    }


    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = new JSONObject(responseBody);
        Result result = new Result();
        result.code = json.optInt("Code");
        //回调的services参数作为服务集合，抽取出corporationId,services
        result.CorporationId = JsonUtility.optGuid(json, "CorporationId");
        // Each service field uses optString, so a missing key gives an empty string rather than an
        // exception.
        result.DefaultDirectoryService = json.optString("DefaultDirectoryService");
        result.DefaultTaskForceService = json.optString("DefaultTaskForceService");
        result.DefaultTalkTimeService = json.optString("DefaultTalkTimeService");
        result.DefaultNewsBoardService = json.optString("DefaultNewsBoardService");
        result.DefaultMomentGardenService = json.optString("DefaultMomentGardenService");
        result.DefaultDataCubeService = json.optString("DefaultDataCubeService");
        // Two fields are read from keys with different names: DefaultImageService comes from
        // DefaultImageHubService, and DefaultAudioService comes from DefaultAudioHubService.
        result.DefaultImageService = json.optString("DefaultImageHubService");
        result.DefaultAudioService = json.optString("DefaultAudioHubService");

        result.DefaultNotificationHubService = json.optString("DefaultNotificationHubService");
        result.DefaultAndroidApnService = json.optString("DefaultAndroidApnService");
        result.DefaultAggregatedNotificationService = json.optString("DefaultAggregatedNotificationService");

        result.DefaultMimeNoService = json.optString("DefaultMimeNoService");
        result.DefaultMindRadarService = json.optString("DefaultMindRadarService");
        result.DefaultLiveVoteService = json.optString("DefaultLiveVoteService");
        result.DefaultConchShellService = json.optString("DefaultConchShellService");
        result.DefaultCalendarGridService = json.optString("DefaultCalendarGridService");
        result.DefaultFootprintGraphService = json.optString("DefaultFootprintGraphService");
        result.DefaultWishingWellService = json.optString("DefaultWishingWellService");
        result.DefaultOnlineService = json.optString("DefaultOnlineService");
        result.AccountName = json.optString("AccountName");
        return result;
    }

    /**
     * A static nested class with its own code field; it does not extend
     * HttpInvokeItemStandardOutput as the Login and GetDisableUsersItem results do.
     */
    public static class Result {
        public Guid CorporationId;
        public int code;
        public String DefaultDirectoryService;
        public String DefaultTaskForceService;
        public String DefaultTalkTimeService;
        public String DefaultNewsBoardService;
        public String DefaultMomentGardenService;
        public String DefaultDataCubeService;
        public String DefaultImageService;
        public String DefaultAudioService;
        public String DefaultNotificationHubService;
        public String DefaultAndroidApnService;
        public String DefaultAggregatedNotificationService;
        public String DefaultMimeNoService;
        public String DefaultMindRadarService;
        public String DefaultLiveVoteService;
        public String DefaultConchShellService;
        public String DefaultCalendarGridService;
        public String DefaultFootprintGraphService;
        public String DefaultWishingWellService;
        public String DefaultOnlineService;
        public String AccountName;
    }
}
