package collaboration.infrastructure.directory.models;

import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** A colleague as the directory service describes them. */
public class DirectoryUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public Guid id;
    public Guid portraitId;
    public String name;
    public String englishName;
    public String email;
    public String mobile;
    public String officeTel;
    public String homeTel;
    public String title;
    public String emotionSignature;
    public String emotionImagesJson;
    public boolean disabled;

    public static DirectoryUser deserialize(JSONObject json) {
        DirectoryUser user = new DirectoryUser();
        user.id = JsonUtility.optGuid(json, "Id");
        user.portraitId = JsonUtility.optGuid(json, "PortraitId");
        user.name = json.optString("Name");
        user.englishName = json.optString("EnglishName");
        user.email = json.optString("Email");
        user.mobile = json.optString("Mobile");
        user.officeTel = json.optString("OfficeTel");
        user.homeTel = json.optString("HomeTel");
        user.title = json.optString("Title");
        user.emotionSignature = json.optString("EmotionSignature");
        user.emotionImagesJson = json.optString("EmotionImagesJson");
        user.disabled = json.optBoolean("Disabled");
        return user;
    }

    public static ArrayList<DirectoryUser> deserializes(JSONArray array) {
        ArrayList<DirectoryUser> users = new ArrayList<DirectoryUser>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                users.add(deserialize(array.optJSONObject(i)));
            }
        }
        return users;
    }
}
