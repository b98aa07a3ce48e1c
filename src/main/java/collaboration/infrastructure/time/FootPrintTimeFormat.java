/*
 * Formats footprint report times. For the FootPrint type, same-day times show HH:mm, and yesterday
 * wraps HH:mm in a yesterday resource. The previous six days show weekday and time, other days
 * this year show month, day and time, and earlier years or future dates show year, month and day.
 * The care edition under English uses English templates with month or weekday names. Any other
 * type passed in falls through every method to getYMDHM and reads yyyy-MM-dd HH:mm:ss.
 */
package collaboration.infrastructure.time;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.R;

import java.text.SimpleDateFormat;

/**
 * 上报足迹 时间格式化
 * ---------------------------------------------
 * <p>
 * 今天          HH:mm
 * 昨天          昨天HH:mm
 * 在前7天内     周N HH:mm
 * 超过前7天     月日 HH:mm
 * 往年          年月日
 * 非足迹类型统一显示 yyyy-MM-dd HH:mm:ss
 * ---------------------------------------------
 */

public class FootPrintTimeFormat extends BaseTimeFormat {
    @Override
    String getJustString() {
        // Just-now and minutes-ago both reuse the hours-ago result, so all of today shows the same
        // way.
        return getXHourAgoString();
    }

    @Override
    String getXMinsAgoString() {
        return getXHourAgoString();
    }

    @Override
    String getXHourAgoString() {
        String formatString = "";
        if (timeFormatType == TimeFormatCenter.TimeFormatType.FootPrint) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String dateString = formatter.format(targetDate);
            formatString = dateString;
        } else {
            formatString = getYMDHM();
        }

        return formatString;
    }

    @Override
    String getYesterdayString() {

        // HH:mm is formatted first and then becomes the argument to the yesterday template.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(targetDate);

        if (timeFormatType == TimeFormatCenter.TimeFormatType.FootPrint) {

            if (isCareEnvironMent && isEnLanguage()) {
                dateString = CollaborationHeart.getAppContext().getResources().getString(R.string.yday_hm_foot_type_en, dateString);
            } else {

                dateString = CollaborationHeart.getAppContext().getResources().getString(R.string.yday_hm_foot_type_cn, dateString);

            }
        } else {
            dateString = getYMDHM();
        }

        return dateString;
    }

    @Override
    String getMDHM() {

        // The HH:mm string is kept only for the English template. The Chinese path replaces it
        // with the resource pattern applied to targetDate.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(targetDate);

        if (timeFormatType == TimeFormatCenter.TimeFormatType.FootPrint) {
            if (isCareEnvironMent && isEnLanguage()) {
                String engMonth = MouthWeekNumEnTrans.getMonthEn(targetMonth, true);
                // Month name and day are joined into one argument, with the time as the second.
                dateString = CollaborationHeart.getAppContext().getResources().getString(R.string.md_foot_type_en, engMonth + " " + targetDay, dateString);
            } else {
                String dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.mdhm_foot_type_cn_format_cn);
                formatter = new SimpleDateFormat(dc_format);
                dateString = formatter.format(targetDate);

            }
        } else {
            dateString = getYMDHM();

        }
        return dateString;
    }

    @Override
    String getYMD() {

        String dc_format = "";

        // Reached for targets in an earlier year and for future targets.
        if (timeFormatType == TimeFormatCenter.TimeFormatType.FootPrint) {
            if (isCareEnvironMent && isEnLanguage()) {
                String engMonth = MouthWeekNumEnTrans.getMonthEn(targetMonth, true);
                dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_foot_type_en, engMonth, targetDay, targetYear);
            } else {
                dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_foot_type_format_cn);
                SimpleDateFormat formatter = new SimpleDateFormat(dc_format);
                dc_format = formatter.format(targetDate);
            }
        } else {
            dc_format = getYMDHM();
        }
        return dc_format;
    }

    @Override
    String getYMDHM() {
        // Seconds are included, unlike the footprint formats, and every non-footprint branch above
        // ends here.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(targetDate);
        return dateString;
    }

    @Override
    String getWHM() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(targetDate);

        if (timeFormatType == TimeFormatCenter.TimeFormatType.FootPrint) {

            if (isCareEnvironMent && isEnLanguage()) {
                // English and Chinese pass different flag pairs to getWeek. The weekday result is
                // the first template argument and the time the second.
                String weekEnStr = MouthWeekNumEnTrans.getWeek(targetDate, false, false);
                dateString = CollaborationHeart.getAppContext().getResources().getString(R.string.week_foot_type_en, weekEnStr, dateString);
            } else {
                String weekCnStr = MouthWeekNumEnTrans.getWeek(targetDate, true, true);
                dateString = CollaborationHeart.getAppContext().getResources().getString(R.string.week_foot_type_cn, weekCnStr, dateString);
            }
        } else {
            dateString = getYMDHM();
        }

        return dateString;
    }
}
