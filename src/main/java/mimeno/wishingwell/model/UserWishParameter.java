/*
 * Holds the query for one page of a user's participated wishes: statuses, roles, order, due time
 * range, page start and size, and key words. Only roles, start and count have setters, so every
 * other field keeps the default it is declared with.
 */
package mimeno.wishingwell.model;

import java.util.Date;
import java.util.List;

/**
 * What a wish list asks for (GetParticipatedWishes): statuses and roles (none = all), order, due
 * time range, page (start, count) and key words.
 */
public class UserWishParameter {
	private List<WishStatus> wishStatuses;
	private List<WishParticipantRole> wishRoles;
	/**
	 * With no setter, every query asks for the most recently updated wishes first.
	 */
	private WishSort wishSort = WishSort.UpdateTimeDescending;
	private Date beginDueTime;
	private Date endDueTime;
	/**
	 * start is an offset in wishes, not pages: with 40 wishes shown and count 20, WWHomeFragment
	 * asks for wishes 40 to 59.
	 */
	private int start;
	private int count;
	private String keywords = "";

	public List<WishStatus> getWishStatuses() {
		return wishStatuses;
	}

	public List<WishParticipantRole> getWishRoles() {
		return wishRoles;
	}

	public void setWishRoles(List<WishParticipantRole> wishRoles) {
		this.wishRoles = wishRoles;
	}

	public WishSort getWishSort() {
		return wishSort;
	}

	public Date getBeginDueTime() {
		return beginDueTime;
	}

	public Date getEndDueTime() {
		return endDueTime;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getKeywords() {
		return keywords;
	}
}
