package android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the services exchange them: "yyyy-MM-dd'T'HH:mm:ss.SSS", in UTC by convention, with
 * conversions between UTC and the device's local time.
 */
public class DateTimeUtility {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private static final String[] PARSE_FORMATS = {
            DATE_TIME_FORMAT, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static String getDateTimeString(Date date) {
        return getDateTimeString(date, DATE_TIME_FORMAT);
    }

    public static String getDateTimeString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /** Parses the services' date text (with or without fraction, a trailing Z ignored); null if none fits. */
    public static Date covertStringToDate(String text) {
        if (text == null) return null;
        String s = text.trim();
        if (s.endsWith("Z")) s = s.substring(0, s.length() - 1);
        int dot = s.indexOf('.');
        if (dot > 0 && s.length() - dot > 4) s = s.substring(0, dot + 4);
        else if (dot > 0 && s.length() - dot > 1) s = (s + "00").substring(0, dot + 4);
        for (String format : PARSE_FORMATS) {
            Date date = parse(s, format, false);
            if (date != null) return date;
        }
        return null;
    }

    /** Parses the text in the format, leniently: a day past the month's end rolls into the next month. */
    public static Date covertStringToDate(String text, String format) {
        return parse(text, format, true);
    }

    private static Date parse(String text, String format, boolean lenient) {
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
        parser.setLenient(lenient);
        try {
            return parser.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date convertUtcToLocal(Date utc) {
        if (utc == null) return null;
        return new Date(utc.getTime() + TimeZone.getDefault().getOffset(utc.getTime()));
    }

    public static Date convertLocalToUtc(Date local) {
        if (local == null) return null;
        return new Date(local.getTime() - TimeZone.getDefault().getOffset(local.getTime()));
    }

    public static Calendar convertDateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static int getDaysOfCurrentMonth() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
