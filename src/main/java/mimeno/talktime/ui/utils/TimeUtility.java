/*
 * Turns a Date into a short, localized relative label, using string resources read through the
 * Context stored by initialize. initialize must run before the first call, because
 * getResourceString reads from that static context. generateDateTimeString compares dates as
 * "yyyy-MM-dd" text against now and yesterday, then against the start of the current Monday-based
 * week and the current year. It falls back to the full "yyyy-MM-dd" string.
 */
package mimeno.talktime.ui.utils;

import android.common.DateTimeUtility;
import android.content.Context;

import mimeno.talktime.ui.R;

import java.util.Calendar;
import java.util.Date;

public class TimeUtility {
	private static Context _context;
	public static void initialize(Context context) {
		_context = context;
	}
	
	public static String generateDateTimeString(Date date) {
		Date now = new Date(System.currentTimeMillis());
		String targetDateString = DateTimeUtility.getDateTimeString(date, "yyyy-MM-dd");
		
		Calendar targetCalendar = DateTimeUtility.convertDateToCalendar(date);
		if (DateTimeUtility.getDateTimeString(now, "yyyy-MM-dd").equals(targetDateString)) {
			// For today, the time-of-day label runs straight into the clock time with no
			// separator, so 09:05 becomes the morning string followed by "09:05".
			targetDateString = getTimeSectionString(targetCalendar) + DateTimeUtility.getDateTimeString(date, "HH:mm");
		}
		else if (DateTimeUtility.getDateTimeString(getYesterdayCalendar().getTime(), "yyyy-MM-dd").equals(targetDateString)) {
			targetDateString = getResourceString(R.string.yesterday) + getTimeSectionString(targetCalendar); 
		}
		else if (date.getTime() > getFirstDayOfWeekCalendar().getTime().getTime()) {
			targetDateString = getWeekDateString(targetCalendar) + getTimeSectionString(targetCalendar); 
		}
		else if (targetCalendar.get(Calendar.YEAR) == DateTimeUtility.convertDateToCalendar(now).get(Calendar.YEAR)) {
			targetDateString = DateTimeUtility.getDateTimeString(date, "MM-dd"); 
		}
		
		return targetDateString;
	}
	
	private static String getTimeSectionString(Calendar calendar) {
		String result = "";
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Hours 0 to 11 are morning, 12 is noon, 13 to 17 are afternoon, and 18 to 23 are evening;
		// for example, 15:30 gives the afternoon string.
		if (hour < 12)
			result = getResourceString(R.string.morning);
		else if (hour >= 12 && hour < 13)
			result = getResourceString(R.string.noon);
		else if (hour >= 13 && hour < 18)
			result = getResourceString(R.string.afternoon);
		else 
			result = getResourceString(R.string.evening);
		
		return result;
	}
	
	private static String getWeekDateString(Calendar calendar) {
		String result = "";
		int dateOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		switch (dateOfWeek) {
		case Calendar.MONDAY:
			result = getResourceString(R.string.Monday);
			break;
		case Calendar.TUESDAY:
			result = getResourceString(R.string.Tuesday);
			break;
		case Calendar.WEDNESDAY:
			result = getResourceString(R.string.Wednesday);
			break;
		case Calendar.THURSDAY:
			result = getResourceString(R.string.Thursday);
			break;
		case Calendar.FRIDAY:
			result = getResourceString(R.string.Friday);
			break;
		case Calendar.SATURDAY:
			result = getResourceString(R.string.Saturday);
			break;
		case Calendar.SUNDAY:
			result = getResourceString(R.string.Sunday);
			break;
		}
		
		return result;
	}
	
	private static Calendar getYesterdayCalendar(){
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		// Only the date part reaches the comparison, so zeroing the time just keeps the value at
		// midnight.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c;
	}
	
	private static Calendar getFirstDayOfWeekCalendar(){
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK counts Sunday as 1, and Sunday is remapped to 7 so the week starts on
		// Monday. On a Wednesday (4), dow is 3 and the calendar moves back 2 days; on a Sunday it
		// moves back 6 days.
		int dow = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dow == 0)
			dow = 7;
		c.add(Calendar.DATE, - dow + 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c;
	}
	
	private static String getResourceString(int resId) {
		return _context.getResources().getString(resId);
	}
}
