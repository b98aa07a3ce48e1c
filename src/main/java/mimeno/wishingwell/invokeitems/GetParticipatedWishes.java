/*
 * Builds a GET request listing the wishes a user participates in and parses the reply as a JSON
 * array of UserWish. The request filters by status, role, due-time and closed-time windows, paging
 * and keywords. The shorter constructor takes every filter except the closed times from a
 * UserWishParameter and delegates to the full one. Status and role lists are each joined as
 * pipe-separated integers, due dates are converted from local time to UTC, and missing due dates
 * become empty values.
 */
package mimeno.wishingwell.invokeitems;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import mimeno.wishingwell.model.UserWish;
import mimeno.wishingwell.model.UserWishParameter;
import mimeno.wishingwell.model.WishParticipantRole;
import mimeno.wishingwell.model.WishSort;
import mimeno.wishingwell.model.WishStatus;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;

public class GetParticipatedWishes extends HttpInvokeItem {

	public GetParticipatedWishes(Guid userId, UserWishParameter attributes, String beginClosedTime, String endClosedTime) {
		// attributes must not be null, since each getter is called on it directly.
		this(userId, attributes.getWishStatuses(), attributes.getWishRoles(), attributes.getWishSort(),
				attributes.getBeginDueTime(), attributes.getEndDueTime(), beginClosedTime, endClosedTime,
				attributes.getStart(), attributes.getCount(), attributes.getKeywords());

	}
	
	public GetParticipatedWishes(
			Guid userId, 
			List<WishStatus> wishStatusCombination, 
			List<WishParticipantRole> wishRoleCombination,
			WishSort sort,
			Date beginDueTime, 
			Date endDueTime, 
			String beginClosedTime, 
			String endClosedTime,
			int start,
			int count,
			String keywords) {
		// Placeholders {0} to {10} match, in order, the eleven arguments passed to
		// UrlUtility.format below.
		String format = "Users/{0}/ParticipatedWishes?" 
					+ "wishStatusCombination={1}&"
					+ "participantRoleCombination={2}&"
					+ "sort={3}&"
					+ "beginDueTime={4}&"
					+ "endDueTime={5}&"
					+ "beginClosedTime={6}&"
					+ "endClosedTime={7}&"
					+ "start={8}&"
					+ "count={9}&"
					+ "keywords={10}";
		// Values are separated by '|' with nothing before the first, and a null or empty list
		// yields an empty string; roles are joined the same way below.
		StringBuilder wishStatusCombinationString = new StringBuilder();
		boolean isFirstCharacters = true;
		if (wishStatusCombination != null && wishStatusCombination.isEmpty() == false) {
			for (WishStatus wishStatus : wishStatusCombination) {
				if (isFirstCharacters == false) {
					wishStatusCombinationString.append('|');
				}
				wishStatusCombinationString.append(wishStatus.toInt());
				
				isFirstCharacters = false;
			}
		}
		
		StringBuilder wishRoleCombinationString = new StringBuilder();
		// The flag is reset so the role list starts without a separator.
		isFirstCharacters = true;
		if (wishRoleCombination != null && wishRoleCombination.isEmpty() == false) {
			for (WishParticipantRole wishRole : wishRoleCombination) {
				if (isFirstCharacters == false) {
					wishRoleCombinationString.append('|');
				}
				wishRoleCombinationString.append(wishRole.toInt());
				
				isFirstCharacters = false;
			}
		}
			
		String relativeUrl = UrlUtility.format(format, 
											   userId,
											   wishStatusCombinationString.toString(),
											   wishRoleCombinationString.toString(),
											   sort.name(),
											   beginDueTime == null ? "" : DateTimeUtility.convertLocalToUtc(beginDueTime),
											   endDueTime == null ? "" : DateTimeUtility.convertLocalToUtc(endDueTime),
											   beginClosedTime,
											   endClosedTime,
											   start,
											   count,
											   keywords);
		setRelativeUrl(relativeUrl);
		setMethod("GET");
	}
	
	@Override
	protected Object deserializeResult(String content) throws Exception {
		Result result = new Result();
		// The whole body is parsed by fastjson as a top-level array of UserWish; the Result's code
		// and description are not set here.
		result.userWishes = JSON.parseArray(content, UserWish.class);
		return result;
	}
	
	public Result getOutput(){
		return (Result)this.getResultObject();
	}
	
	public class Result extends HttpInvokeItemStandardOutput {
        public List<UserWish> userWishes;
    }
	
}
