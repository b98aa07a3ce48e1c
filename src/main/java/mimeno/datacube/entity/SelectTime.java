package mimeno.datacube.entity;

import android.common.DateTimeUtility;
import android.content.Context;

import mimeno.datacube.ui.utils.DCDateTimeUtils;

import collaboration.infrastructure.utilities.LoginConfiguration;

import java.util.Calendar;
import java.util.Date;

/**
 * A time range of whole days in local time: today, yesterday, this week, this month or two
 * chosen days. The service gets it as UTC texts; it is kept between screens in the same
 * "begin,end" preference as DCSimpleFilter.
 */
public class SelectTime {
    private Calendar beginTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();

    public SelectTime() {
        setSelectDate(4);
    }

    /** 1 today, 2 yesterday, 3 this week, 4 this month. */
    public void setSelectDate(int selectDate) {
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        switch (selectDate) {
            case 2:
                begin.add(Calendar.DAY_OF_MONTH, -1);
                end.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case 3:
                begin.set(Calendar.DAY_OF_WEEK, begin.getFirstDayOfWeek());
                end.setTimeInMillis(begin.getTimeInMillis());
                end.add(Calendar.DAY_OF_MONTH, 6);
                break;
            case 4:
                begin.set(Calendar.DAY_OF_MONTH, 1);
                end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        setBeginTime(begin);
        setEndTime(end);
    }

    public String getUTCBeginTimeSer() {
        return DateTimeUtility.getDateTimeString(DateTimeUtility.convertLocalToUtc(beginTime.getTime()));
    }

    public String getUTCEndTimeSer() {
        return DateTimeUtility.getDateTimeString(DateTimeUtility.convertLocalToUtc(endTime.getTime()));
    }

    public String getBeginTimeSer() {
        return DateTimeUtility.getDateTimeString(beginTime.getTime(), DCDateTimeUtils.YY_MM_DD_HH_MM_SS);
    }

    public String getEndTimeSer() {
        return DateTimeUtility.getDateTimeString(endTime.getTime(), DCDateTimeUtils.YY_MM_DD_HH_MM_SS);
    }

    /** Reads the saved range; without one, this month. */
    public void setSPFToTime(Context context) {
        String ct = LoginConfiguration.getDCDefultSelectTime(context);
        if (!ct.isEmpty()) {
            String[] times = ct.split("[,]");
            setBeginTime(UTCtimeStrToLocalCal(times[0]));
            setEndTime(UTCtimeStrToLocalCal(times[1]));
        } else {
            setSelectDate(4);
        }
    }

    public void setTimeToFPS(Context context) {
        LoginConfiguration.setDCDefultSelectTime(context, getUTCBeginTimeSer() + "," + getUTCEndTimeSer());
    }

    /** A UTC text of the service as a local Calendar. */
    public static Calendar UTCtimeStrToLocalCal(String utcTime) {
        Date utc = DateTimeUtility.covertStringToDate(utcTime);
        return DateTimeUtility.convertDateToCalendar(DateTimeUtility.convertUtcToLocal(utc));
    }

    public void setBeginTime(long time) {
        beginTime.setTimeInMillis(time);
    }

    public void setEndTime(long time) {
        endTime.setTimeInMillis(time);
    }

    /** The start of the given day; month from 0. */
    public void setBeginTime(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        setBeginTime(cal);
    }

    /** The end of the given day; month from 0. */
    public void setEndTime(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        setEndTime(cal);
    }

    /** The start of the calendar's day. */
    public void setBeginTime(Calendar cal) {
        beginTime.setTimeInMillis(cal.getTimeInMillis());
        beginTime.set(Calendar.HOUR_OF_DAY, 0);
        beginTime.set(Calendar.MINUTE, 0);
        beginTime.set(Calendar.SECOND, 0);
        beginTime.set(Calendar.MILLISECOND, 0);
    }

    /** The end of the calendar's day. */
    public void setEndTime(Calendar cal) {
        endTime.setTimeInMillis(cal.getTimeInMillis());
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        endTime.set(Calendar.MILLISECOND, 999);
    }

    public Calendar getBeginTime() {
        return beginTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public int getBeginYear() {
        return beginTime.get(Calendar.YEAR);
    }

    public int getBeginMonth() {
        return beginTime.get(Calendar.MONTH);
    }

    public int getBeginDay() {
        return beginTime.get(Calendar.DAY_OF_MONTH);
    }

    public int getEndYear() {
        return endTime.get(Calendar.YEAR);
    }

    public int getEndMonth() {
        return endTime.get(Calendar.MONTH);
    }

    public int getEndDay() {
        return endTime.get(Calendar.DAY_OF_MONTH);
    }

    public String getBeginTimeText() {
        return DateTimeUtility.getDateTimeString(beginTime.getTime(), DCDateTimeUtils.YY_MM_DD);
    }

    public String getEndTimeText() {
        return DateTimeUtility.getDateTimeString(endTime.getTime(), DCDateTimeUtils.YY_MM_DD);
    }

    /** Whether the range is valid: it does not end before it begins. */
    public boolean checkTime() {
        return !endTime.before(beginTime);
    }
}
