package mimeno.newsboard.models;

import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** A news category with the count of news the user has not read in it. */
public class NewsCategory {
    public Guid id;
    public String name;
    public int unreadCount;

    public static NewsCategory deserialize(JSONObject json) {
        NewsCategory category = new NewsCategory();
        category.id = JsonUtility.optGuid(json, "Id");
        category.name = json.optString("Name");
        category.unreadCount = json.optInt("UnreadCount");
        return category;
    }
}
