/*
 * Formats times for the history session list. Every same-day case shows the today resource,
 * yesterday shows the yesterday resource, and other days this year show month and day. Earlier
 * years and future dates go through getYMDHM. In the care edition under English, month names from
 * MouthWeekNumEnTrans fill English resource templates; otherwise a pattern string from resources
 * is handed to SimpleDateFormat.
 */
package collaboration.infrastructure.time;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.R;

import java.text.SimpleDateFormat;

/**
 * 数据魔方 <历史会话页面>时间格式化
 * ---------------------------------------------------------------
 * 	 今天		今天
 * 	 昨天		昨天
 * 	 同一年		月日
 * 	 更早		年月日
 * 	 关怀版英文下使用英文月份
 * ---------------------------------------------------------------
 *
 */

public class DataCubeHistoryTimeFormat extends BaseTimeFormat{
    @Override
    String getJustString() {
        // Just-now, minutes-ago and hours-ago all collapse to the same today label.
        return CollaborationHeart.appContext.getString(R.string.tody);
    }

    @Override
    String getXMinsAgoString() {

        return CollaborationHeart.appContext.getString(R.string.tody);
    }

    @Override
    String getXHourAgoString() {
        return CollaborationHeart.appContext.getString(R.string.tody);
    }

    @Override
    String getYesterdayString() {
        return CollaborationHeart.appContext.getString(R.string.yestoday);
    }


    @Override
    String getMDHM() {
        String dc_format = "";
        if(isCareEnvironMent && isEnLanguage()){
            String engMonth = MouthWeekNumEnTrans.getMonthEn(targetMonth,true);
            dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.md_talk_type_en, engMonth, targetDay);
        }else {
            // This resource holds a SimpleDateFormat pattern rather than finished text, so it is
            // applied to targetDate.
            dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.dc_talk_type_cn_format_cn);
            SimpleDateFormat formatter = new SimpleDateFormat(dc_format);
            dc_format = formatter.format(targetDate);
        }
        return dc_format;
    }

    @Override
    String getYMD() {
        // Earlier years and future dates share the full-date format.
        String formatString = getYMDHM();
        return formatString;
    }

    @Override
    String getYMDHM() {
        String dc_format = "";
        if(isCareEnvironMent && isEnLanguage()){
            String engMonth = MouthWeekNumEnTrans.getMonthEn(targetMonth,true);
            dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_social_type_en, engMonth, targetDay, targetYear);
        }else {
            dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.dc_foot_type_format_cn);
            SimpleDateFormat formatter = new SimpleDateFormat(dc_format);
            dc_format = formatter.format(targetDate);
        }
        return dc_format;
    }

    @Override
    String getWHM() {
        // No weekday display here: dates within the week fall back to month and day.
        String formatString = getMDHM();
        return formatString;
    }

}
