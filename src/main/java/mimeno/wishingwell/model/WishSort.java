/*
 * Sort orders for wish lists, each with an int code: toInt maps the constants to 0 through 3, and
 * valueOf(int) maps the codes back.
 */
package mimeno.wishingwell.model;

public enum WishSort {
	CreatedTimeDescending,
	DueTimeAscending,
	UpdateTimeDescending,
	TimestampDescending;
	
	public int toInt(){
		if (this.equals(WishSort.CreatedTimeDescending))
			return 0;
		if (this.equals(WishSort.DueTimeAscending))
			return 1;
    	if (this.equals(WishSort.UpdateTimeDescending))
    		return 2;
    	if (this.equals(WishSort.TimestampDescending))
    		return 3;
    	return -1;
	}
	/**
	 * Any code outside 0 to 3 falls back to CreatedTimeDescending.
	 */
	public static WishSort valueOf(int n){
		switch(n){
		case 0:
			return CreatedTimeDescending;
		case 1:
			return DueTimeAscending;
		case 2:
			return UpdateTimeDescending;
		case 3:
			return TimestampDescending;
		}
		return CreatedTimeDescending;
		
	}
}
