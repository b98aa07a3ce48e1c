package mimeno.datacube.entity;

/**
 * What is new for a user: templates they have not written on yet, their own reports with unread
 * log entries, and unread reports of templates they view.
 */
public class UnreadSummary {
    private long NewTemplateCount;
    private long UnreadReportCount;
    private long UnreadViewerReportCount;

    public long getNewTemplateCount() {
        return NewTemplateCount;
    }

    public void setNewTemplateCount(long newTemplateCount) {
        NewTemplateCount = newTemplateCount;
    }

    public long getUnreadReportCount() {
        return UnreadReportCount;
    }

    public void setUnreadReportCount(long unreadReportCount) {
        UnreadReportCount = unreadReportCount;
    }

    public long getUnreadViewerReportCount() {
        return UnreadViewerReportCount;
    }

    public void setUnreadViewerReportCount(long unreadViewerReportCount) {
        UnreadViewerReportCount = unreadViewerReportCount;
    }
}
