/*
 * Registers this device for an app of a corporation by POSTing device details, then reads back a
 * device id and a client installation id. The constructor builds the URL and JSON body,
 * deserializeResult parses the reply, and getOutput returns it as Result. Login's constructors
 * take a client installation id Guid and send it under the same ClientInstallationId key.
 */
package collaboration.infrastructure.invokeitems;

import android.app.Application;
import android.common.DeviceUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.content.Context;

import org.json.JSONObject;

public class Install extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    private Context _context;

    public Install(Application app, Guid corporationId, Guid appId, Guid appClientId, int resVendorId) {
        _context = app.getApplicationContext();
        String patten = "Corporations/{0}/Apps/{1}/Install";
        String url = UrlUtility.format(patten, corporationId, appId);
        setRelativeUrl(url);
        setMethod("POST");
        JsonWriter json = new JsonWriter();
        json.beginObject();
        // Platform is always sent as the fixed number 9.
        json.name("Platform").value(9L);
        json.name("DeviceNativeId").value(DeviceUtility.getDeviceId(app));
        json.name("HardwareInfo").value(DeviceUtility.getDeviceInfo());
        json.name("OsInfo").value(DeviceUtility.getDeviceOsInfo());
        json.name("AppClientId").value(appClientId);
        // The channel id is loaded using resVendorId and written as a string.
        String ChannelId = DeviceUtility.loadChannelId(app.getApplicationContext(), resVendorId);
        json.name("ChannelId").value(ChannelId);
        json.name("ClientVersion").value(DeviceUtility.getVersionName(app));
        json.endObject();
        setRequestBody(json.close());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        Result result = new Result();
        // A body that is not a JSON object makes this constructor throw, and the exception leaves
        // deserializeResult.
        JSONObject json = new JSONObject(responseBody);
        result.deviceId = JsonUtility.optGuid(json, "DeviceId");
        result.clientInstallationId = JsonUtility.optGuid(json, "ClientInstallationId");
        return result;
    }

    public static class Result {
        public Guid deviceId;
        public Guid clientInstallationId;
    }
}
