/*
 * Formats file-list times with no relative wording. Every branch BaseTimeFormat can choose ends in
 * getYMDHM, so a time always shows as year-month-day with a 24-hour clock and seconds.
 */
package collaboration.infrastructure.time;

import java.text.SimpleDateFormat;

/**
 * 群组空间模块文件列表 时间格式化
 * (自定义格式)
 *
 */
public class FileListTimeFormat extends BaseTimeFormat {

    @Override
    String getJustString() {
        return getXHourAgoString();
    }

    @Override
    String getXMinsAgoString() {
        return getXHourAgoString();
    }

    @Override
    String getXHourAgoString() {
        return getYMDHM();
    }

    @Override
    String getYesterdayString() {
        return getYMDHM();
    }

    @Override
    String getMDHM() {
        String formatString = getYMDHM();
        return formatString;
    }

    @Override
    String getYMD() {
        String formatString = getYMDHM();
        return formatString;
    }

    @Override
    String getYMDHM() {
        // A new formatter is built on each call, with a zero-padded 24-hour clock and seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(targetDate);
        return dateString;
    }

    @Override
    String getWHM() {
        String formatString = getYMDHM();
        return formatString;
    }

}
