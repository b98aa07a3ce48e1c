/*
 * Stub backend: stands in for the company's directory service, for what sign-in asks of it: the
 * corporation, the user behind an account, installing the app, signing in with a password, the
 * colleagues (the disabled users left out), the corporation's users with the disabled ones and
 * each one's last sign-in, the user's preferences and the end of a usage session.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SignInService extends Service {

    /** Client installation ids this server handed out. */
    private final Set<String> installations = new HashSet<>();
    /** Preferences per user id (lower case). */
    private final Map<String, JSONObject> preferences = new HashMap<>();
    /** The time of each user's last sign-in, per user id (lower case). */
    private final Map<String, String> signIns = new HashMap<>();

    public SignInService() {
        super("directory");
    }

    @Override
    protected void register() {
        route("GET", "Corporations/{corporationId}", this::corporation);
        route("GET", "Corporations/{corporationId}/AccountUser", this::accountUser);
        route("POST", "Corporations/{corporationId}/Apps/{appId}/Install", this::install);
        route("POST", "Corporations/{corporationId}/Accounts/{accountType}/SignIn", this::signIn);
        route("POST", "Corporations/{corporationId}/Accounts/{accountType}/ChangePassword", this::changePassword);
        route("GET", "Corporations/{corporationId}/Users", signedIn(this::users));
        route("GET", "Users/{userId}/Colleagues", signedIn(this::colleagues));
        route("GET", "Users/{userId}/Preferences", signedIn(this::preferences));
        route("POST", "Users/{userId}/Preferences", signedIn(this::addPreferences));
        route("POST", "Sessions/{sessionId}/End", this::endSession);
    }

    @Override
    protected void reset() {
        installations.clear();
        preferences.clear();
        signIns.clear();
    }

    /** The seeded user who owns the account of this type (1 e-mail, 10 mobile, 30 WeChat union id), or null. */
    static JSONObject accountUser(Backend backend, int accountType, String accountName) {
        String key = accountType == 1 ? "Email" : accountType == 10 ? "Mobile" : accountType == 30 ? "WeChatUnionId"
                : accountType == 365 || accountType == 366 ? "O365Account" : null;
        for (int i = 0; key != null && accountName != null && i < backend.users().size(); i++) {
            JSONObject user = backend.users().getJSONObject(i);
            if (accountName.equalsIgnoreCase(user.getString(key))) {
                return user;
            }
        }
        return null;
    }

    /** A user as others may see it: without the password and sign-in secrets. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject copy = user.clone();
        copy.remove("Password");
        copy.remove("WeChatUnionId");
        copy.remove("WeChatOpenId");
        return copy;
    }

    private JSONObject corporation() {
        return backend.data().getJSONObject("Corporation");
    }

    private boolean isCorporation(Request request) {
        return corporation().getString("Id").equalsIgnoreCase(request.param("corporationId"));
    }

    private Response corporation(Request request) {
        if (!isCorporation(request)) {
            return Response.status(404);
        }
        JSONObject corporation = corporation();
        JSONObject result = new JSONObject();
        result.put("Id", corporation.getString("Id"));
        result.put("Name", corporation.getString("Name"));
        result.put("ReadableId", corporation.getString("ReadableId"));
        result.put("Posters", corporation.getString("Posters"));
        return Response.json(result);
    }

    /** The user, or an empty object when no user of this corporation owns the account. */
    private Response accountUser(Request request) {
        String type = request.query("accountType");
        JSONObject user = null;
        if (isCorporation(request)) {
            if (type != null) {
                user = accountUser(backend, Integer.parseInt(type), request.query("accountName"));
            } else {
                for (int accountType : new int[]{1, 10, 30, 365}) {
                    user = user != null ? user : accountUser(backend, accountType, request.query("accountName"));
                }
            }
        }
        return Response.json(user == null ? new JSONObject() : publicUser(user));
    }

    private Response install(Request request) {
        if (!isCorporation(request)) {
            return Response.status(404);
        }
        String installation = UUID.randomUUID().toString();
        installations.add(installation);
        JSONObject result = new JSONObject();
        result.put("ClientInstallationId", installation);
        result.put("DeviceId", UUID.randomUUID().toString());
        return Response.json(result);
    }

    /**
     * Codes: -1 no such account, -3 the account is not of this corporation, -5 unknown client
     * installation, -2 wrong password, -4 the user has left the office, -403 the corporation's
     * service has expired. A WeChat account (30) signs in with its open id ({"OpenId": ...}), an O365
     * account (365/366) with the authorization code of the O365 sign-in ({"AuthCode": ...}).
     */
    private Response signIn(Request request) {
        JSONObject body = request.body();
        int accountType = Integer.parseInt(request.param("accountType"));
        JSONObject user = accountUser(backend, accountType, body.getString("AccountName"));
        if (user == null) {
            return Response.code(-1, "No such account");
        }
        if (!isCorporation(request)) {
            return Response.code(-3, "The account is not of this corporation");
        }
        if (!installations.contains(String.valueOf(body.getString("ClientInstallationId")).toLowerCase())) {
            return Response.code(-5, "Unknown client installation");
        }
        String password = String.valueOf(body.getString("Password"));
        boolean right;
        if (accountType == 30) {
            right = password.startsWith("{") && String.valueOf(user.getString("WeChatOpenId")).equals(JSONObject.parseObject(password).getString("OpenId"));
        } else if (accountType == 365 || accountType == 366) {
            right = password.startsWith("{") && body.getString("AccountName").equalsIgnoreCase(
                    O365.account(backend, accountType, JSONObject.parseObject(password).getString("AuthCode"), true));
        } else {
            right = password.equals(user.getString("Password"));
        }
        if (!right) {
            return Response.code(-2, "Wrong password");
        }
        if (user.getBooleanValue("LeftOffice")) {
            return Response.code(-4, "The user has left the office");
        }
        if (corporation().getBooleanValue("Expired")) {
            return Response.code(-403, "The corporation's service has expired");
        }
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("UserId", user.getString("Id"));
        result.put("AccessToken", backend.newToken(user.getString("Id")));
        signIns.put(key(user.getString("Id")), stamp());
        return Response.json(result);
    }

    /** The signed-in user's own account only; -2: the old password is wrong. */
    private Response changePassword(Request request) {
        JSONObject body = request.body();
        JSONObject user = accountUser(backend, Integer.parseInt(request.param("accountType")), body.getString("AccountName"));
        if (request.user == null || user != request.user) {
            return Response.status(401);
        }
        if (!String.valueOf(body.getString("OldPassword")).equals(user.getString("Password"))) {
            return Response.code(-2, "Wrong password");
        }
        user.put("Password", body.getString("NewPassword"));
        return Response.code(0, "");
    }

    /** The users who are not disabled. */
    private Response colleagues(Request request) {
        JSONArray users = new JSONArray();
        for (int i = 0; i < backend.users().size(); i++) {
            JSONObject user = backend.users().getJSONObject(i);
            if (!user.getBooleanValue("Disabled")) {
                users.add(publicUser(user));
            }
        }
        return Response.ok("Users", users);
    }

    /**
     * The corporation's users, the disabled ones too with includingDisabledUser=true, and in
     * "UserAdditions" one entry per user ("Id") with its "LastSession" (its "CreatedTime": the
     * user's last sign-in) where the user has signed in.
     */
    private Response users(Request request) {
        if (!isCorporation(request)) {
            return Response.status(404);
        }
        JSONArray users = new JSONArray();
        JSONArray additions = new JSONArray();
        for (int i = 0; i < backend.users().size(); i++) {
            JSONObject user = backend.users().getJSONObject(i);
            if (user.getBooleanValue("Disabled") && !"true".equals(request.query("includingDisabledUser"))) {
                continue;
            }
            users.add(publicUser(user));
            JSONObject addition = new JSONObject();
            addition.put("Id", user.getString("Id"));
            String lastSignIn = signIns.get(key(user.getString("Id")));
            if (lastSignIn != null) {
                JSONObject session = new JSONObject();
                session.put("CreatedTime", lastSignIn);
                addition.put("LastSession", session);
            }
            additions.add(addition);
        }
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("Users", users);
        result.put("UserAdditions", additions);
        return Response.json(result);
    }

    private JSONObject preferencesOf(String userId) {
        return preferences.computeIfAbsent(userId.toLowerCase(), id -> new JSONObject());
    }

    private Response preferences(Request request) {
        return Response.ok("Preferences", preferencesOf(request.param("userId")));
    }

    private Response addPreferences(Request request) {
        JSONObject added = request.body().getJSONObject("Preferences");
        if (added != null) {
            preferencesOf(request.param("userId")).putAll(added);
        }
        return Response.code(0, "");
    }

    /** Ends a usage session; the ended ids are listed in the data's "EndedSessions". */
    private Response endSession(Request request) {
        JSONArray ended = backend.data().getJSONArray("EndedSessions");
        if (ended == null) {
            ended = new JSONArray();
            backend.data().put("EndedSessions", ended);
        }
        ended.add(request.param("sessionId"));
        return Response.code(0, "");
    }
}
