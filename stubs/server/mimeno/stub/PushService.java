/*
 * Stub backend: stands in for the company's MimeNo service, for what the push client (CoreService)
 * asks of it before it connects: whether this sign-in is still the user's current one.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PushService extends Service {

    /** The tag of the frame that tells a client its user has signed in on another installation. */
    static final String KICK_OUT_TAG = "F93EDBBE-4592-4C22-9759-8EAE1F78D81B";

    /** Access token of a sign-in to the device name its client gave. */
    private final Map<String, String> deviceNames = new HashMap<>();

    public PushService() {
        super("mimeno");
    }

    @Override
    protected void register() {
        route("POST", "Users/{userId}/CheckSignInValidation", pathUser(this::checkSignInValidation));
    }

    @Override
    protected void reset() {
        deviceNames.clear();
    }

    /**
     * Body: AutoSignIn, DeviceDisplayName. Code 0 while the request comes from the user's latest
     * sign-in; the first check of a sign-in pushes the kick-out frame to the user's open connections
     * (the earlier sign-ins). Code 1, with the latest sign-in's DeviceDisplayName, from an earlier one.
     */
    private Response checkSignInValidation(Request request) {
        String userId = request.param("userId");
        String latest = backend.latestToken(userId);
        JSONObject result = new JSONObject();
        if (request.token.equals(latest)) {
            String deviceName = request.body().getString("DeviceDisplayName");
            if (deviceNames.put(request.token, deviceName) == null) {
                JSONObject kickOut = new JSONObject();
                kickOut.put("DeviceDisplayName", deviceName);
                backend.push(userId, KICK_OUT_TAG + ":SignInOnOtherClientInstallation:" + kickOut.toJSONString());
            }
            result.put("Code", 0);
        } else {
            result.put("Code", 1);
            result.put("DeviceDisplayName", deviceNames.getOrDefault(latest, ""));
        }
        return Response.json(result);
    }
}
