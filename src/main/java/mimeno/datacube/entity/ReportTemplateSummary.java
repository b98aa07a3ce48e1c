/*
 * Summarizes one report template for listing: ids, name, timestamp, raw metadata JSON, report
 * counters and the latest report, and parcels them so they can be passed between Android
 * components. The static deserializeMetadataProperties turns a metadata JSON string into
 * ReportMetadataProperties objects by reading only the first property group. Counters are boxed
 * Longs, so they stay null until set.
 */
package mimeno.datacube.entity;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTemplateSummary implements Parcelable {
    private Guid Id;
    private Guid CreatorUserId;
    private String Name;
    private String Timestamp;
    private String Metadata;
    /**
     * Null means unset; the Parcel form writes a null counter as 0.
     */
    private Long ReportCount;
    private Long MonthReportCount;
    private Long UnreadReportCount;
    private Report LatestReport;
    private List<ReportMetadataProperties> ReportMetadataProperties;

    public ReportTemplateSummary() {
    }

    public Guid getId() {
        return Id;
    }

    public void setId(Guid id) {
        Id = id;
    }

    public Guid getCreatorUserId() {
        return CreatorUserId;
    }

    public void setCreatorUserId(Guid creatorUserId) {
        CreatorUserId = creatorUserId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }


    public Long getMonthReportCount() {
        return MonthReportCount;
    }

    public void setMonthReportCount(Long monthReportCount) {
        MonthReportCount = monthReportCount;
    }

    public Long getUnreadReportCount() {
        return UnreadReportCount;
    }

    public void setUnreadReportCount(Long unreadReportCount) {
        UnreadReportCount = unreadReportCount;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public String getMetadata() {
        return Metadata;
    }

    public void setMetadata(String metadata) {
        Metadata = metadata;
    }

    public Long getReportCount() {
        return ReportCount;
    }

    public void setReportCount(Long reportCount) {
        ReportCount = reportCount;
    }

    public Report getLatestReport() {
        return LatestReport;
    }

    public void setLatestReport(Report latestReport) {
        LatestReport = latestReport;
    }

    public List<ReportMetadataProperties> getReportMetadataProperties() {
        return ReportMetadataProperties;
    }

    public void setReportMetadataProperties(List<ReportMetadataProperties> reportMetadataProperties) {
        ReportMetadataProperties = reportMetadataProperties;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.Id);
        dest.writeSerializable(this.CreatorUserId);
        dest.writeString(Name != null ? Name : "");
        dest.writeString(Timestamp != null ? Timestamp : "");
        dest.writeString(Metadata != null ? Metadata : "");
        dest.writeLong(ReportCount != null ? ReportCount : 0);
        dest.writeLong(MonthReportCount != null ? MonthReportCount : 0);
        dest.writeLong(UnreadReportCount != null ? UnreadReportCount : 0);
        dest.writeParcelable(this.LatestReport, 0);
    }

    /**
     * Reads the nine values in the order they were written; the longs are autoboxed, so the
     * counters are never null after unparceling.
     */
    protected ReportTemplateSummary(Parcel in) {
        this.Id = (Guid) in.readSerializable();
        this.CreatorUserId = (Guid) in.readSerializable();
        this.Name = in.readString();
        this.Timestamp = in.readString();
        this.Metadata = in.readString();
        this.ReportCount = in.readLong();
        this.MonthReportCount = in.readLong();
        this.UnreadReportCount = in.readLong();
        this.LatestReport = in.readParcelable(Report.class.getClassLoader());
    }

    public static final Creator<ReportTemplateSummary> CREATOR = new Creator<ReportTemplateSummary>() {
        @Override
        public ReportTemplateSummary createFromParcel(Parcel in) {
            return new ReportTemplateSummary(in);
        }

        @Override
        public ReportTemplateSummary[] newArray(int size) {
            return new ReportTemplateSummary[size];
        }
    };

    /**
     * Expects JSON shaped like {"PropertyGroups":[{"Properties":[...]}]} and parses only the first
     * group's Properties array with fastjson, ignoring later groups. Returns null for a null or
     * empty string, a missing PropertyGroups array, a missing or non-object first group, or a
     * missing Properties array. Callers must therefore handle null rather than an empty list.
     */
    public static List<ReportMetadataProperties> deserializeMetadataProperties(String metadataJsonStr) {
        List<ReportMetadataProperties> reportMetadataProperties = null;
        if (!TextUtils.isEmpty(metadataJsonStr)) {
            JSONObject metadataJsonObject = JsonUtility.parseJsonObject(metadataJsonStr);
            JSONArray propertyGroupJsonArray = metadataJsonObject.optJSONArray("PropertyGroups");
            if (propertyGroupJsonArray != null) {
                JSONObject propertyGroupJsonObject = propertyGroupJsonArray.optJSONObject(0);
                if (propertyGroupJsonObject != null) {
                    JSONArray propertyJsonArray = propertyGroupJsonObject.optJSONArray("Properties");
                    reportMetadataProperties = propertyJsonArray != null ? JSON.parseArray(propertyJsonArray.toString(), ReportMetadataProperties.class) : null;
                }
            }
        }
        return reportMetadataProperties;
    }
}
