package mimeno.newsboard.models;

import android.common.Guid;

/** A change of a news item's comment count: the news and how many comments it gained. */
public class UpdateEntity {
    private Guid newsId;
    private int updateCount;

    public UpdateEntity(Guid newsId, int updateCount) {
        this.newsId = newsId;
        this.updateCount = updateCount;
    }

    public Guid getNewsId() {
        return newsId;
    }

    public int getUpdateCount() {
        return updateCount;
    }
}
