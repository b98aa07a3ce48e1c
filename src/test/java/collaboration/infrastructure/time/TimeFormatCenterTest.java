/*
 * Compares TimeFormatCenter's text for several formatter types with the expected text for dates of
 * different ages. setUp picks a default zone in which the current moment falls near noon, builds
 * every date from that moment, and tearDown restores the zone. Most expected texts come from
 * SimpleDateFormat under the same zone, so the tests hold whenever they run. Fixed labels are used
 * only for dates set to 10:00.
 */
package collaboration.infrastructure.time;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import collaboration.infrastructure.time.TimeFormatCenter.TimeFormatType;
import mimeno.testing.AppTestRunner;

/** The time texts of the formatter types the screens use, for each age of a date. */
@RunWith(AppTestRunner.class)
public class TimeFormatCenterTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so it starts with Sunday, because Calendar.SUNDAY is 1.
     */
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private Date now;
    private Date minutesAgo;
    private Date hoursAgo;
    private Date inTwoHours;
    private Date yesterday;
    private Date threeDaysAgo;
    private Date tenDaysAgo;
    private Date lastYear;
    private TimeZone zone;

    @Before
    public void setUp() {
        // A zone where it is about noon now, so that two hours ago is still today.
        zone = TimeZone.getDefault();
        // Milliseconds divided by 3600000 give whole hours since the epoch, and modulo 24 gives
        // the current UTC hour.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Example: at 15:xx UTC the offset is 12 - 15 = -3, so local time in GMT-3 is 12:xx; at
        // 00:xx UTC it is GMT+12.
        int offset = Math.max(-12, Math.min(14, 12 - utcHour));
        // %+d always writes the sign, giving zone ids such as "GMT-3" or "GMT+12".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        now = new Date();
        minutesAgo = new Date(now.getTime() - 5 * 60 * 1000);
        hoursAgo = new Date(now.getTime() - 2 * 60 * 60 * 1000);
        // At about noon, both two hours before and two hours after stay on today's date.
        inTwoHours = new Date(now.getTime() + 2 * 60 * 60 * 1000);
        yesterday = daysAgoAtTen(1);
        threeDaysAgo = daysAgoAtTen(3);
        tenDaysAgo = daysAgoAtTen(10);
        // 400 days back always lands in an earlier year.
        lastYear = daysAgoAtTen(400);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Ten days ago in the text of a date of this year, or (early in January) of another year. */
    private String tenDaysAgoText(String thisYearPattern) {
        // In early January, ten days ago falls in the previous year, and then the full-year
        // pattern is expected.
        return text(year(tenDaysAgo) == year(now) ? thisYearPattern : "yyyy年M月d日", tenDaysAgo);
    }

    @Test
    public void footPrint() {
        assertEquals(text("HH:mm", now), format(TimeFormatType.FootPrint, now));
        assertEquals(text("HH:mm", minutesAgo), format(TimeFormatType.FootPrint, minutesAgo));
        assertEquals(text("HH:mm", hoursAgo), format(TimeFormatType.FootPrint, hoursAgo));
        // Yesterday shows a fixed label plus the time, and dates within the week show the weekday
        // name.
        assertEquals("昨天 10:00", format(TimeFormatType.FootPrint, yesterday));
        assertEquals(weekday(threeDaysAgo) + " 10:00", format(TimeFormatType.FootPrint, threeDaysAgo));
        assertEquals(tenDaysAgoText("M月d日 10:00"), format(TimeFormatType.FootPrint, tenDaysAgo));
        assertEquals(text("yyyy年M月d日", lastYear), format(TimeFormatType.FootPrint, lastYear));
    }

    @Test
    public void mail() {
        assertEquals(text("HH:mm", now), format(TimeFormatType.Mail, now));
        assertEquals(text("HH:mm", minutesAgo), format(TimeFormatType.Mail, minutesAgo));
        assertEquals(text("HH:mm", hoursAgo), format(TimeFormatType.Mail, hoursAgo));
        // A time later than now is shown as a full date, not as a time of day.
        assertEquals(text("yyyy年M月d日", inTwoHours), format(TimeFormatType.Mail, inTwoHours));
        assertEquals("昨天 10:00", format(TimeFormatType.Mail, yesterday));
        // Mail shows month and day for a date three days old, where FootPrint shows the weekday.
        assertEquals(text("M月d日", threeDaysAgo), format(TimeFormatType.Mail, threeDaysAgo));
        assertEquals(tenDaysAgoText("M月d日"), format(TimeFormatType.Mail, tenDaysAgo));
        assertEquals(text("yyyy年M月d日", lastYear), format(TimeFormatType.Mail, lastYear));
    }

    @Test
    public void instantTalkDetail() {
        // Message rows pass true; the task log passes nothing and keeps the last flag given.
        assertEquals(slot(now) + " " + text("HH:mm", now), format(TimeFormatType.InstantTalkDetail, now, true));
        assertEquals(slot(now) + " " + text("HH:mm", now), format(TimeFormatType.InstantTalkDetail, now));
        assertEquals("", format(TimeFormatType.InstantTalkDetail, now, false));
        assertEquals(slot(minutesAgo) + " " + text("HH:mm", minutesAgo), format(TimeFormatType.InstantTalkDetail, minutesAgo));
        assertEquals(slot(hoursAgo) + " " + text("HH:mm", hoursAgo), format(TimeFormatType.InstantTalkDetail, hoursAgo));
        // 10:00 falls in slot()'s 10–11 band, which is why the period text is a fixed literal for
        // these dates.
        assertEquals("昨天 上午 10:00", format(TimeFormatType.InstantTalkDetail, yesterday));
        assertEquals(weekday(threeDaysAgo) + " 上午 10:00", format(TimeFormatType.InstantTalkDetail, threeDaysAgo));
        assertEquals(tenDaysAgoText("M月d日 上午 10:00"), format(TimeFormatType.InstantTalkDetail, tenDaysAgo));
        assertEquals(text("yyyy年M月d日", lastYear), format(TimeFormatType.InstantTalkDetail, lastYear));
    }

    @Test
    public void newsDetail() {
        // NewsDetail gives the full date and time whatever the age of the date.
        assertEquals(text("yyyy年M月d日 HH:mm", now), format(TimeFormatType.NewsDetail, now));
        assertEquals(text("yyyy年M月d日 HH:mm", yesterday), format(TimeFormatType.NewsDetail, yesterday));
        assertEquals(text("yyyy年M月d日 HH:mm", lastYear), format(TimeFormatType.NewsDetail, lastYear));
    }

    private static String format(TimeFormatType type, Date date, Object... params) {
        return TimeFormatCenter.timeFormat(type, date, params);
    }

    private static String text(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Adding to DAY_OF_YEAR rolls over into earlier years; the hour and minute are set after the
     * shift, and seconds keep the current value, which HH:mm never shows.
     */
    private static Date daysAgoAtTen(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static int year(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    private static String weekday(Date date) {
        return WEEKDAYS[calendar(date).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** The period of the day the app names for the hour. */
    private static String slot(Date date) {
        int hour = calendar(date).get(Calendar.HOUR_OF_DAY);
        // The bands are hours 0–5, 6–9, 10–11, 12, 13–17 and 18–23.
        return hour <= 5 ? "凌晨" : hour <= 9 ? "早上" : hour <= 11 ? "上午" : hour == 12 ? "中午" : hour <= 17 ? "下午" : "晚上";
    }
}
