package mimeno.datacube.entity;

import android.common.Guid;

/** A report as one user sees it: the report and how many of its log entries they have not read. */
public class UserReport {
    private Guid ReportId;
    private Report Report;
    private int UnreadLogCount;

    public Guid getReportId() {
        return ReportId;
    }

    public void setReportId(Guid reportId) {
        ReportId = reportId;
    }

    public Report getReport() {
        return Report;
    }

    public void setReport(Report report) {
        Report = report;
    }

    public int getUnreadLogCount() {
        return UnreadLogCount;
    }

    public void setUnreadLogCount(int unreadLogCount) {
        UnreadLogCount = unreadLogCount;
    }
}
