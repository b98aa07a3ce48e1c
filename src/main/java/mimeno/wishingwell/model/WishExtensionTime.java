/*
 * Represents one time slot from a wish extension: a begin time, a length in seconds and a full-day
 * flag, parsed from a TimeSlots JSON array. The formatting methods render the begin time as date,
 * time and weekday strings through Android string resources, and isFullDay chooses between the
 * date-only and the date-plus-time layout. Duration helpers convert seconds to hours, and the
 * static aggregators sum hours across a list of slots.
 */
package mimeno.wishingwell.model;

import android.common.DateTimeUtility;
import android.content.Context;

import mimeno.wishingwell.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishExtensionTime {
	private Date beginTime;
	private long lengthSeconds;
	private boolean isFullDay; // 是否为全天
	private final long SECONDS_PER_HOUR = 60 * 60L;//一个小时的秒数
	private final String STANDARD_YEAR_MONTH_DAY = "yyyy-MM-dd" ;
	private final String STANDARD_TIME = "HH:mm" ;

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * Adds the length in milliseconds to beginTime; for example, 7200 seconds puts the end two
	 * hours later. beginTime must be set first.
	 */
	public Date getEndTime() {
		Date endTime = new Date(beginTime.getTime() + lengthSeconds * 1000L);
		return endTime;
	}

	public long getTimeLengthSeconds() {
		return this.lengthSeconds;
	}

	public boolean isFullDay() {
		return isFullDay;
	}

	public void setFullDay(boolean isFullDay) {
		this.isFullDay = isFullDay;
	}

	/**
	 * 解析 "TimeSlots" 数组中的 BeginTime、Length、IsFullDay
	 */
	public static List<WishExtensionTime> parseWishExtensionTime(
			JSONObject jsonObject) {
		// A missing TimeSlots key gives an empty list. Fields absent from a slot fall back through
		// the opt methods to a length of 0 and a full-day flag of false.
		JSONArray lengthSlotsjArray = jsonObject.optJSONArray("TimeSlots");
		List<WishExtensionTime> wishExtensionTimes = new ArrayList<WishExtensionTime>();
		if (lengthSlotsjArray != null) {
			for (int i = 0; i < lengthSlotsjArray.length(); i++) {
				JSONObject jsonObjectTemp = lengthSlotsjArray.optJSONObject(i);
				WishExtensionTime wishExtensionTime = new WishExtensionTime();
				wishExtensionTime.beginTime = DateTimeUtility
						.covertStringToDate(jsonObjectTemp
								.optString("BeginTime"));
				wishExtensionTime.lengthSeconds = jsonObjectTemp
						.optLong("Length");
				wishExtensionTime.isFullDay=jsonObjectTemp.optBoolean("IsFullDay");
				wishExtensionTimes.add(wishExtensionTime);
			}
		}
		return wishExtensionTimes;
	}
	
	public String getYearToDate(){
		return getYearToDate(STANDARD_YEAR_MONTH_DAY);
	}
	
	
	/**
	 * The parameter is the pattern actually used, and it shadows the constant of the same name.
	 */
	public String getYearToDate(String STANDARD_YEAR_MONTH_DAY){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STANDARD_YEAR_MONTH_DAY);
		return simpleDateFormat.format(beginTime);
	}
	public String getStandardTime(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STANDARD_TIME);
		return simpleDateFormat.format(beginTime);
	}
	
	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the
	 * array index; a Wednesday begin time gives 4 - 1 = 3, the Wednesday string. Uses the default
	 * time zone.
	 */
	public String getWeek(Context context){
		String[] weekday = new String[7];
		weekday[0] = context.getString(R.string.Sunday) ;
		weekday[1] = context.getString(R.string.Monday) ;
		weekday[2] = context.getString(R.string.Tuesday) ;
		weekday[3] = context.getString(R.string.Wednesday) ;
		weekday[4] = context.getString(R.string.Thursday) ;
		weekday[5] = context.getString(R.string.Friday) ;
		weekday[6] = context.getString(R.string.Saturday) ;
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginTime);
		int dayFlag = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return weekday[dayFlag];
	}
	public String getDateTimeString(Context context){
		String timeString;
		if (isFullDay) {
			timeString = getYearToDate() ;
        }else{
        	timeString = String.format(context.getString(R.string.ww_detail_date_time),getYearToDate(),getStandardTime()) ;
        }
		
		return timeString;
	}
	/**
	 * For a slot that is not full-day, the text has the start time, the begin string and the
	 * length in hours as a double, then a literal hours suffix; for example, 5400 seconds gives
	 * 1.5.
	 */
	public String getShareDateTimeString(Context context){
		String timeString;
		if (isFullDay) {
        	timeString = String.format(context.getString(R.string.ww_home_share_date_time_all_day),getYearToDate("yyyy-MM-dd"),getWeek(context)) ;
        }else{
        	timeString = String.format(context.getString(R.string.ww_detail_date_time),
        			getYearToDate("yyyy-MM-dd"),
        			getStandardTime()
        			+ context.getString(R.string.begin)
        			+ (getTimeLengthSeconds()/60.0)/60.0)+"小时";
        }
		
		return timeString;
	}
	public String getDateDiffInHours(Context context){
		String timeString = "";
		if (isFullDay) {
			timeString = context.getString(R.string.ww_detail_one_day) ;
        }else{
        	timeString = getDurationInHours()
        			+ context.getString(R.string.ww_detail_hour);
        }
		return timeString;
	}
	
	/**
	 * Float division; for example, 5400 seconds gives 5400 / 3600 = 1.5 hours.
	 */
	public float getDurationInHours(){
		float hour = getTimeLengthSeconds()*1f/SECONDS_PER_HOUR;
		return hour;
	}
	
   public String getShareDateTimeDescription(Context context){
	   return getShareDateTimeString(context);
   }
   
   /**
    * 获取参与时间的持续时间的总和
    */
   public static String getHoursOfAggregation(List<WishExtensionTime> wishExtensionTimes,Context context){
	   // Sums the hours of each slot, and a null list gives 0. For example, slots of 3600 and 5400
	   // seconds give 2.5 followed by the hour unit string.
	   float ggregationHours = 0 ;
	   if (wishExtensionTimes!=null) {
		   for (int i = 0; i < wishExtensionTimes.size(); i++) {
			   WishExtensionTime wishExtensionTime = wishExtensionTimes.get(i) ;
			   float hour = wishExtensionTime.getDurationInHours() ;
			   ggregationHours =ggregationHours+hour;
		   }
	   }
	   return ggregationHours+context.getString(R.string.ww_detail_hour) ;
   }
   /**
    * Same sum as the String overload, returned as a number.
    */
   public static float getHoursOfAggregation(List<WishExtensionTime> wishExtensionTimes){
	   float ggregationHours = 0 ;
	   if (wishExtensionTimes!=null) {
		   for (int i = 0; i < wishExtensionTimes.size(); i++) {
			   WishExtensionTime wishExtensionTime = wishExtensionTimes.get(i) ;
			   float hour = wishExtensionTime.getDurationInHours() ;
			   ggregationHours =ggregationHours+hour;
		   }
	   }
	   return ggregationHours ;
   }
}
