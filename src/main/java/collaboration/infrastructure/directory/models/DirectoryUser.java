package collaboration.infrastructure.directory.models;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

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
    public String department;
    public String emotionSignature;
    public String emotionImagesJson;
    public boolean disabled;

    public static DirectoryUser deserialize(JSONObject json) {
        return read(new DirectoryUser(), json);
    }

    /** Fills the user's fields from the JSON object and returns the user. */
    protected static <T extends DirectoryUser> T read(T user, JSONObject json) {
        user.id = JsonUtility.optGuid(json, "Id");
        user.portraitId = JsonUtility.optGuid(json, "PortraitId");
        user.name = json.optString("Name");
        user.englishName = json.optString("EnglishName");
        user.email = json.optString("Email");
        user.mobile = json.optString("Mobile");
        user.officeTel = json.optString("OfficeTel");
        user.homeTel = json.optString("HomeTel");
        user.title = json.optString("Title");
        user.department = json.optString("Department");
        user.emotionSignature = json.optString("EmotionSignature");
        user.emotionImagesJson = json.optString("EmotionImagesJson");
        user.disabled = json.optBoolean("Disabled");
        return user;
    }

    /** Which fields serialize writes. */
    public static class Format {
        public boolean id;
        public boolean name;
        public boolean englishName;
        public boolean portraitId;
        public boolean gender;
        public boolean title;
        public boolean position;
        public boolean email;
        public boolean mobile;
        public boolean emotionSignature;
        public boolean emotionImagesJson;
        public boolean officeTel;
        public boolean homeTel;
        public boolean officeAddress;
        public boolean citizenIdNumber;
    }

    /** Writes the user as one JSON object with the fields the format selects (those a user has). */
    public static void serialize(JsonWriter writer, DirectoryUser user, Format format) {
        writer.beginObject();
        if (format.id) writer.name("Id").value(user.id);
        if (format.name) writer.name("Name").value(user.name);
        if (format.englishName) writer.name("EnglishName").value(user.englishName);
        if (format.portraitId) writer.name("PortraitId").value(user.portraitId);
        if (format.title) writer.name("Title").value(user.title);
        if (format.email) writer.name("Email").value(user.email);
        if (format.mobile) writer.name("Mobile").value(user.mobile);
        if (format.emotionSignature) writer.name("EmotionSignature").value(user.emotionSignature);
        if (format.emotionImagesJson) writer.name("EmotionImagesJson").value(user.emotionImagesJson);
        if (format.officeTel) writer.name("OfficeTel").value(user.officeTel);
        if (format.homeTel) writer.name("HomeTel").value(user.homeTel);
        writer.endObject();
    }

    /**
     * The index text of a name: the upper-case first letter of each of its words ("Alice Chen" gives
     * "AC"); the index list groups and sorts users by its first letter.
     */
    public static String getIndexString(String name) {
        StringBuilder index = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (word.length() > 0) {
                    index.append(Character.toUpperCase(word.charAt(0)));
                }
            }
        }
        return index.toString();
    }

    /** The users of a JSON array (named apart from DirectoryExternalUser.deserializes, which returns its own list type). */
    public static ArrayList<DirectoryUser> deserializeList(JSONArray array) {
        ArrayList<DirectoryUser> users = new ArrayList<DirectoryUser>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                users.add(deserialize(array.optJSONObject(i)));
            }
        }
        return users;
    }
}
