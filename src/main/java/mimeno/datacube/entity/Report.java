/*
 * Holds one report as the service sends it, with both times kept as text and parsed on each getter
 * call. It carries the report between Android components as a Parcel. writeToParcel and the Parcel
 * constructor move the nine fields in one fixed order, the property values as a typed list through
 * ReportPropertyValue.CREATOR.
 */
package mimeno.datacube.entity;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One report written on a template: its subject, notes (Content) and property values. The times
 * are the service's UTC texts; their getters give the UTC Date.
 */
public class Report implements Parcelable {
    private Guid Id;
    private Guid TemplateId;
    private String TemplateTimestamp;
    private Guid CreatorUserId;
    private String Subject;
    private String Content;
    private String CreatedTime;
    private String LastModifiedTime;
    private List<ReportPropertyValue> PropertyValues;

    public Report() {
    }

    public Guid getId() {
        return Id;
    }

    public void setId(Guid id) {
        Id = id;
    }

    public Guid getTemplateId() {
        return TemplateId;
    }

    public void setTemplateId(Guid templateId) {
        TemplateId = templateId;
    }

    public String getTemplateTimestamp() {
        return TemplateTimestamp;
    }

    public void setTemplateTimestamp(String templateTimestamp) {
        TemplateTimestamp = templateTimestamp;
    }

    public Guid getCreatorUserId() {
        return CreatorUserId;
    }

    public void setCreatorUserId(Guid creatorUserId) {
        CreatorUserId = creatorUserId;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    /** Never null. */
    public String getContent() {
        // Only the returned value is replaced: the field itself stays null, and a null is what
        // goes into the Parcel.
        return Content == null ? "" : Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public Date getCreatedTime() {
        // Parsed on every call rather than cached, so a new text set through setCreatedTime shows
        // at the next call.
        return DateTimeUtility.covertStringToDate(CreatedTime);
    }

    public void setCreatedTime(String createdTime) {
        CreatedTime = createdTime;
    }

    public Date getLastModifiedTime() {
        return DateTimeUtility.covertStringToDate(LastModifiedTime);
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        LastModifiedTime = lastModifiedTime;
    }

    /** Never null. */
    public List<ReportPropertyValue> getPropertyValues() {
        // The new list is stored in the field, so items added to the returned list stay in the
        // report and are written to the Parcel.
        if (PropertyValues == null) {
            PropertyValues = new ArrayList<>();
        }
        return PropertyValues;
    }

    public void setPropertyValues(List<ReportPropertyValue> propertyValues) {
        PropertyValues = propertyValues;
    }

    protected Report(Parcel in) {
        Id = (Guid) in.readSerializable();
        TemplateId = (Guid) in.readSerializable();
        TemplateTimestamp = in.readString();
        CreatorUserId = (Guid) in.readSerializable();
        Subject = in.readString();
        Content = in.readString();
        CreatedTime = in.readString();
        LastModifiedTime = in.readString();
        // A list written as null comes back as null from createTypedArrayList; getPropertyValues
        // then replaces it with an empty list.
        PropertyValues = in.createTypedArrayList(ReportPropertyValue.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; changing one means changing
        // both.
        dest.writeSerializable(Id);
        dest.writeSerializable(TemplateId);
        dest.writeString(TemplateTimestamp);
        dest.writeSerializable(CreatorUserId);
        dest.writeString(Subject);
        dest.writeString(Content);
        dest.writeString(CreatedTime);
        dest.writeString(LastModifiedTime);
        // Each value writes only its PropertyId, L0 and MS0, so its view and input flag do not
        // travel.
        dest.writeTypedList(PropertyValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Report> CREATOR = new Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
}
