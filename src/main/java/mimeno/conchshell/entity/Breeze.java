/*
 * Holds one breeze read from the service's JSON by deserialize, which copies each field into a
 * private field; the getters expose them and there are no setters.
 */
package mimeno.conchshell.entity;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONObject;

import java.util.Date;

/** A breeze (notice): its creator, title, text, time and whether the current user has read it. */
public class Breeze {
    private Guid id;
    private Guid userId;
    private String title;
    private String description;
    private Date createdTime;
    private boolean hasRead;

    public static Breeze deserialize(JSONObject json) {
        Breeze breeze = new Breeze();
        breeze.id = JsonUtility.optGuid(json, "Id");
        breeze.userId = JsonUtility.optGuid(json, "UserId");
        breeze.title = json.optString("Title");
        breeze.description = json.optString("Description");
        // Passing null as the default makes a missing CreatedTime reach covertStringToDate as null
        // rather than as "".
        breeze.createdTime = DateTimeUtility.covertStringToDate(json.optString("CreatedTime", null));
        // optBoolean gives false when HasRead is missing, so an absent flag counts as unread.
        breeze.hasRead = json.optBoolean("HasRead");
        return breeze;
    }

    public Guid getId() {
        return id;
    }

    public Guid getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** UTC. */
    public Date getCreatedTime() {
        return createdTime;
    }

    public boolean isHasRead() {
        return hasRead;
    }
}
