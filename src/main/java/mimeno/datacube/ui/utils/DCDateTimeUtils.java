/*
 * Formats dates for display and parses the fixed text format yyyy-MM-dd HH:mm:ss. Methods that
 * take a UTC Date first shift it to local time through DateTimeUtility, then read its fields from
 * a Calendar. getShowTimeString builds on isToday and isYesterday to choose a relative label.
 * getHH zero-pads the month and day fields that are assembled by hand, so they stay two digits
 * wide. Methods that take a long treat it as epoch milliseconds in the device's default time zone.
 */
package mimeno.datacube.ui.utils;

import android.common.DateTimeUtility;

import mimeno.datacube.entity.SelectTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DCDateTimeUtils {
    public static final long time1900_1970 = 2208988800L;
    public static final String YY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String HH_MM = "HH:mm";
    public static final String YY_MM_DD = "yyyy-MM-dd";
    public static final String MM_DD = "MM-dd";

    /**
     * 将UTC时间转换为本地时间，格式为用户设定的格式同区域。
     *
     * @param utcDate
     * @return
     */
    public static String convertUtcToLocal(Date utcDate, String format) {
        Date time = DateTimeUtility.convertUtcToLocal(utcDate);
        return DateTimeUtility.getDateTimeString(time, format);
    }


    /**
     * 将本地时间转换为UTC时间，格式为用户设定的格式同区域。
     *
     * @param localDate
     * @return
     */
    public static String convertLocalToUtc(Date localDate, String format) {
        Date time = DateTimeUtility.convertLocalToUtc(localDate);
        return DateTimeUtility.getDateTimeString(time, format);
    }

    /**
     * 判断utc时间是否为今天
     *
     * @param utcDate
     * @return
     */
    public static boolean isToday(Date utcDate) {
        // Both sides are compared in local time, because the UTC value is converted first and
        // Calendar.getInstance uses the default zone. The test is therefore against the local
        // calendar day, not the UTC day.
        Date date = DateTimeUtility.convertUtcToLocal(utcDate);
        Calendar cal = DateTimeUtility.convertDateToCalendar(date);
        Calendar now = Calendar.getInstance();
        if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                cal.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * 判断utc时间是否为昨天
     *
     * @param utcDate
     * @return
     */
    public static boolean isYesterday(Date utcDate) {
        Date date = DateTimeUtility.convertUtcToLocal(utcDate);
        Calendar cal = DateTimeUtility.convertDateToCalendar(date);
        Calendar yesterday = Calendar.getInstance();
        // 减去一天，跨月、跨年时也能正确判断
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) &&
                cal.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)
                ) {
            return true;
        }
        return false;
    }

    /**
     * 获取发布时间显示的文本
     *
     * @param utcDate
     * @return
     */
    public static String getShowTimeString(Date utcDate) {
        // Picks one of four forms, tested in this order. The same local day gives only the time,
        // e.g. 14:05. The previous day gives 昨天 14:05. Another day in this year gives 08月08日
        // 14:05. Any other year is prefixed with the year, as in 2008年08月08日 14:05. The time part
        // always comes from the HH:mm pattern.
        StringBuilder strBuilder = new StringBuilder(16);
        Date date = DateTimeUtility.convertUtcToLocal(utcDate);
        Calendar now = Calendar.getInstance();
        String tempTimeString = DateTimeUtility.getDateTimeString(date, HH_MM);
        Calendar cal = DateTimeUtility.convertDateToCalendar(date);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // isToday and isYesterday convert their argument again themselves, so they are given
        // utcDate, not the already converted local date.
        if (isToday(utcDate)) {
            tempTimeString = strBuilder.append(tempTimeString).toString();
        } else if (isYesterday(utcDate)) {
            tempTimeString = strBuilder.append("昨天").append(" ").append(tempTimeString).toString();
        } else {
            if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                tempTimeString = strBuilder.append(getHH(month)).append("月").append(getHH(day)).append("日").append(" ").append(tempTimeString).toString();
                //此处日期必须为两位
            } else {
                tempTimeString = strBuilder.append(cal.get(Calendar.YEAR)).append("年").append(getHH(month)).append("月").append(getHH(day)).append("日").append(" ").append(tempTimeString).toString();
            }
        }
        return tempTimeString;
    }

    /**
     * 获取utc时间的月日文本，例：08月08日
     *
     * @param utcDate
     * @return
     */
    public static String getShowTimeMMDD(Date utcDate) {
        // Keeps only the padded month and day, and the result ends with a trailing space, e.g.
        // 08月08日 followed by one space.
        StringBuilder strBuilder = new StringBuilder(16);
        Date date = DateTimeUtility.convertUtcToLocal(utcDate);
        String tempTimeString = DateTimeUtility.getDateTimeString(date, HH_MM);
        Calendar cal = DateTimeUtility.convertDateToCalendar(date);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        tempTimeString = strBuilder.append(getHH(month)).append("月").append(getHH(day)).append("日").append(" ").toString();
        return tempTimeString;
    }


    /**
     * Adds one leading zero to values below 10, so 8 gives 08. Values of 10 or more are returned
     * unchanged, so 12 stays 12 and a year such as 2008 is never cut.
     */
    public static String getHH(int value) {
        String padded;
        if (value < 10) {
            padded = ("0" + value);
        } else {
            padded = value + "";
        }
        return padded;
    }


    /**
     * 取单前时间的字符串例：2008-08-08
     */

    public static String getDateYY_MM_DD(long date) {
        // The milliseconds are read in the default time zone, and Calendar months are zero-based,
        // hence the +1. For example, a value falling on the eighth of August has month 7, which is
        // printed as 08, giving 2008-08-08.
        Calendar g = Calendar.getInstance();
        g.setTimeInMillis(date);
        StringBuilder builder = new StringBuilder(16);

        builder.append(g.get(Calendar.YEAR)).append("-")
                .append(getHH(g.get(Calendar.MONTH) + 1)).append("-")
                .append(getHH(g.get(Calendar.DAY_OF_MONTH)));

        return builder.toString();
    }

    /**
     * 取单前时间的字符串例：23:33
     *
     * @param date
     * @return
     */

    public static String getTimeHH_MM(long date) {
        Calendar g = Calendar.getInstance();
        g.setTimeInMillis(date);
        StringBuilder builder = new StringBuilder(16);

        builder.append(getHH(g.get(Calendar.HOUR_OF_DAY))).append(":")
                .append(getHH(g.get(Calendar.MINUTE)));

        return builder.toString();
    }


    /**
     * 格式化时间
     * @param beginTime
     * @return
     */
    public static String fromatTime(String beginTime) {
        // Parses the full date-time pattern but keeps only the date, so 2008-08-08 23:33:00 gives
        // 2008年08月08日 with a trailing space. On a ParseException the stack trace is printed and
        // the calendar still holds the current time, so today's date is returned instead of an
        // error.
        SimpleDateFormat format = new SimpleDateFormat(YY_MM_DD_HH_MM_SS);
        Calendar calendar = Calendar.getInstance();
        try {
            Date curDate = format.parse(beginTime);
            calendar.setTimeInMillis(curDate.getTime());
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        StringBuilder sb = new StringBuilder(16);
        sb.append(calendar.get(Calendar.YEAR)).append("年")
                .append(getHH(calendar.get(Calendar.MONTH) + 1)).append("月")
                .append(getHH(calendar.get(Calendar.DAY_OF_MONTH))).append("日").append(" ");
        String tempTimeString = sb.toString();
        return tempTimeString;
    }


    /**
     * 将字符串转换为，Calendar对象
     *
     * @param beginTime
     * @return
     */
    public static Calendar timeStrToCal(String beginTime) {
        // Uses the same parsing as fromatTime. On a ParseException the returned Calendar holds the
        // current moment, so a caller cannot tell a failed parse from the present time.
        SimpleDateFormat format = new SimpleDateFormat(YY_MM_DD_HH_MM_SS);
        Calendar calendar = Calendar.getInstance();
        try {
            Date curDate = format.parse(beginTime);
            calendar.setTimeInMillis(curDate.getTime());
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
       return calendar;
    }

    /**
     * Months from SelectTime are treated as zero-based, as in Calendar, so 1 is added before
     * padding. The short form, e.g. 08月01日 - 08月31日, is used only when both the begin and end
     * years equal the current year. If either year differs, both ends carry their year before the
     * month.
     */
    public static String getTitleTime(SelectTime time){
        Calendar calendar = Calendar.getInstance();
        StringBuilder sb =new StringBuilder(16);
        if (time.getBeginYear()==calendar.get(Calendar.YEAR)&&time.getEndYear() ==calendar.get(Calendar.YEAR)){
            sb.append(getHH(time.getBeginMonth() + 1)).append("月")
                    .append(getHH(time.getBeginDay())).append("日")
                    .append(" - ")
                    .append(getHH(time.getEndMonth() + 1)).append("月")
                    .append(getHH(time.getEndDay())).append("日");
        }else {
            sb.append(time.getBeginYear()).append("年")
                    .append(getHH(time.getBeginMonth() + 1)).append("月")
                    .append(getHH(time.getBeginDay())).append("日")
                    .append(" - ")
                    .append(time.getEndYear()).append("年")
                    .append(getHH(time.getEndMonth() + 1)).append("月")
                    .append(getHH(time.getEndDay())).append("日");
        }
        return sb.toString();
    }


}
