package mimeno.wishingwell.model;

/**
 * A wish's state: written (Draft), waiting for its approvers (Processing), then closed as
 * Approved, Rejected or Cancelled. The number is the service's and fastjson's (the ordinal).
 */
public enum WishStatus {
	Draft,
	Processing,
	Approved,
	Rejected,
	Cancelled;

	public int toInt() {
		return ordinal();
	}

	/** A number outside the known ones gives Draft. */
	public static WishStatus valueOf(int n) {
		WishStatus[] values = values();
		return n >= 0 && n < values.length ? values[n] : Draft;
	}
}
