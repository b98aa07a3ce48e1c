package mimeno.datacube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import mimeno.datacube.entity.SelectTime;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.ui.R;

/** Report values as the service keeps them (numbers ×1e6, times in UTC) and the day ranges of SelectTime. */
@RunWith(RobolectricTestRunner.class)
public class ReportValuesTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void propertyValuesReadAsTheirType() {
        assertEquals(ReportPropertyType.Currency, ReportPropertyType.stringToValue("Currency"));
        assertEquals(ReportPropertyType.Unknown, ReportPropertyType.stringToValue("Boolean"));
        assertTrue(ReportPropertyType.isNumType("Percentage") && ReportPropertyType.isNumType(ReportPropertyType.Integer));
        assertFalse(ReportPropertyType.isNumType("Date") || ReportPropertyType.isNumType("String"));
        assertTrue(ReportPropertyType.isTimeType("TimeSpan") && !ReportPropertyType.isTimeType("Currency"));

        assertEquals("1200.5", ReportPropertyType.getTotalNum(ReportPropertyType.Currency, 1200500000L));
        assertEquals("1.234567", ReportPropertyType.getTotalNum(ReportPropertyType.Decimal6Places, 1234567L));
        assertEquals("3", ReportPropertyType.getTotalNum(ReportPropertyType.Integer, 3L));
        // 2024-03-01 20:00 UTC is 2024-03-02 04:00 in UTC+8.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Calendar utcWallClock = Calendar.getInstance();
        utcWallClock.clear();
        utcWallClock.set(2024, Calendar.MARCH, 1, 20, 0);
        long l0 = utcWallClock.getTimeInMillis();
        assertEquals("2024-03-02", ReportPropertyType.getNumUTCToLocal(ReportPropertyType.Date, l0));
        assertEquals("2024-03-02 04:00", ReportPropertyType.getNumUTCToLocal(ReportPropertyType.DateTime, l0));

        String[] labels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.dc_create_report_template_type_arrays);
        assertEquals("Currency", ReportPropertyType.stringToContent(labels, "Currency"));
    }

    @Test
    public void selectTimeRangesAreWholeLocalDays() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        SelectTime time = new SelectTime();
        time.setSelectDate(2);
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), time.getBeginTime().get(Calendar.DAY_OF_YEAR));
        assertEquals(0, time.getBeginTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(23, time.getEndTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), time.getEndTime().get(Calendar.DAY_OF_YEAR));

        time.setSelectDate(3);
        assertEquals(now.getFirstDayOfWeek(), time.getBeginTime().get(Calendar.DAY_OF_WEEK));
        Calendar weekEnd = (Calendar) time.getBeginTime().clone();
        weekEnd.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(weekEnd.get(Calendar.DAY_OF_YEAR), time.getEndTime().get(Calendar.DAY_OF_YEAR));

        time.setSelectDate(4);
        assertEquals(1, time.getBeginDay());
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), time.getEndDay());

        // Kept as UTC texts between screens.
        time.setTimeToFPS(context);
        SelectTime saved = new SelectTime();
        saved.setSelectDate(1);
        saved.setSPFToTime(context);
        assertEquals(time.getBeginTime().getTimeInMillis(), saved.getBeginTime().getTimeInMillis());
        assertEquals(time.getUTCEndTimeSer(), saved.getUTCEndTimeSer());

        saved.setBeginTime(2024, Calendar.MAY, 2);
        saved.setEndTime(2024, Calendar.MAY, 1);
        assertFalse(saved.checkTime());
    }
}
