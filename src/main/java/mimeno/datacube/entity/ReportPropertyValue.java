package mimeno.datacube.entity;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.Date;

/**
 * The value of one property in a report: L0 for numbers and times, MS0 for text. On a form it
 * also holds the view that shows or edits it and whether it holds entered data.
 */
public class ReportPropertyValue implements Parcelable {
    private Guid PropertyId;
    private long L0;
    private String MS0;
    private transient View view;
    private transient boolean haveInputData;

    public ReportPropertyValue() {
    }

    public Guid getPropertyId() {
        return PropertyId;
    }

    public void setPropertyId(Guid propertyId) {
        PropertyId = propertyId;
    }

    public long getL0() {
        return L0;
    }

    public void setL0(long l0) {
        L0 = l0;
    }

    public String getMS0() {
        return MS0;
    }

    public void setMS0(String MS0) {
        this.MS0 = MS0;
    }

    /** L0 read as UTC milliseconds, moved to the device's local time. */
    public long getL0TimeUTCToLocal() {
        return DateTimeUtility.convertUtcToLocal(new Date(L0)).getTime();
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isHaveInputData() {
        return haveInputData;
    }

    public void setHaveInputData(boolean haveInputData) {
        this.haveInputData = haveInputData;
    }

    protected ReportPropertyValue(Parcel in) {
        PropertyId = (Guid) in.readSerializable();
        L0 = in.readLong();
        MS0 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(PropertyId);
        dest.writeLong(L0);
        dest.writeString(MS0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReportPropertyValue> CREATOR = new Creator<ReportPropertyValue>() {
        @Override
        public ReportPropertyValue createFromParcel(Parcel in) {
            return new ReportPropertyValue(in);
        }

        @Override
        public ReportPropertyValue[] newArray(int size) {
            return new ReportPropertyValue[size];
        }
    };
}
