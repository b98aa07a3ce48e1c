package mimeno.datacube.enums;

import android.common.DateTimeUtility;

import java.text.DecimalFormat;

import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCDateTimeUtils;

/**
 * Type of a report property as the service names it. Percentage, Decimal6Places and Currency
 * values travel as longs scaled by 1,000,000; Integer unscaled; Date, TimeSpan and DateTime as
 * UTC milliseconds (0 = not set); String and SingleSelection as text.
 */
public enum ReportPropertyType {
    Unknown, String, Percentage, Integer, Decimal6Places, Currency, SingleSelection, Date, TimeSpan, DateTime;

    public static ReportPropertyType stringToValue(java.lang.String type) {
        for (ReportPropertyType value : values()) {
            if (value.name().equals(type)) {
                return value;
            }
        }
        return Unknown;
    }

    public static java.lang.String valueToString(ReportPropertyType type) {
        return type.name();
    }

    public static boolean isNumType(java.lang.String type) {
        return isNumType(stringToValue(type));
    }

    public static boolean isNumType(ReportPropertyType type) {
        return type == Percentage || type == Integer || type == Decimal6Places || type == Currency;
    }

    public static boolean isTimeType(java.lang.String type) {
        ReportPropertyType value = stringToValue(type);
        return value == Date || value == TimeSpan || value == DateTime;
    }

    /** A statistic (sum, average, max, min) of a number property as text. */
    public static java.lang.String getTotalNum(ReportPropertyType type, long l0) {
        switch (type) {
            case Percentage:
            case Currency:
                return new DecimalFormat("0.##").format(l0 * 1.0 / DCConstantUtils.E6);
            case Decimal6Places:
                return new DecimalFormat("0.######").format(l0 * 1.0 / DCConstantUtils.E6);
            default:
                return "" + l0;
        }
    }

    /** A stored value as text: numbers unscaled, times in local time. */
    public static java.lang.String getNumUTCToLocal(ReportPropertyType type, long l0) {
        if (l0 == 0 && (type == Date || type == TimeSpan || type == DateTime)) {
            return "";
        }
        long local = DateTimeUtility.convertUtcToLocal(new java.util.Date(l0)).getTime();
        switch (type) {
            case Date:
                return DCDateTimeUtils.getDateYY_MM_DD(local);
            case TimeSpan:
                return DCDateTimeUtils.getTimeHH_MM(local);
            case DateTime:
                return DCDateTimeUtils.getDateYY_MM_DD(local) + " " + DCDateTimeUtils.getTimeHH_MM(local);
            default:
                return getTotalNum(type, l0);
        }
    }

    /** The label of a type from an array ordered like this enum. */
    public static java.lang.String stringToContent(java.lang.String[] contents, java.lang.String type) {
        return contents[stringToValue(type).ordinal()];
    }
}
