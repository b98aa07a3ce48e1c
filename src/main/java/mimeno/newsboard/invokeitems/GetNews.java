/*
 * Describes a GET of News/{id} and parses the body as a single JSON object into a News, content
 * included. After the engine runs the request, getOutput returns that parsed item, cast from the
 * stored result.
 */
package mimeno.newsboard.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.newsboard.models.News;

/** One news item with its content; the service counts the view. */
public class GetNews extends HttpInvokeItem {
    public News getOutput() {
        return (News) getResultObject();
    }

    public GetNews(Guid newsId) {
        setRelativeUrl(UrlUtility.format("News/{0}", newsId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return News.deserialize(JsonUtility.parseJsonObject(responseBody));
    }
}
