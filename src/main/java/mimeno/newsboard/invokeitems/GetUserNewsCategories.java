/*
 * Fetches a user's news categories with a GET. The body is parsed into a NewsCategories holding
 * the standard code and description plus one NewsCategory per array element. NewsCategories is an
 * inner, non-static class, so each result instance belongs to the item that parsed it.
 */
package mimeno.newsboard.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.newsboard.models.NewsCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The news categories the user sees, each with its unread count. */
public class GetUserNewsCategories extends HttpInvokeItem {
    public NewsCategories getOutput() {
        return (NewsCategories) getResultObject();
    }

    public GetUserNewsCategories(Guid userId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/NewsCategories", userId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        NewsCategories result = new NewsCategories();
        // A missing Code reads as 0 and a missing Description as an empty string, by the org.json
        // opt defaults.
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        JSONArray array = json.optJSONArray("NewsCategories");
        // A missing or non-array NewsCategories field leaves the list empty instead of failing the
        // parse.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.newCategories.add(NewsCategory.deserialize(array.optJSONObject(i)));
            }
        }
        return result;
    }

    public class NewsCategories extends HttpInvokeItemStandardOutput {
        private ArrayList<NewsCategory> newCategories = new ArrayList<NewsCategory>();

        /**
         * Returns the live list, not a copy; a caller that changes it changes the result itself.
         */
        public List<NewsCategory> getNewCategories() {
            return newCategories;
        }
    }
}
