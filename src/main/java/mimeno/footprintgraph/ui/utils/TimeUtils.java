package mimeno.footprintgraph.ui.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Local begin and end times of the periods the history filters by: today, yesterday, this week
 * (from Monday), this month, this quarter, this year and last year. A period ends at its last
 * millisecond.
 */
public class TimeUtils {

    private static Calendar dayStart(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar;
    }

    /** The last millisecond before the given start of the next period. */
    private static Date endBefore(Calendar nextStart) {
        return new Date(nextStart.getTimeInMillis() - 1);
    }

    public static Date getTimesMorning() {
        return dayStart(0).getTime();
    }

    public static Date getTimesNight() {
        return endBefore(dayStart(1));
    }

    public static Date getYesterdayMorning() {
        return dayStart(-1).getTime();
    }

    public static Date getYesterdayNight() {
        return endBefore(dayStart(0));
    }

    private static Calendar weekStart() {
        Calendar calendar = dayStart(0);
        // Monday is the first day of the week: Sunday goes back 6 days, Monday 0.
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return calendar;
    }

    public static Date getTimesWeekMorning() {
        return weekStart().getTime();
    }

    public static Date getTimesWeeknight() {
        Calendar calendar = weekStart();
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return endBefore(calendar);
    }

    private static Calendar monthStart(int monthOffset, int months) {
        Calendar calendar = dayStart(0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / months * months);
        calendar.add(Calendar.MONTH, monthOffset);
        return calendar;
    }

    public static Date getTimesMonthMorning() {
        return monthStart(0, 1).getTime();
    }

    public static Date getTimesMonthNight() {
        return endBefore(monthStart(1, 1));
    }

    public static Date getCurrentQuarterStartTime() {
        return monthStart(0, 3).getTime();
    }

    public static Date getCurrentQuarterEndTime() {
        return endBefore(monthStart(3, 3));
    }

    public static Date getCurrentYearStartTime() {
        return monthStart(0, 12).getTime();
    }

    public static Date getCurrentYearEndTime() {
        return endBefore(monthStart(12, 12));
    }

    public static Date getLastYearStartTime() {
        return monthStart(-12, 12).getTime();
    }

    public static Date getLastYearEndTime() {
        return endBefore(monthStart(0, 12));
    }
}
