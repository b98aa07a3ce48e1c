/*
 * Holds one news item parsed from the service's JSON. deserialize reads one object, and
 * deserializes maps it over an array element by element. Being Serializable lets an item travel as
 * an Intent extra, as the banner and detail screens pass it. Missing numeric fields read as 0 and
 * missing strings as empty.
 */
package mimeno.newsboard.models;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/** One news item of a category; the content comes only with the single item. */
public class News implements Serializable {
    private static final long serialVersionUID = 1L;

    public Guid id;
    public String title;
    public String summary;
    public String content;
    /** UTC. */
    public Date createdTime;
    public int pageViews;
    public int commentCount;

    public static News deserialize(JSONObject json) {
        News news = new News();
        news.id = JsonUtility.optGuid(json, "Id");
        news.title = json.optString("Title");
        news.summary = json.optString("Summary");
        news.content = json.optString("Content");
        // The null fallback hands the converter null, not an empty string, when CreatedTime is
        // absent.
        news.createdTime = DateTimeUtility.covertStringToDate(json.optString("CreatedTime", null));
        news.pageViews = json.optInt("PageViews");
        news.commentCount = json.optInt("CommentCount");
        return news;
    }

    public static ArrayList<News> deserializes(JSONArray array) {
        ArrayList<News> newses = new ArrayList<News>();
        // A null array gives an empty list, never null, so callers can add or show it directly.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                newses.add(deserialize(array.optJSONObject(i)));
            }
        }
        return newses;
    }
}
