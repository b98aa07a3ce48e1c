/*
 * Stub backend: stands in for the company's directory service, for the directory screens: searching
 * colleagues, a user's external contacts (list, detail, removal), looking up an account for a scanned
 * card, and updating a user's own details.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DirectoryService extends Service {

    /** The fields of a user that UpdateUserDetail may change. */
    private static final String[] UPDATABLE = {"Name", "EnglishName", "PortraitId", "Title", "Email", "Mobile",
            "EmotionSignature", "EmotionImagesJson", "OfficeTel", "HomeTel"};

    public DirectoryService() {
        super("directory");
    }

    @Override
    protected void register() {
        route("GET", "Users/{userId}/Search", signedIn(this::search));
        route("GET", "Users/{userId}/ExternalUsers", signedIn(this::externalUsers));
        route("GET", "Users/{userId}/ExternalUsers/{externalUserId}", signedIn(this::externalUser));
        route("DELETE", "Users/{userId}/ExternalUsers/{externalUserId}", signedIn(this::deleteExternalUser));
        route("GET", "Users/{userId}/ExternalAccounts", signedIn(this::account));
        route("POST", "Users/{userId}/Update", this::update);
        route("GET", "Users/{userId}", signedIn(this::user));
    }

    /** One colleague's details (GetUserDetail), for a signed-in user. */
    private Response user(Request request) {
        JSONObject user = backend.user(request.param("userId"));
        if (user == null) {
            return Response.status(404);
        }
        return Response.ok("User", SignInService.publicUser(user));
    }

    private JSONArray allExternalUsers() {
        JSONArray users = backend.data().getJSONArray("ExternalUsers");
        return users == null ? new JSONArray() : users;
    }

    /** The external contacts the user keeps. */
    private JSONArray externalUsersOf(String userId) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < allExternalUsers().size(); i++) {
            JSONObject user = allExternalUsers().getJSONObject(i);
            for (Object owner : user.getJSONArray("OwnerIds")) {
                if (userId.equalsIgnoreCase(String.valueOf(owner))) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    private static boolean contains(String value, String keyword) {
        return value != null && value.toUpperCase().contains(keyword.toUpperCase());
    }

    /** Colleagues (not disabled) whose name, English name, e-mail or mobile number contains the keyword. */
    private Response search(Request request) {
        String keyword = String.valueOf(request.query("keyword")).trim();
        JSONArray users = new JSONArray();
        for (int i = 0; i < backend.users().size() && !keyword.isEmpty(); i++) {
            JSONObject user = backend.users().getJSONObject(i);
            if (!user.getBooleanValue("Disabled") && (contains(user.getString("Name"), keyword) || contains(user.getString("EnglishName"), keyword)
                    || contains(user.getString("Email"), keyword) || contains(user.getString("Mobile"), keyword))) {
                users.add(SignInService.publicUser(user));
            }
        }
        return Response.ok("Users", users);
    }

    private static JSONObject contact(JSONObject user) {
        JSONObject copy = user.clone();
        copy.remove("OwnerIds");
        return copy;
    }

    private Response externalUsers(Request request) {
        JSONArray users = new JSONArray();
        for (Object user : externalUsersOf(request.param("userId"))) {
            users.add(contact((JSONObject) user));
        }
        return Response.ok("ExternalUsers", users);
    }

    /** One contact of the user; with anyOwner=true, any external user. Code -1 when there is none. */
    private Response externalUser(Request request) {
        JSONArray users = "true".equals(request.query("anyOwner")) ? allExternalUsers() : externalUsersOf(request.param("userId"));
        JSONObject user = find(users, request.param("externalUserId"));
        if (user == null) {
            return Response.code(-1, "No such external user");
        }
        return Response.ok("ExternalUser", contact(user));
    }

    /** The user no longer keeps the contact. Code -1 when the user did not keep it. */
    private Response deleteExternalUser(Request request) {
        JSONObject user = find(externalUsersOf(request.param("userId")), request.param("externalUserId"));
        if (user == null) {
            return Response.code(-1, "No such external user");
        }
        user.getJSONArray("OwnerIds").removeIf(owner -> request.param("userId").equalsIgnoreCase(String.valueOf(owner)));
        return Response.code(0, "");
    }

    /**
     * The user behind an account (1 e-mail, 10 mobile): a colleague, or an external contact the user
     * keeps ("IsExternal": true). Code 1 when no one has it.
     */
    private Response account(Request request) {
        String key = "10".equals(request.query("accountType")) ? "Mobile" : "Email";
        String name = String.valueOf(request.query("accountName"));
        JSONObject result = new JSONObject();
        for (int i = 0; i < backend.users().size(); i++) {
            if (name.equalsIgnoreCase(backend.users().getJSONObject(i).getString(key))) {
                result.put("User", SignInService.publicUser(backend.users().getJSONObject(i)));
                result.put("IsExternal", false);
            }
        }
        for (Object user : externalUsersOf(request.param("userId"))) {
            if (name.equalsIgnoreCase(((JSONObject) user).getString(key))) {
                result.put("User", contact((JSONObject) user));
                result.put("IsExternal", true);
            }
        }
        if (!result.containsKey("User")) {
            return Response.code(1, "No user has this account");
        }
        result.put("Code", 0);
        return Response.json(result);
    }

    /** The signed-in user changes their own details; the fields the body carries are replaced. */
    private Response update(Request request) {
        if (request.user == null || !request.user.getString("Id").equalsIgnoreCase(request.param("userId"))) {
            return Response.status(403);
        }
        JSONObject body = request.body();
        for (String field : UPDATABLE) {
            if (body.containsKey(field)) {
                request.user.put(field, body.get(field));
            }
        }
        return Response.code(0, "");
    }
}
