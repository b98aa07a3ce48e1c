/*
 * Static helpers that turn calendar values into display text. getMonthEn maps a 1-based month
 * number to a fixed English name. getWeek maps the weekday of a Date to a string resource in one
 * of three variants, and getTimeSlot maps an hour of day to a part-of-day resource. getMonthEn
 * returns literal strings, while the other two read text through the application context's
 * resources, so that context must be available when they are called. The formatter classes call
 * getMonthEn and getWeek in their English branches.
 */
package collaboration.infrastructure.time;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.R;

import java.util.Calendar;
import java.util.Date;

public class MouthWeekNumEnTrans {

    /**
     * month is 1-based: 1 gives Jan or January, 12 gives Dec or December, and isSimple picks the
     * three-letter form. A value outside 1..12 matches no case, so monthEn keeps its null and the
     * method returns null instead of throwing.
     */
    public static String getMonthEn(int month, boolean isSimple){
        String monthEn = null;
        switch (month){
            case 1:
                if(isSimple){
                    monthEn = "Jan";
                }else{
                    monthEn = "January";
                }

                break;
            case 2:
                if(isSimple){
                    monthEn = "Feb";
                }else{
                    monthEn = "February";
                }
                break;
            case 3:
                if(isSimple){
                    monthEn = "Mar";
                }else{
                    monthEn = "March";
                }
                break;
            case 4:
                if(isSimple){
                    monthEn = "Apr";
                }else{
                    monthEn = "April";
                }
                break;
            // May is the one month whose short and full forms are the same, so both branches
            // assign the same text.
            case 5:
                if(isSimple){
                    monthEn = "May";
                }else{
                    monthEn = "May";
                }
                break;
            case 6:
                if(isSimple){
                    monthEn = "Jun";
                }else{
                    monthEn = "June";
                }
                break;
            case 7:
                if(isSimple){
                    monthEn = "Jul";
                }else{
                    monthEn = "July";
                }
                break;
            case 8:
                if(isSimple){
                    monthEn = "Aug";
                }else{
                    monthEn = "August";
                }
                break;
            case 9:
                if(isSimple){
                    monthEn = "Sep";
                }else{
                    monthEn = "September";
                }
                break;
            case 10:
                if(isSimple){
                    monthEn = "Oct";
                }else{
                    monthEn = "October";
                }
                break;
            case 11:
                if(isSimple){
                    monthEn = "Nov";
                }else{
                    monthEn = "November";
                }
                break;
            case 12:
                if(isSimple){
                    monthEn = "Dec";
                }else{
                    monthEn = "December";
                }
                break;
        }
        return monthEn;
    }

    /**
     * A null date is rejected with IllegalArgumentException. The weekday is read from a Calendar
     * set to d in the default time zone, so the same instant can yield a different day on devices
     * in different zones.
     */
    public static String getWeek(Date d, boolean isCn, boolean isSimpleEn) {

        if (d == null) {
            throw new IllegalArgumentException("Date not null int getWeek()");
        }
        String result;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // In every branch isCn is tested before isSimpleEn, so when both are true the cn text
        // wins; isSimpleEn only chooses between the short and full English resources. For example,
        // a Monday with isCn false and isSimpleEn true yields monday_en_simple.
        if (Calendar.MONDAY == c.get(Calendar.DAY_OF_WEEK)) {
            if (isCn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.monday_cn);
            } else if (isSimpleEn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.monday_en_simple);
            } else {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.monday_en);
            }
        } else if (Calendar.TUESDAY == c.get(Calendar.DAY_OF_WEEK)) {
            if (isCn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.tuesday_cn);
            } else if(isSimpleEn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.tuesday_en_simple);
            }else {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.tuesday_en);
            }
        } else if (Calendar.WEDNESDAY == c.get(Calendar.DAY_OF_WEEK)) {
            if (isCn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.wednesday_cn);
            } else if(isSimpleEn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.wednesday_en_simple);
            }else {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.wednesday_en);
            }
        } else if (Calendar.THURSDAY == c.get(Calendar.DAY_OF_WEEK)) {
            if (isCn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.thursday_cn);
            } else if(isSimpleEn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.thursday_en_simple);
            }else {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.thursday_en);
            }
        } else if (Calendar.FRIDAY == c.get(Calendar.DAY_OF_WEEK)) {
            if (isCn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.friday_cn);
            } else if(isSimpleEn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.friday_en_simple);
            }else {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.friday_en);
            }
        } else if (Calendar.SATURDAY == c.get(Calendar.DAY_OF_WEEK)) {
            if (isCn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.saturday_cn);
            } else if(isSimpleEn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.saturday_en_simple);
            } else {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.saturday_en);
            }
        } else if (Calendar.SUNDAY == c.get(Calendar.DAY_OF_WEEK)) {
            if (isCn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.sunday_cn);
            } else if(isSimpleEn) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.sunday_en_simple);
            }else {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.sunday_en);
            }
        } else {
            // Reached only if DAY_OF_WEEK returns something other than the seven weekday
            // constants, which the branches above cover in full.
            throw new IllegalArgumentException("Date error int getWeek()");
        }
        return result;
    }

    /**
     * Hours outside 0..23 throw IllegalArgumentException before any lookup, so callers must pass a
     * 24-hour value, not a 12-hour one.
     */
    public static String getTimeSlot(int hourOfDay){
        if(hourOfDay < 0 || hourOfDay > 23){
            throw new IllegalArgumentException("hourOfDay should in 0 ~ 23");
        }
        String result;
        // The ranges are contiguous and cover 0..23: 0-5 before_dawn, 6-9 morning, 10-11
        // morning_late, 12 noon, 13-17 afternoon, and 18-23 fall to night. For example, hourOfDay
        // 11 gives morning_late and 18 gives night. The hourOfDay >= 0 test repeats the guard
        // above.
        if(hourOfDay >=0 && hourOfDay <= 5){
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.before_dawn);
        }else if(6 <= hourOfDay && hourOfDay <= 9){
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.morning);
        }else if(10 <= hourOfDay && hourOfDay <= 11){
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.morning_late);
        }else if(hourOfDay == 12){
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.noon);
        }else if(13 <= hourOfDay && hourOfDay <= 17){
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.afternoon);
        }else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.night);
        }
        return result;
    }
}
