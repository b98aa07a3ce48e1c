package collaboration.infrastructure.directory.ExternalUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import collaboration.infrastructure.directory.models.DirectoryUser;

/**
 * A contact from outside the corporation that a user keeps, as the directory service describes it;
 * externalCorporation is the JSON text of the contact's corporation ({"Name": ...}).
 */
public class DirectoryExternalUser extends DirectoryUser {
    private static final long serialVersionUID = 1L;

    public String externalCorporation;

    public static DirectoryExternalUser deserialize(JSONObject json) {
        DirectoryExternalUser user = read(new DirectoryExternalUser(), json);
        user.externalCorporation = json.optString("ExternalCorporation");
        return user;
    }

    public static ArrayList<DirectoryExternalUser> deserializes(JSONArray array) {
        ArrayList<DirectoryExternalUser> users = new ArrayList<DirectoryExternalUser>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                users.add(deserialize(array.optJSONObject(i)));
            }
        }
        return users;
    }
}
