/*
 * Single entry point that maps a TimeFormatType to one of seven shared formatter instances. It
 * forwards the date, the type and any extra params to that formatter's timeForat. The detail and
 * non-detail variants of News, InstantTalk and FootPrint share one formatter, and the type itself
 * is also passed along.
 */
package collaboration.infrastructure.time;

import java.util.Date;

public class TimeFormatCenter {
    public enum TimeFormatType{
        News,
        NewsDetail,
        Social,
        InstantTalk,
        InstantTalkDetail,
        FootPrint,
        FootPrintDetail,
        FileList,
        Mail,
        Datacube
    }

    /**
     * These formatters are created once when the class loads and are reused by every call to
     * timeFormat.
     */
    private static NewsTimeFormat newsTimeFormat = new NewsTimeFormat();
    private static SocialTimeFormat socialTimeFormat = new SocialTimeFormat();
    private static InstantTalkTimeFormat instantTalkTimeFormat = new InstantTalkTimeFormat();
    private static FootPrintTimeFormat footPrintTimeFormat = new FootPrintTimeFormat();
    private static FileListTimeFormat fileListTimeFormat = new FileListTimeFormat();
    private static MailTimeFormat mailTimeFormat = new MailTimeFormat();
    private static DataCubeHistoryTimeFormat dataCubeHistoryTimeFormat = new DataCubeHistoryTimeFormat();

    public static String timeFormat(TimeFormatType timeFormatType, Date targetDate, Object... params) {
        // Every enum constant has a case, so this initial value is overwritten before use; a null
        // timeFormatType makes the switch throw NullPointerException.
        BaseTimeFormat formatType = newsTimeFormat;
        switch (timeFormatType){
            case News:
            case NewsDetail:
                formatType = newsTimeFormat;
                break;
            case Social:
                formatType = socialTimeFormat;
                break;
            case InstantTalk:
            case InstantTalkDetail:
                formatType = instantTalkTimeFormat;
                break;
            case FootPrint:
            case FootPrintDetail:
                formatType = footPrintTimeFormat;
                break;
            case FileList:
                formatType = fileListTimeFormat;
                break;
            case Mail:
                formatType = mailTimeFormat;
                break;
            case Datacube:
                formatType = dataCubeHistoryTimeFormat;
                break;
        }
        return formatType.timeForat(targetDate, timeFormatType, params);
    }
}
