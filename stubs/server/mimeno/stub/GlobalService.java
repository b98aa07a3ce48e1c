/*
 * Stub backend: stands in for the company's global service (http://directory.example/ in MainApplication),
 * which finds an account's corporation and the service roots it uses.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONObject;

public class GlobalService extends Service {

    /** Each Default*Service key of the lookup answer and the stub service behind it. */
    private static final String[][] SERVICES = {
            {"DefaultDirectoryService", "directory"},
            {"DefaultTaskForceService", "taskforce"},
            {"DefaultTalkTimeService", "talktime"},
            {"DefaultNewsBoardService", "newsboard"},
            {"DefaultMomentGardenService", "momentgarden"},
            {"DefaultDataCubeService", "datacube"},
            {"DefaultImageHubService", "imagehub"},
            {"DefaultAudioHubService", "audiohub"},
            {"DefaultNotificationHubService", "notificationhub"},
            {"DefaultAndroidApnService", "androidapn"},
            {"DefaultMimeNoService", "mimeno"},
            {"DefaultMindRadarService", "mindradar"},
            {"DefaultLiveVoteService", "livevote"},
            {"DefaultConchShellService", "conchshell"},
            {"DefaultCalendarGridService", "calendargrid"},
            {"DefaultFootprintGraphService", "footprintgraph"},
            {"DefaultWishingWellService", "wishingwell"},
            {"DefaultOnlineService", "online"},
    };

    public GlobalService() {
        super("global");
    }

    @Override
    protected void register() {
        route("GET", "CorporationServices/Lookup", this::lookup);
        route("POST", "CorporationServices/Lookup", this::lookup);
    }

    /**
     * GET: accountName and accountType in the query (1 e-mail, 10 mobile). POST: AccountType (and for 30,
     * WeChat, OpenId and AppId) in the body. O365 (365/366) sends the authorization code of the stand-in
     * O365 sign-in, which names the account (see O365); -1 while the account's tenant has no corporation.
     */
    private Response lookup(Request request) {
        String accountName = request.query("accountName");
        int accountType = request.method.equals("GET")
                ? Integer.parseInt(request.query("accountType"))
                : request.body().getIntValue("AccountType");
        if (accountType == 365 || accountType == 366) {
            accountName = O365.account(backend, accountType, request.body().getString("O365AuthCode"), true);
            if (accountName == null) {
                return Response.code(-1, "No corporation for this account");
            }
        }
        if (SignInService.accountUser(backend, accountType, accountName) == null) {
            return Response.code(1, "Account not found");
        }
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("CorporationId", backend.data().getJSONObject("Corporation").getString("Id"));
        for (String[] service : SERVICES) {
            result.put(service[0], backend.url(service[1]));
        }
        result.put("DefaultAggregatedNotificationService", backend.pushUrl());
        result.put("AccountName", accountName);
        return Response.json(result);
    }
}
