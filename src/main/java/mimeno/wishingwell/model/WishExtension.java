package mimeno.wishingwell.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The template's own data of a wish. US0 holds the JSON of its time slots ({"TimeSlots": [...]},
 * read by WishExtensionTime).
 */
public class WishExtension implements Parcelable {
	private String US0;

	public WishExtension() {
	}

	public WishExtension(Parcel in) {
		US0 = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(US0);
	}

	public static final Parcelable.Creator<WishExtension> CREATOR = new Creator<WishExtension>() {

		@Override
		public WishExtension[] newArray(int size) {
			return new WishExtension[size];
		}

		@Override
		public WishExtension createFromParcel(Parcel source) {
			return new WishExtension(source);
		}
	};

	public String getUS0() {
		return US0;
	}

	public void setUS0(String uS0) {
		US0 = uS0;
	}
}
