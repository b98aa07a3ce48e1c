/*
 * Describes one user's part in a wish (user id, role, status and position) and passes it between
 * screens as a Parcelable. Role and status are written as their ordinals through toInt and come
 * back through valueOf(int), which turns an unknown number into Applicant or Unread instead of
 * failing. The parcel constructor reads the fields in the order writeToParcel writes them, so both
 * sides must change together.
 */
package mimeno.wishingwell.model;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user in a wish with a role and a status. Approvers are ordered by Position, their level
 * (1 for the first).
 */
public class WishParticipant implements Parcelable {
	private Guid UserId = Guid.empty;

	/**
	 * A new participant is an Applicant with status Unread until set otherwise.
	 */
	private WishParticipantRole Role = WishParticipantRole.Applicant;

	private WishParticipantStatus Status = WishParticipantStatus.Unread;

	/**
	 * WWDetailActivity sorts approvers by Position, lowest first, and shows it as their level, so
	 * 1, 2, 3 give three rows in that order.
	 */
	private long Position;

	public WishParticipant() {
	}

	public WishParticipant(Parcel in) {
		UserId = (Guid) in.readSerializable();
		// The int read here must be the ordinal written by Role.toInt, so reordering the enum
		// constants changes what old parcels mean.
		Role = WishParticipantRole.valueOf(in.readInt());
		Status = WishParticipantStatus.valueOf(in.readInt());
		Position = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(UserId);
		dest.writeInt(Role.toInt());
		dest.writeInt(Status.toInt());
		dest.writeLong(Position);
	}

	public static final Parcelable.Creator<WishParticipant> CREATOR = new Creator<WishParticipant>() {

		@Override
		public WishParticipant[] newArray(int size) {
			return new WishParticipant[size];
		}

		@Override
		public WishParticipant createFromParcel(Parcel source) {
			return new WishParticipant(source);
		}
	};

	public Guid getUserId() {
		return UserId;
	}

	public void setUserId(Guid userId) {
		UserId = userId;
	}

	public WishParticipantRole getRole() {
		return Role;
	}

	public void setRole(WishParticipantRole role) {
		Role = role;
	}

	public WishParticipantStatus getStatus() {
		return Status;
	}

	public void setStatus(WishParticipantStatus status) {
		Status = status;
	}

	public long getPosition() {
		return Position;
	}

	public void setPosition(long position) {
		Position = position;
	}
}
