package mimeno.wishingwell.model;

/**
 * How a user takes part in a wish: the one who asks (Applicant), one who decides (Approver) or one
 * who is kept informed (Observer). The number is the service's and fastjson's (the ordinal).
 */
public enum WishParticipantRole {
	Applicant,
	Approver,
	Observer;

	public int toInt() {
		return ordinal();
	}

	/** A number outside the known ones gives Applicant. */
	public static WishParticipantRole valueOf(int n) {
		WishParticipantRole[] values = values();
		return n >= 0 && n < values.length ? values[n] : Applicant;
	}
}
