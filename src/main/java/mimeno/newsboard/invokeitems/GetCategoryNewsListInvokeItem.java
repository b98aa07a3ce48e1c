/*
 * Describes a GET for one page of a category's news and parses the response body as a JSON array
 * of News items. The engine runs the request; getOutput then casts the stored result back to the
 * list.
 */
package mimeno.newsboard.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.newsboard.models.News;

import java.util.ArrayList;

/** A page of a category's news, newest first: the banner news only, or all of them. */
public class GetCategoryNewsListInvokeItem extends HttpInvokeItem {
    public ArrayList<News> getOutput() {
        return (ArrayList<News>) getResultObject();
    }

    public GetCategoryNewsListInvokeItem(Guid categoryId, int start, int count, boolean banner) {
        // The category id, start, count and banner flag fill placeholders {0} to {3} in that
        // order.
        setRelativeUrl(UrlUtility.format("NewsCategories/{0}/News?start={1}&count={2}&banner={3}", categoryId, start, count, banner));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return News.deserializes(JsonUtility.parseJsonArray(responseBody));
    }
}
