/*
 * Holds a shop product's id and its Localization texts, and flattens them into a Parcel so it can
 * pass between Android components. writeToParcel and the Parcel constructor must move Id, Name and
 * Description in the same order, because a Parcel is read back positionally.
 */
package mimeno.datacube.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

/** A product of the online shop (here a report template package) with its localized texts. */
public class Product implements Parcelable {
    private Guid Id;
    private Localization Localization;

    public Product() {
    }

    public Guid getId() {
        return Id;
    }

    public void setId(Guid id) {
        Id = id;
    }

    public Localization getLocalization() {
        return Localization;
    }

    public void setLocalization(Localization localization) {
        Localization = localization;
    }

    /** The product's texts in the requested language. */
    public static class Localization {
        private String Name;
        private String Description;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }
    }

    /**
     * Always builds a Localization, so a Product written with none comes back with one whose Name
     * and Description are null.
     */
    protected Product(Parcel in) {
        Id = (Guid) in.readSerializable();
        Localization = new Localization();
        Localization.Name = in.readString();
        Localization.Description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(Id);
        // Writes null texts for a missing Localization so the reader still finds two strings in
        // their places.
        dest.writeString(Localization == null ? null : Localization.Name);
        dest.writeString(Localization == null ? null : Localization.Description);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android calls CREATOR to rebuild Products, and arrays of them, from a Parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
