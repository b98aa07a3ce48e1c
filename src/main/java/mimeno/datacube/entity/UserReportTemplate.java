/*
 * Carries a user's template entry between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor use the same order: the nested ReportTemplate as a Parcelable, IsNew as
 * one byte (1 or 0), then ReportCount as a long. CREATOR rebuilds the entry through the protected
 * constructor.
 */
package mimeno.datacube.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A template the user writes reports on: the template, whether the user has not written on it
 * yet, and how many reports the filter in use finds on it.
 */
public class UserReportTemplate implements Parcelable {
    private ReportTemplate ReportTemplate;
    private boolean IsNew;
    private long ReportCount;

    public UserReportTemplate() {
    }

    public ReportTemplate getReportTemplate() {
        return ReportTemplate;
    }

    public void setReportTemplate(ReportTemplate reportTemplate) {
        ReportTemplate = reportTemplate;
    }

    public boolean getIsNew() {
        return IsNew;
    }

    public void setIsNew(boolean isNew) {
        IsNew = isNew;
    }

    public long getReportCount() {
        return ReportCount;
    }

    public void setReportCount(long reportCount) {
        ReportCount = reportCount;
    }

    protected UserReportTemplate(Parcel in) {
        // ReportTemplate.class names the type even though a field shares the name, and its class
        // loader lets the nested Parcelable's CREATOR be found. A template written as null comes
        // back as null.
        ReportTemplate = in.readParcelable(ReportTemplate.class.getClassLoader());
        IsNew = in.readByte() != 0;
        ReportCount = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested template is written with flags 0; the flags passed in are not forwarded.
        dest.writeParcelable(ReportTemplate, 0);
        dest.writeByte((byte) (IsNew ? 1 : 0));
        dest.writeLong(ReportCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserReportTemplate> CREATOR = new Creator<UserReportTemplate>() {
        @Override
        public UserReportTemplate createFromParcel(Parcel in) {
            return new UserReportTemplate(in);
        }

        @Override
        public UserReportTemplate[] newArray(int size) {
            return new UserReportTemplate[size];
        }
    };
}
