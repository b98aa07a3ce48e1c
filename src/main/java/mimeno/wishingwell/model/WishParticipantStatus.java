package mimeno.wishingwell.model;

/**
 * A participant's state in a wish: not yet opened (Unread), opened (Read), or, for an approver,
 * the answer given (Accepted, Rejected). The number is the service's and fastjson's (the ordinal).
 */
public enum WishParticipantStatus {
	Unread,
	Read,
	Accepted,
	Rejected;

	public int toInt() {
		return ordinal();
	}

	/** A number outside the known ones gives Unread. */
	public static WishParticipantStatus valueOf(int n) {
		WishParticipantStatus[] values = values();
		return n >= 0 && n < values.length ? values[n] : Unread;
	}
}
