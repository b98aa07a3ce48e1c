package mimeno.wishingwell.model;

/**
 * How urgent a wish is. The number is the service's and fastjson's (the ordinal).
 */
public enum WishImportance {
	Normal,
	High;

	public int toInt() {
		return ordinal();
	}

	/** A number outside the known ones gives Normal. */
	public static WishImportance valueOf(int n) {
		WishImportance[] values = values();
		return n >= 0 && n < values.length ? values[n] : Normal;
	}
}
