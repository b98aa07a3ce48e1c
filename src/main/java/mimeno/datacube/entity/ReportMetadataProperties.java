/*
 * Describes one property of a report template's metadata: its id, display name, value type,
 * optional and display flags, integer default and bounds, option strings, and a select flag that
 * FilterEntity toggles while filtering. Instances come from fastjson parsing of metadata JSON,
 * from a Parcel, or from the no-argument constructor. writeToParcel and the Parcel constructor
 * move twelve values in one fixed order.
 */
package mimeno.datacube.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReportMetadataProperties implements Parcelable {
    private Guid Id;
    private String DisplayName;
    //每个属性类型：整型，浮点型，布尔型，文本型   FormatString：如Int32
    private String Type;
    //是否可选
    private boolean IsOptional;
    //是否参与排序(显示筛选)
    private boolean UsedToDisplay;
    //选中状态
    private boolean IsSelect;

    private int DefaultValue;
    private int MinValue;
    private int MaxValue;
    /**
     * Has no getter or setter here; only the Parcel round trip carries its value.
     */
    private boolean IsDefault;
    private List<String> Options;
    /**
     * Travels through the Parcel as its own trailing byte after Options.
     */
    private boolean oldOrNew;

    public boolean isUsedToDisplay() {
        return UsedToDisplay;
    }

    public void setUsedToDisplay(boolean usedToDisplay) {
        UsedToDisplay = usedToDisplay;
    }

    public Guid getId() {
        return Id;
    }

    public void setId(Guid id) {
        Id = id;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }


    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public boolean isOptional() {
        return IsOptional;
    }

    public void setIsOptional(boolean optional) {
        IsOptional = optional;
    }


    public int getDefaultValue() {
        return DefaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        DefaultValue = defaultValue;
    }

    public int getMinValue() {
        return MinValue;
    }

    public void setMinValue(int minValue) {
        MinValue = minValue;
    }

    public int getMaxValue() {
        return MaxValue;
    }

    public void setMaxValue(int maxValue) {
        MaxValue = maxValue;
    }

    public List<String> getOptions() {
        return Options;
    }

    public void setOptions(List<String> options) {
        Options = options;
    }

    public boolean isOldOrNew() {
        return oldOrNew;
    }

    public void setOldOrNew(boolean oldOrNew) {
        this.oldOrNew = oldOrNew;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 or 0, and is read back as true for any non-zero
        // byte; the Parcel constructor must read these values in exactly this sequence.
        dest.writeSerializable(this.Id);
        dest.writeString(this.DisplayName);
        dest.writeString(this.Type);
        dest.writeByte(this.IsOptional ? (byte) 1 : (byte) 0);
        dest.writeByte(this.UsedToDisplay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.DefaultValue);
        dest.writeInt(this.MinValue);
        dest.writeInt(this.MaxValue);
        dest.writeByte(this.IsDefault ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.Options);
        dest.writeByte((byte) (oldOrNew ? 1 : 0));
    }

    /**
     * Leaves every field at its Java default (null references, false flags, zero integers), which
     * is the blank object FilterEntity.getSelectProperty returns when nothing is selected.
     */
    public ReportMetadataProperties() {
    }

    /**
     * A field added to writeToParcel needs a matching read at the same position here, or every
     * later value is read from the wrong bytes.
     */
    protected ReportMetadataProperties(Parcel in) {
        this.Id = (Guid) in.readSerializable();
        this.DisplayName = in.readString();
        this.Type = in.readString();
        this.IsOptional = in.readByte() != 0;
        this.UsedToDisplay = in.readByte() != 0;
        this.IsSelect = in.readByte() != 0;
        this.DefaultValue = in.readInt();
        this.MinValue = in.readInt();
        this.MaxValue = in.readInt();
        this.IsDefault = in.readByte() != 0;
        this.Options = in.createStringArrayList();
        this.oldOrNew = in.readByte() != 0;
    }

    public static final Creator<ReportMetadataProperties> CREATOR = new Creator<ReportMetadataProperties>() {
        @Override
        public ReportMetadataProperties createFromParcel(Parcel source) {
            return new ReportMetadataProperties(source);
        }

        @Override
        public ReportMetadataProperties[] newArray(int size) {
            return new ReportMetadataProperties[size];
        }
    };


}
