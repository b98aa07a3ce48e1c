/*
 * Formats a target date for mail listings. The three most recent cases all return just the 24-hour
 * "HH:mm" time of targetDate. The yesterday, month-day and year cases fill string resources. They
 * use the English variant only when isCareEnvironMent is set and isEnLanguage() is true, and
 * otherwise a cn template or a date pattern read from resources. getYMD delegates to getYMDHM and
 * getWHM to getMDHM, so each pair returns identical text.
 */
package collaboration.infrastructure.time;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.R;

import java.text.SimpleDateFormat;

public class MailTimeFormat extends BaseTimeFormat {
    @Override
    String getJustString() {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between calls; a targetDate at 14:05 returns "14:05".
        SimpleDateFormat simpleDateFormat24 = new SimpleDateFormat("HH:mm");
        return simpleDateFormat24.format(targetDate);
    }

    @Override
    String getXMinsAgoString() {
        SimpleDateFormat simpleDateFormat24 = new SimpleDateFormat("HH:mm");
        return simpleDateFormat24.format(targetDate);
    }

    @Override
    String getXHourAgoString() {
        SimpleDateFormat simpleDateFormat24 = new SimpleDateFormat("HH:mm");
        return simpleDateFormat24.format(targetDate);
    }

    @Override
    String getYesterdayString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String hmString = simpleDateFormat.format(targetDate);
        String result;
        // Both flags must hold for the English template; any other combination falls to the cn
        // one, which receives the same HH:mm argument.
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
            String enMouth = MouthWeekNumEnTrans.getMonthEn(targetMonth, true);
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.md_talk_type_en, enMouth, targetDay);
        } else {
            // The cn branch reads a date pattern from resources and hands it to SimpleDateFormat,
            // so the output layout is whatever that resource holds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CollaborationHeart.getAppContext().getResources().getString(R.string.md_talk_type_cn_format_cn));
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
            result = CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_social_type_en, enMouth, targetDay, targetYear);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_social_type_format_cn));
            result = simpleDateFormat.format(targetDate);
        }
        return result;
    }

    @Override
    String getWHM() {
        return getMDHM();
    }
}
