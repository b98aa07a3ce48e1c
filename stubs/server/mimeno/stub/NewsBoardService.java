/*
 * Stub backend: stands in for the company's NewsBoard service (news categories, news with a banner flag,
 * the user's unread counts, marking a category read).
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class NewsBoardService extends Service {

    /** "userId|newsId" of each news a user has read (lower case). */
    private final Set<String> reads = new HashSet<>();

    public NewsBoardService() {
        super("newsboard");
    }

    @Override
    protected void register() {
        route("GET", "Users/{userId}/NewsCategories", this::categories);
        route("GET", "NewsCategories/{categoryId}/News", this::newsList);
        route("POST", "Users/{userId}/NewsCategories/{categoryId}/MarkRead", this::markRead);
        route("GET", "News/{newsId}", this::news);
    }

    @Override
    protected void reset() {
        reads.clear();
    }

    private JSONArray allNews() {
        return backend.data().getJSONArray("News");
    }

    private boolean isRead(String userId, JSONObject news) {
        return reads.contains((userId + "|" + news.getString("Id")).toLowerCase());
    }

    private int unreadCount(String userId, String categoryId) {
        int count = 0;
        for (int i = 0; i < allNews().size(); i++) {
            JSONObject news = allNews().getJSONObject(i);
            if ((categoryId == null || news.getString("CategoryId").equalsIgnoreCase(categoryId)) && !isRead(userId, news)) {
                count++;
            }
        }
        return count;
    }

    private Response categories(Request request) {
        String userId = request.param("userId");
        JSONArray categories = new JSONArray();
        JSONArray seed = backend.data().getJSONArray("NewsCategories");
        for (int i = 0; i < seed.size(); i++) {
            JSONObject category = seed.getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("Id", category.getString("Id"));
            item.put("Name", category.getString("Name"));
            item.put("UnreadCount", unreadCount(userId, category.getString("Id")));
            categories.add(item);
        }
        return Response.ok("NewsCategories", categories);
    }

    /** The category's news (only banner news when banner=true), newest first, from start, at most count. */
    private Response newsList(Request request) {
        String categoryId = request.param("categoryId");
        boolean banner = Boolean.parseBoolean(request.query("banner"));
        int start = Integer.parseInt(request.query("start"));
        int count = Integer.parseInt(request.query("count"));
        JSONArray matching = new JSONArray();
        for (int i = 0; i < allNews().size(); i++) {
            JSONObject news = allNews().getJSONObject(i);
            if (news.getString("CategoryId").equalsIgnoreCase(categoryId) && (!banner || news.getBooleanValue("Banner"))) {
                matching.add(brief(news));
            }
        }
        matching.sort((a, b) -> ((JSONObject) b).getString("CreatedTime").compareTo(((JSONObject) a).getString("CreatedTime")));
        JSONArray page = new JSONArray();
        for (int i = start; i < matching.size() && page.size() < count; i++) {
            page.add(matching.get(i));
        }
        return Response.json(page);
    }

    private static JSONObject brief(JSONObject news) {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"Id", "Title", "Summary", "CreatedTime", "PageViews", "CommentCount"}) {
            item.put(key, news.get(key));
        }
        return item;
    }

    /** Marks the category's news read; NotificationFlagCleared when no unread news is left anywhere. */
    private Response markRead(Request request) {
        String userId = request.param("userId");
        String categoryId = request.param("categoryId");
        for (int i = 0; i < allNews().size(); i++) {
            JSONObject news = allNews().getJSONObject(i);
            if (news.getString("CategoryId").equalsIgnoreCase(categoryId)) {
                reads.add((userId + "|" + news.getString("Id")).toLowerCase());
            }
        }
        return Response.ok("NotificationFlagCleared", unreadCount(userId, null) == 0);
    }

    /** One news with its content; each call counts as a view. */
    private Response news(Request request) {
        JSONObject news = find(allNews(), request.param("newsId"));
        if (news == null) {
            return Response.status(404);
        }
        news.put("PageViews", news.getIntValue("PageViews") + 1);
        JSONObject item = brief(news);
        item.put("Content", news.getString("Content"));
        return Response.json(item);
    }
}
