/*
 * Builds social-feed time text for a target date. Each override chooses an English template when
 * isCareEnvironMent is set and isEnLanguage() is true, and a cn template or a resource date
 * pattern otherwise. Relative cases format the inherited minutesDiff, hoursDiff and daysDiff
 * counts. Absolute cases use targetMonth, targetDay, targetYear and an HH:mm time of targetDate.
 * getYMD delegates to getYMDHM, so both return the same text.
 */
package collaboration.infrastructure.time;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.R;

import java.text.SimpleDateFormat;

public class SocialTimeFormat extends BaseTimeFormat {

    @Override
    String getJustString() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.just_social_type_en);
        } else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.just_social_type_cn);
        }
        return result;
    }

    @Override
    String getXMinsAgoString() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.x_min_ago_social_type_en, minutesDiff);
        } else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.x_min_ago_news_type_cn, minutesDiff);
        }
        return result;
    }

    @Override
    String getXHourAgoString() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            // hoursDiff 1 uses one English template and any other value another; the cn template
            // takes every count.
            if (hoursDiff == 1) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.one_hour_ago_social_type_en, hoursDiff);
            } else {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.x_hour_ago_social_type_en, hoursDiff);
            }
        } else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.x_hour_ago_social_type_cn, hoursDiff);
        }
        return result;
    }

    @Override
    String getYesterdayString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String hmString = simpleDateFormat.format(targetDate);
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.yes_social_type_en, hmString);
        } else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.yes_social_type_cn, hmString);
        }
        return result;
    }

    @Override
    String getMDHM() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String hmString = simpleDateFormat.format(targetDate);
            String enMouth = MouthWeekNumEnTrans.getMonthEn(targetMonth, true);
            // The English month-day form passes the month abbreviation, the day and the HH:mm
            // time, with no year; at 09:30 on a March date the arguments are "Mar", the day and
            // "09:30".
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.mdhm_social_type_en, enMouth, targetDay, hmString);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CollaborationHeart.getAppContext().getResources().getString(R.string.mdhm_social_type_cn_format_cn));
            result = simpleDateFormat.format(targetDate);
        }
        return result;
    }

    @Override
    String getYMD() {
        return getYMDHM();
    }

    @Override
    String getYMDHM() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            String enMouth = MouthWeekNumEnTrans.getMonthEn(targetMonth, true);
            // The English branch passes only the month abbreviation, day and year with no HH:mm
            // time, whereas the cn branch formats targetDate with whatever pattern its resource
            // holds.
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_social_type_en, enMouth, targetDay, targetYear);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CollaborationHeart.getAppContext().getResources().getString(R.string.ymdhm_social_type_format_cn));
            result = simpleDateFormat.format(targetDate);
        }
        return result;
    }

    @Override
    String getWHM() {
        // The English text names the weekday through getWeek with isCn false and isSimpleEn true,
        // so it uses the short English weekday resource plus the HH:mm time. The cn branch does
        // not use the time computed here and formats daysDiff instead.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String hmString = simpleDateFormat.format(targetDate);
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            String weekString = MouthWeekNumEnTrans.getWeek(targetDate, false, true);
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.week_social_type_en, weekString, hmString);
        } else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.days_ago_social_type_cn, daysDiff);
        }
        return result;
    }


}
