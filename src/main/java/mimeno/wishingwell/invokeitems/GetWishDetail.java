package mimeno.wishingwell.invokeitems;

import android.common.Guid;

import java.util.Date;

/**
 * The wish as the service holds it now, fetched again to see whether it changed (its Timestamp
 * and Status); the same request as GetWish.
 */
public class GetWishDetail extends GetWish {

	public GetWishDetail(Guid wishId, Date timestamp) {
		super(wishId, timestamp);
	}
}
