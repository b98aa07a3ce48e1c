/*
 * Describes one sort choice: a title taken from the dc_receive_sequence string array, its index in
 * that array, a property to sort by (named or given by id) and a direction. The static getSort
 * factories map a selected index to a preset Sort. The three-argument form hands indices 0, 1 and
 * 4 to the two-argument form and uses the given property id for the others. copy gives callers
 * such as FilterEntity a separate Sort to store or pass on.
 */
package mimeno.datacube.entity;

import android.common.Guid;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import mimeno.datacube.R;

/**
 * 排序
 */
public class Sort implements Parcelable {

    /**
     * 排序方式的标题,固定不变
     */
    private String sortName;
    /**
     * 每个排序方式的下标
     */
    private int type;
    /**
     * 属性名称
     */
    private String PropertyName;
    /**
     * 属性ID
     */
    private Guid PropertyId;
    /**
     * 是否是升序（true升序，false降序）
     */
    private boolean IsAscending;

    public Sort() {
    }

    /**
     * Reads sortName, PropertyName, PropertyId, IsAscending and then type. This differs from the
     * field declaration order but matches writeToParcel, so both sides must change together.
     */
    protected Sort(Parcel in) {
        sortName = in.readString();
        PropertyName = in.readString();
        PropertyId = (Guid) in.readSerializable();
        IsAscending = in.readByte() != 0;
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sortName);
        dest.writeString(PropertyName);
        dest.writeSerializable(this.PropertyId);
        dest.writeByte((byte) (IsAscending ? 1 : 0));
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<Sort> CREATOR = new Parcelable.Creator<Sort>() {
        @Override
        public Sort createFromParcel(Parcel source) {
            return new Sort(source);
        }

        @Override
        public Sort[] newArray(int size) {
            return new Sort[size];
        }
    };

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPropertyName() {
        return PropertyName;
    }

    public void setPropertyName(String propertyName) {
        PropertyName = propertyName;
    }

    public Guid getPropertyId() {
        return PropertyId;
    }

    public void setPropertyId(Guid propertyId) {
        PropertyId = propertyId;
    }

    public boolean isAscending() {
        return IsAscending;
    }

    public void setIsAscending(boolean ascending) {
        IsAscending = ascending;
    }



    /**
     * Indices 2 and 5 sort ascending and 3 and 6 descending on the given property id with an empty
     * property name; 0, 1 and 4 ignore the id. Any other index gives type -1, the first title and
     * CreatedTime ascending. The string array needs at least seven entries for index 6 to resolve.
     * Example: index 3 with id P gives type 3, title sortNames[3], PropertyId P, descending.
     */
    public static Sort getSort(int selectedIndex, Context context, Guid PropertyId) {
        // For cases 0, 1 and 4 this object is replaced by the result of the two-argument getSort.
        Sort sort = new Sort();
        String[] sortNames = context.getResources().getStringArray(R.array.dc_receive_sequence);
        switch (selectedIndex) {
            case 0:
                sort = getSort(0, context);
                break;
            case 1:
                sort = getSort(1, context);
                break;
            case 2:
                sort.setType(selectedIndex);
                sort.setSortName(sortNames[selectedIndex]);
                sort.setPropertyId(PropertyId);
                sort.setPropertyName("");
                sort.setIsAscending(true);
                break;
            case 3:
                sort.setType(selectedIndex);
                sort.setSortName(sortNames[selectedIndex]);
                sort.setPropertyId(PropertyId);
                sort.setPropertyName("");
                sort.setIsAscending(false);
                break;
            case 4:
                sort = getSort(4, context);
                break;
            case 5:
                sort.setType(selectedIndex);
                sort.setSortName(sortNames[selectedIndex]);
                sort.setPropertyId(PropertyId);
                sort.setPropertyName("");
                sort.setIsAscending(true);
                break;
            case 6:
                sort.setType(selectedIndex);
                sort.setSortName(sortNames[selectedIndex]);
                sort.setPropertyId(PropertyId);
                sort.setPropertyName("");
                sort.setIsAscending(false);
                break;
            default:
                sort.setType(-1);
                sort.setSortName(sortNames[0]);
                sort.setPropertyId(Guid.empty);
                sort.setPropertyName("CreatedTime");
                sort.setIsAscending(true);
                break;
        }
        return sort;
    }

    /**
     * Only indices 0, 1 and 4 are presets, all with PropertyId Guid.empty: 0 is CreatedTime
     * descending, 1 is CreatedTime ascending and 4 is Name descending. Any other index, including
     * 2, falls to type -1 with title sortNames[0] and CreatedTime ascending, so type -1 marks the
     * fallback rather than an entry that was chosen.
     */
    public static Sort getSort(int selectedIndex, Context context) {
        Sort sort = new Sort();
        String[] sortNames = context.getResources().getStringArray(R.array.dc_receive_sequence);
        switch (selectedIndex) {
            case 0:
                sort.setType(selectedIndex);
                sort.setSortName(sortNames[selectedIndex]);
                sort.setPropertyId(Guid.empty);
                sort.setPropertyName("CreatedTime");
                sort.setIsAscending(false);
                break;
            case 1:
                sort.setType(selectedIndex);
                sort.setSortName(sortNames[selectedIndex]);
                sort.setPropertyId(Guid.empty);
                sort.setPropertyName("CreatedTime");
                sort.setIsAscending(true);
                break;
            case 4:
                sort.setType(selectedIndex);
                sort.setSortName(sortNames[selectedIndex]);
                sort.setPropertyId(Guid.empty);
                sort.setPropertyName("Name");
                sort.setIsAscending(false);
                break;
            default:
                sort.setType(-1);
                sort.setSortName(sortNames[0]);
                sort.setPropertyId(Guid.empty);
                sort.setPropertyName("CreatedTime");
                sort.setIsAscending(true);
                break;
        }
        return sort;
    }

    /**
     * Copies all five fields into a new Sort. The strings are immutable and PropertyId is the same
     * Guid reference, so setting fields on the copy never alters this instance.
     */
    public Sort copy() {
        Sort sort = new Sort();
        sort.setSortName(this.sortName);
        sort.setType(this.type);
        sort.setPropertyId(this.PropertyId);
        sort.setPropertyName(this.PropertyName);
        sort.setIsAscending(this.IsAscending);
        return sort;
    }
}
