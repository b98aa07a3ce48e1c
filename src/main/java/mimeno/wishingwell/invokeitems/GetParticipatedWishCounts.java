/*
 * Builds a GET request for a user's participated wish counts and parses the JSON reply. The
 * constructor joins the requested statuses into a pipe-separated list of their integer values. It
 * then fills the URL template with the user id, that list and the closed-time splitter.
 * deserializeResult reads Code and Description into a Result and parses the ParticipatedWishCounts
 * array only when Code is 0. getOutput returns that Result by casting the stored result object.
 */
package mimeno.wishingwell.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.wishingwell.model.ParticipatedWishCount;
import mimeno.wishingwell.model.WishParticipantRole;
import mimeno.wishingwell.model.WishStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetParticipatedWishCounts extends HttpInvokeItem {

	public GetParticipatedWishCounts(
			Guid userId, 
			List<WishStatus> wishStatusCombination, 
			String closedTimeSplitter) {
		String format = "Users/{0}/ParticipatedWishCounts?" 
					+ "wishStatusCombination={1}&"
					+ "closedTimeSplitter={2}";
		// If the statuses map to 1, 3 and 4 through toInt, the text becomes 1|3|4; a null or empty
		// list leaves it empty, so wishStatusCombination is sent with no value.
		StringBuilder wishStatusCombinationString = new StringBuilder();
		boolean isFirstCharacters = true;
		if (wishStatusCombination != null && wishStatusCombination.isEmpty() == false) {
			for (WishStatus wishStatus : wishStatusCombination) {
				// The separator goes before every element but the first, so no leading or trailing
				// pipe appears.
				if (isFirstCharacters == false) {
					wishStatusCombinationString.append('|');
				}
				wishStatusCombinationString.append(wishStatus.toInt());
				
				isFirstCharacters = false;
			}
		}
			
		String relativeUrl = UrlUtility.format(format, 
											   userId,
											   wishStatusCombinationString.toString(),
											   closedTimeSplitter);
		setRelativeUrl(relativeUrl);
		setMethod("GET");
	}
	
	@Override
	protected Object deserializeResult(String content) throws Exception {
		JSONObject jsonObject = JsonUtility.parseJsonObject(content);
		Result result = new Result();
		// optInt and optString fall back to 0 and an empty string when the keys are missing, so a
		// reply without Code takes the parsing branch below.
		result.code = jsonObject.optInt("Code");
		result.description = jsonObject.optString("Description");
		
		//判断返回的code，如果不为0，说明请求出现错误，无需去获取Wish的解析。
		if (0x00 == result.code) {
			JSONArray array = jsonObject.optJSONArray("ParticipatedWishCounts");
			result.participatedWishCounts = deserializeParticipatedWishCounts(array);
		}
		return result;
	}
	
	public Result getOutput(){
		return (Result)this.getResultObject();
	}
	
	private List<ParticipatedWishCount> deserializeParticipatedWishCounts(JSONArray jsonArray) {
		List<ParticipatedWishCount> participatedWishCountList = new ArrayList<ParticipatedWishCount>();
		
		// Each array element becomes one ParticipatedWishCount, kept in reply order.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			ParticipatedWishCount participatedWishCount = deserializeParticipatedWishCount(jsonObject);
			participatedWishCountList.add(participatedWishCount);
		}
		
		return participatedWishCountList;
	}
	
	private ParticipatedWishCount deserializeParticipatedWishCount(JSONObject jsonObject) {
    	ParticipatedWishCount participatedWishCount = new ParticipatedWishCount();
    	// Role arrives as an integer and is mapped through WishParticipantRole.valueOf; each of
    	// the four counts defaults to 0 when absent.
    	participatedWishCount.role = WishParticipantRole.valueOf(jsonObject.optInt("Role"));
    	participatedWishCount.BeforeClosedTimeSplitterCount = jsonObject.optInt("BeforeClosedTimeSplitterCount");
    	participatedWishCount.BeforeClosedTimeSplitterUnreadLogCount = jsonObject.optInt("BeforeClosedTimeSplitterUnreadLogCount");
    	participatedWishCount.AfterClosedTimeSplitterCount = jsonObject.optInt("AfterClosedTimeSplitterCount");
    	participatedWishCount.AfterClosedTimeSplitterUnreadLogCount = jsonObject.optInt("AfterClosedTimeSplitterUnreadLogCount");
        return participatedWishCount;
	}
	
	/**
	 * Adds the parsed counts to the code and description fields set in deserializeResult.
	 */
	public class Result extends HttpInvokeItemStandardOutput {
        public List<ParticipatedWishCount> participatedWishCounts;
    }
	
}
