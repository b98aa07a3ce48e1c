package mimeno.wishingwell.model;

/**
 * A template in the flat list of all template groups: the index of its group and whether it is
 * the group's first or last.
 */
public class WishTemplateBean {
	private WishTemplate wishTemplate;
	private int groupPosition;
	private boolean firstPosition;
	private boolean lastPosition;

	public WishTemplate getWishTemplate() {
		return wishTemplate;
	}

	public void setWishTemplate(WishTemplate wishTemplate) {
		this.wishTemplate = wishTemplate;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public void setFirstPosition(boolean firstPosition) {
		this.firstPosition = firstPosition;
	}

	public void setLastPosition(boolean lastPosition) {
		this.lastPosition = lastPosition;
	}
}
