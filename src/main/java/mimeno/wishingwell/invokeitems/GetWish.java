/*
 * Requests one wish by id with a timestamp converted from local time to UTC and formatted as a
 * date-time string, and turns the body into a Wish through Wish.deserializeWish; getOutput casts
 * the stored result back to Wish.
 */
package mimeno.wishingwell.invokeitems;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import mimeno.wishingwell.model.Wish;

import java.util.Date;

public class GetWish extends HttpInvokeItem {
	public Wish getOutput(){
		return (Wish)this.getResultObject();
	}
	
	public GetWish(Guid wishId, Date timestamp){
		String format = "/Wishes/{0}?timestamp={1}";

		String relativeUrl = UrlUtility.format(format, wishId, DateTimeUtility.getDateTimeString(DateTimeUtility.convertLocalToUtc(timestamp)));
		setRelativeUrl(relativeUrl);
		setMethod("GET");
	}

	@Override
	protected Object deserializeResult(String content) throws Exception {
		return Wish.deserializeWish(content);
	}
	
}
