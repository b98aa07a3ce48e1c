/*
 * Plain data holder for a user's participated-wish totals and unread log counts, split around a
 * closed-time point, plus their role.
 */
package mimeno.wishingwell.model;

public class ParticipatedWishCount{
	/**
	 * 参与心愿Split点之前的在线心愿未读日志条目数
	 */
	public int BeforeClosedTimeSplitterUnreadLogCount;
	/**
	 * 参与心愿Split点之后的在线心愿未读日志条目数
	 */
	public int AfterClosedTimeSplitterUnreadLogCount;
	/**
	 * 参与心愿Split点之前的在线心愿的总数
	 */
	public int BeforeClosedTimeSplitterCount;
	/**
	 * 参与心愿Split点之后的在线心愿的总数
	 */
	public int AfterClosedTimeSplitterCount;
	public WishParticipantRole role;
}
