package mimeno.datacube.entity;

import android.common.DateTimeUtility;
import android.common.Guid;

import java.util.Date;

/** One entry of a report's history: who created, changed or read it, and when (UTC). */
public class ReportLog {
    private Guid UserId;
    private String Action;
    private String Time;

    public Guid getUserId() {
        return UserId;
    }

    public void setUserId(Guid userId) {
        UserId = userId;
    }

    /** "Created", "Updated" or "Read". */
    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public Date getTime() {
        return DateTimeUtility.covertStringToDate(Time);
    }

    public void setTime(String time) {
        Time = time;
    }
}
