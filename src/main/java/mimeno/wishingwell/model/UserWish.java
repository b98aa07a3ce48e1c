/*
 * Carries one entry of a user's wish list between screens as a Parcelable: the wish's id, the wish
 * itself and how many of its logs the user has not read. The parcel constructor reads the three
 * values in the order writeToParcel writes them, so a change to one side must be made to the
 * other.
 */
package mimeno.wishingwell.model;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wish as one user's list holds it: the wish and the number of its logs the user has not read.
 */
public class UserWish implements Parcelable {
	private Guid WishId = Guid.empty;

	private Wish Wish = new Wish();

	private long UnreadLogCount;

	public UserWish() {
	}

	public UserWish(Parcel in) {
		// The Guid is written with Java serialization, so it comes back as a Serializable and
		// needs the cast.
		WishId = (Guid) in.readSerializable();
		// The nested Wish is read with Wish's own class loader.
		Wish = in.readParcelable(Wish.class.getClassLoader());
		UnreadLogCount = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(WishId);
		dest.writeParcelable(Wish, flags);
		dest.writeLong(UnreadLogCount);
	}

	public static final Parcelable.Creator<UserWish> CREATOR = new Creator<UserWish>() {

		@Override
		public UserWish[] newArray(int size) {
			return new UserWish[size];
		}

		@Override
		public UserWish createFromParcel(Parcel source) {
			return new UserWish(source);
		}
	};

	public Guid getWishId() {
		return WishId;
	}

	public void setWishId(Guid wishId) {
		WishId = wishId;
	}

	public Wish getWish() {
		return Wish;
	}

	public void setWish(Wish wish) {
		Wish = wish;
	}

	public long getUnreadLogCount() {
		return UnreadLogCount;
	}

	public void setUnreadLogCount(long unreadLogCount) {
		UnreadLogCount = unreadLogCount;
	}
}
