/*
 * Formats chat timestamps chosen by BaseTimeFormat's relative rules. Every method branches first
 * on whether timeFormatType is InstantTalk, then on isCareEnvironMent together with isEnLanguage.
 * InstantTalk yields short labels: just-now or minutes-ago resources in Chinese, HH:mm for earlier
 * today, a yesterday label, a weekday, or month and day. Other types attach the time to the date
 * part. In Chinese that is a time-slot label from MouthWeekNumEnTrans plus the 24-hour time; in
 * the English care edition it is a 12-hour time inside an am or pm template.
 */
package collaboration.infrastructure.time;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.R;

import java.text.SimpleDateFormat;

/**
 * 即时通聊天界面 时间格式化
 * -----------------------------------------------------
 *  InstantTalk 类型：刚刚 / X分钟前 / HH:mm / 昨天 / 星期 / 月日
 *  其它类型（消息条之类）：在日期后附加时间段与时分
 *  关怀版英文下使用英文月份、星期及上下午（12小时制）
 *  往年：年月日
 * -----------------------------------------------------
 */

public class InstantTalkTimeFormat extends BaseTimeFormat {

    @Override
    String getJustString() {
        String formatString = "";
        // HH:mm is formatted up front, but it is returned only in the English care edition or
        // folded into the time-slot template.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(targetDate);
        // For InstantTalk the Chinese path shows the just-now resource, while the English care
        // edition shows the clock time instead.
        if(timeFormatType == TimeFormatCenter.TimeFormatType.InstantTalk ){
            //如果是即时通 时
            if(isCareEnvironMent && isEnLanguage()){
                formatString = dateString;
            }else{
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.just_talk_type_cn);
            }

        }else{
            //如果是 消息条之类的
            if(isTalkTime){
                //区分时间段情况
                if(isCareEnvironMent && isEnLanguage()){
                    formatString = dateString;
                }else{
                    // Chinese output pairs the time-slot label for targetHour with HH:mm. When
                    // isTalkTime is false this whole branch is skipped and the result is an empty
                    // string.
                    String timeSlotString = MouthWeekNumEnTrans.getTimeSlot(targetHour);
                    formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.slot_hm_ago_talk_type_cn,timeSlotString,dateString);
                }

            }else{
                //不区分的情况
                formatString = "";
            }
        }
        return formatString;
    }

    @Override
    String getXMinsAgoString() {
        String formatString ="";
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(targetDate);
        if(timeFormatType == TimeFormatCenter.TimeFormatType.InstantTalk ){
            //如果是即时通 时
            if(isCareEnvironMent && isEnLanguage()){
                formatString = dateString;
            }else{
                // minutesDiff is the whole number of minutes elapsed, so a target 45 min 50 s ago
                // fills in 45.
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.x_min_ago_talk_type_cn,minutesDiff);
            }

        }else{

            // Unlike the just-now case, other types get the slot-and-time text here whether or not
            // isTalkTime is set.
            if(isCareEnvironMent && isEnLanguage()){
                formatString = dateString;
            }else{
                //如果是 消息条之类的
                String timeSlotString = MouthWeekNumEnTrans.getTimeSlot(targetHour);
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.slot_hm_ago_talk_type_cn,timeSlotString,dateString);
            }
        }

        return formatString;
    }

    @Override
    String getXHourAgoString() {
        String formatString = "";
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(targetDate);
        if(timeFormatType == TimeFormatCenter.TimeFormatType.InstantTalk ){
            //如果是即时通 时
            if(isCareEnvironMent && isEnLanguage()){
                // InstantTalk shows bare HH:mm for earlier today in both languages; other types
                // add the time-slot label in Chinese.
                formatString = dateString;
            }else{
                formatString = dateString;
            }

        }else{

            if(isCareEnvironMent && isEnLanguage()){
                formatString = dateString;
            }else{

                String timeSlotString = MouthWeekNumEnTrans.getTimeSlot(targetHour);
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.slot_hm_ago_talk_type_cn,timeSlotString,dateString);
            }

        }
        return formatString;
    }

    @Override
    String getYesterdayString() {
        String formatString="";
        // hh:mm is the 12-hour clock (01 to 12) used for English, and HH:mm the 24-hour clock used
        // for Chinese; each call uses only one of them.
        SimpleDateFormat formatterHH = new SimpleDateFormat("hh:mm");
        String dateStringHH = formatterHH.format(targetDate);
        SimpleDateFormat formatterHh = new SimpleDateFormat("HH:mm");
        String dateStringHh = formatterHh.format(targetDate);


        // InstantTalk shows only the yesterday label, with no time.
        if (timeFormatType == TimeFormatCenter.TimeFormatType.InstantTalk) {
            //如果是即时通 时
            if (isCareEnvironMent && isEnLanguage()) {
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.yday_talk_type_en);
            } else {
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.yday_talk_type_cn);
            }

        }

        else {

            if (isCareEnvironMent && isEnLanguage()) {
                // The hour picks the am or pm template. targetHour 15 formats hh:mm as 03:05 and
                // goes to the pm resource; 00:30 formats as 12:30 and goes to the am one.
                boolean isAmEn = (targetHour < 12) ? true : false;
                if(isAmEn){
                    formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.yday_slot_hm_am_talk_type_en,dateStringHH);
                }else{
                    formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.yday_slot_hm_pm_talk_type_en, dateStringHH);
                }
            }

            else {
                //如果是 消息条之类的
                String timeSlotString = MouthWeekNumEnTrans.getTimeSlot(targetHour);
                // Chinese output for other types fills the yesterday template with the time-slot
                // label and the 24-hour time.
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.yday_slot_hm_talk_type_cn, timeSlotString, dateStringHh);
            }
        }


        return formatString;
    }

    @Override
    String getMDHM() {
        String formatString="";
        SimpleDateFormat formatterA = new SimpleDateFormat("hh:mm");
        String dateStringA = formatterA.format(targetDate);
        SimpleDateFormat formatterAm = new SimpleDateFormat("HH:mm");
        String dateStringAm = formatterAm.format(targetDate);

        if(timeFormatType == TimeFormatCenter.TimeFormatType.InstantTalk ){
            //如果是即时通 时
            if(isCareEnvironMent && isEnLanguage()){
                // InstantTalk passes false to getMonthEn while the other types pass true. The
                // template gets only month and day, with no time.
                String engMonth = MouthWeekNumEnTrans.getMonthEn(targetMonth,false);
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.md_talk_type_en, engMonth,targetDay);
            }else{
                String dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.md_talk_type_cn_format_cn);
                SimpleDateFormat formatter = new SimpleDateFormat(dc_format);
                formatString = formatter.format(targetDate);

            }

        }else{
            if(isCareEnvironMent && isEnLanguage()){
                String engMonth = MouthWeekNumEnTrans.getMonthEn(targetMonth,true);

                // Same am or pm choice as for yesterday, with the English month and day placed
                // ahead of the 12-hour time.
                boolean isAmEn = (targetHour < 12) ? true : false;
                if(isAmEn){
                    formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.mdhm_slot_am_talk_type__en, engMonth,targetDay,dateStringA);
                }else{
                    formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.mdhm_slot_pm_talk_type__en, engMonth,targetDay,dateStringA);
                }


            }else{

                //如果是 消息条之类的
                String dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.md_talk_type_cn_format_cn);
                SimpleDateFormat formatter = new SimpleDateFormat(dc_format);
                String mdResultStr = formatter.format(targetDate);
                String timeSlotString = MouthWeekNumEnTrans.getTimeSlot(targetHour);
                // The month-day string from the resource pattern, the time-slot label and the
                // 24-hour time fill one template, in that order.
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.mdhm_slot_talk_type_cn,mdResultStr,timeSlotString,dateStringAm);
            }

        }

        return formatString;
    }

    @Override
    String getYMD() {
        String formatString = "";
        // Used for earlier years and future dates regardless of type. The English care edition
        // fills month, day and year into a template; otherwise a resource pattern is applied to
        // targetDate.
        if(isCareEnvironMent && isEnLanguage()){
            String engMonth = MouthWeekNumEnTrans.getMonthEn(targetMonth,true);
            formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_talk_type_en, engMonth,targetDay,targetYear);
        }else{

            String dc_format = CollaborationHeart.getAppContext().getResources().getString(R.string.ymd_talk_type_format_cn);
            SimpleDateFormat formatter = new SimpleDateFormat(dc_format);
            formatString = formatter.format(targetDate);
        }

        return formatString;
    }

    @Override
    String getYMDHM() {
        return null;
    }

    @Override
    String getWHM() {
        /**
         * 本周显示星期；非即时通类型附加时间段与时分，英文下使用12小时制及上下午
         */

        String formatString="";
        SimpleDateFormat formatterA = new SimpleDateFormat("hh:mm");
        String dateStringA = formatterA.format(targetDate);
        SimpleDateFormat formatterAm = new SimpleDateFormat("HH:mm");
        String dateStringAm = formatterAm.format(targetDate);

        if(timeFormatType == TimeFormatCenter.TimeFormatType.InstantTalk ){
            //如果是即时通 时
            if(isCareEnvironMent && isEnLanguage()){
                // InstantTalk shows only the weekday. The flag pairs passed to getWeek differ by
                // language and by type.
                formatString = MouthWeekNumEnTrans.getWeek(targetDate,false,false);
            }else{
                formatString = MouthWeekNumEnTrans.getWeek(targetDate,true,false);
            }

        }else{
            if(isCareEnvironMent && isEnLanguage()){
                formatString = MouthWeekNumEnTrans.getWeek(targetDate,false,true);
                // English output for other types adds the 12-hour time and picks the am or pm
                // template from targetHour, as in getYesterdayString.
                boolean isAmEn = (targetHour < 12) ? true : false;
                if(isAmEn){
                    formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.week_am_talk_type_en,formatString,dateStringA);
                }else{
                    formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.week_pm_talk_type_en,formatString,dateStringA);
                }


            }else{

                //如果是 消息条之类的
                String weekStr = MouthWeekNumEnTrans.getWeek(targetDate,true,true);
                String timeSlotString = MouthWeekNumEnTrans.getTimeSlot(targetHour);
                // Chinese output is the weekday, the time-slot label and the 24-hour time, in that
                // order.
                formatString = CollaborationHeart.getAppContext().getResources().getString(R.string.week_slot_hm_talk_type_cn,weekStr,timeSlotString,dateStringAm);
            }

        }

        return formatString;

    }

}
