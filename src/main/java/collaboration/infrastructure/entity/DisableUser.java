package collaboration.infrastructure.entity;

import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** A user of the corporation listed with the disabled ones: who, and whether disabled. */
public class DisableUser {
    public Guid id;
    public String name;
    public boolean disabled;

    public static DisableUser deserialize(JSONObject json) {
        DisableUser user = new DisableUser();
        user.id = JsonUtility.optGuid(json, "Id");
        user.name = json.optString("Name");
        user.disabled = json.optBoolean("Disabled");
        return user;
    }
}
