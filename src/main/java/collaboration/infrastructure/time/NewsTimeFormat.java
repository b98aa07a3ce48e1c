/*
 * Produces news-style time text for a target date. Each override picks an English string resource
 * when isCareEnvironMent is set and isEnLanguage() is true, and a cn resource or a
 * resource-supplied date pattern otherwise. The relative cases format the inherited minutesDiff
 * and hoursDiff counts into templates. The absolute cases combine targetMonth, targetDay and
 * targetYear with an HH:mm time, or apply a SimpleDateFormat to targetDate. Month names come from
 * MouthWeekNumEnTrans.getMonthEn in its short form.
 */
package collaboration.infrastructure.time;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.R;

import java.text.SimpleDateFormat;

public class NewsTimeFormat extends BaseTimeFormat {
    @Override
    String getJustString() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.just_news_type_en);
        } else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.just_news_type_cn);
        }
        return result;
    }

    @Override
    String getXMinsAgoString() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.x_min_ago_news_type_en, minutesDiff);
        } else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.x_min_ago_news_type_cn, minutesDiff);
        }
        return result;
    }

    @Override
    String getXHourAgoString() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            // English has a separate template for hoursDiff 1 and uses another for any other
            // count; the cn side uses a single template for every count. In all three cases
            // hoursDiff is passed as the format argument.
            if (hoursDiff == 1) {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.one_hour_ago_news_type_en, hoursDiff);
            } else {
                result = CollaborationHeart.getAppContext().getResources().getString(R.string.x_hour_ago_news_type_en, hoursDiff);
            }
        } else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.x_hour_ago_news_type_cn, hoursDiff);
        }
        return result;
    }

    @Override
    String getYesterdayString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String hmString = simpleDateFormat.format(targetDate);
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.yes_news_type_en, hmString);
        } else {
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.yes_news_type_cn, hmString);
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
            // Arguments go in the order month abbreviation, day, year, HH:mm time; the template
            // decides which of them appear and how.
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.mdhm_news_type_have_year_en, enMouth, targetDay, targetYear, hmString);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CollaborationHeart.getAppContext().getResources().getString(R.string.mdhm_news_type_cn_format_cn));
            result = simpleDateFormat.format(targetDate);
        }
        return result;
    }

    @Override
    String getYMD() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            String enMouth = MouthWeekNumEnTrans.getMonthEn(targetMonth, true);
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_news_type_en, enMouth, targetDay, targetYear);
        } else {
            // As in the other cn branches, the output layout is whatever pattern the resource
            // holds, applied to targetDate by SimpleDateFormat.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_news_type_format_cn));
            result = simpleDateFormat.format(targetDate);
        }
        return result;
    }

    @Override
    String getYMDHM() {
        String result;
        if (isCareEnvironMent && isEnLanguage()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String hmString = simpleDateFormat.format(targetDate);
            String enMouth = MouthWeekNumEnTrans.getMonthEn(targetMonth, true);
            // This uses the same argument order as the month-day case, so the two English outputs
            // differ only in their templates.
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.ymdhm_news_type_en, enMouth, targetDay, targetYear, hmString);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CollaborationHeart.getAppContext().getResources().getString(R.string.ymdhm_news_type_format_cn));
            result = simpleDateFormat.format(targetDate);
        }
        return result;
    }

    @Override
    String getWHM() {
        return null;
    }
}
