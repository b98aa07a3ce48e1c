/*
 * Turns a target Date into display text relative to now. timeForat stores the date, format type
 * and optional talk flag in protected fields. calculationTime then fills calendar fields for now,
 * yesterday and the target, plus the elapsed differences, and calculationString picks which
 * abstract piece a subclass renders: just now, minutes or hours ago, yesterday, weekday,
 * month-day, or full date. Subclasses read the same fields, and each call overwrites what the
 * previous call left there.
 */
package collaboration.infrastructure.time;

import collaboration.infrastructure.CollaborationHeart;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化基类
 *
 */
public abstract class BaseTimeFormat {
	
	private static long ONE_MIN_MILLIS = 60 * 1 * 1000;
	
	private static long ONE_HOUR_MILLIS = 60 * 60 * 1000;
	
	/**
	 * 年
	 */
	protected int nowYear;
	/**
	 * 月
	 */
	protected int nowMonth;
	/**
	 * 周
	 */
	protected int nowWeek;
	/**
	 * 天
	 */
	protected int nowDay;

	protected int yesterdayYear;

	protected int yesterdayMonth;
	/**
	 * 昨天周
	 */
	protected int yesterdayWeek;
	/**
	 * 昨天天
	 */
	protected int yesterdayDay;
	/**
	 * 年
	 */
	protected int targetYear;
	/**
	 * 月
	 */
	protected int targetMonth;
	/**
	 * 周
	 */
	protected int targetWeek;
	/**
	 * 天
	 */
	protected int targetDay;
	/**
	 * 小时
	 */
	protected int targetHour;
	/**
	 * 目标时间
	 */
	protected Date targetDate;

	/**
	 * 毫秒差值
	 */
	protected long millisDiff;
	/**
	 * 秒差值
	 */
	protected long secondsDiff;
	/**
	 * 分钟差值
	 */
	protected long minutesDiff;
	/**
	 * 小时差值
	 */
	protected long hoursDiff;
	/**
	 * 天差值
	 */
	protected long daysDiff;
	/**
	 * 时间格式类型
	 */
	protected TimeFormatCenter.TimeFormatType timeFormatType;
	/**
	 * 是否是关怀版
	 */
	protected boolean isCareEnvironMent = false;
	/**
	 * 是否是聊天时间格式化，修正时间段
	 */
	protected boolean isTalkTime = false;

	/**
	 * 时间格式化
	 * @param targetDate 目标时间
	 * @param timeFormatType 格式类型
	 * 
	 * @return
	 */
	public String timeForat(Date targetDate, TimeFormatCenter.TimeFormatType timeFormatType, Object... objs){
		// The fields must be stored before calculationTime runs, because it reads targetDate. If
		// the first vararg is a Boolean it sets isTalkTime; otherwise isTalkTime keeps the value
		// an earlier call left.
		this.targetDate = targetDate;
		this.timeFormatType = timeFormatType;
		if(objs.length > 0){
			if(objs[0] instanceof Boolean)
				isTalkTime = (boolean) objs[0];
		}
		calculationTime();

		// NewsDetail always gets the full date and time, with no relative wording.
		if (timeFormatType == TimeFormatCenter.TimeFormatType.NewsDetail) {
			return getYMDHM();
		}

		return calculationString();
	}
	
	/**
     * 计算时间差
     */
    private void calculationTime(){
    	Date now = new Date();
    	
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		nowYear = calendar.get(Calendar.YEAR);
		nowMonth = calendar.get(Calendar.MONTH) + 1;
		nowWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		nowDay = calendar.get(Calendar.DAY_OF_YEAR);
		
		calendar = Calendar.getInstance();
		calendar.setTime(targetDate);
		
		targetYear = calendar.get(Calendar.YEAR);
		targetMonth = calendar.get(Calendar.MONTH) + 1;
		targetWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		targetDay = calendar.get(Calendar.DAY_OF_YEAR);
		targetHour = calendar.get(Calendar.HOUR_OF_DAY);

		Calendar yester = Calendar.getInstance();
		yester.setTime(now);
		// Subtracting a day rolls over month and year, so on 1 January the yesterday fields hold
		// 31 December of the previous year.
		yester.add(Calendar.DAY_OF_YEAR, -1);
		yesterdayYear = yester.get(Calendar.YEAR);
		yesterdayMonth = yester.get(Calendar.MONTH) + 1;
		yesterdayWeek = (yester.get(Calendar.WEEK_OF_YEAR) + 1) - 1;
		yesterdayDay = yester.get(Calendar.DAY_OF_YEAR);

		// The difference is positive for a past target and negative for a future one. Each
		// division truncates toward zero, so a target 90 s ahead gives minutesDiff -1, and one 59
		// min ago gives hoursDiff 0.
		long millisDiff = now.getTime() - targetDate.getTime();
		this.millisDiff = millisDiff;
		this.secondsDiff = millisDiff / 1000;
		this.minutesDiff = this.secondsDiff / 60;
		this.hoursDiff = this.minutesDiff / 60;
		// This compares day-of-year numbers only, so it is meaningful only when both dates fall in
		// the same year, which is the only branch that reads it.
		this.daysDiff = Math.abs(nowDay - targetDay);
    }

	/**
     * 计算相差时间后的字符串
     * @return
     */
    private String calculationString(){
    	String timeString = "";
    	// Yesterday is checked before the same-year test, so a target on 31 December still reads
    	// as yesterday on 1 January.
    	if (yesterdayYear == targetYear && yesterdayMonth == targetMonth && yesterdayDay == targetDay) {
			timeString = getYesterdayString();
		}else {
			if (nowYear == targetYear) {
				if (nowDay == targetDay) {
					// Same-day cases: a target 150 s ahead gives minutesDiff -2 and the full date.
					// Anything from just under 2 min ahead to under 1 min ago gives the just-now
					// text. A target 45 min ago gives minutes-ago, and one 3 h ago gives
					// hours-ago.
					if (minutesDiff < -1) {
						timeString = getYMD();
					}else if (minutesDiff < 0) {
						timeString = getJustString();
					} else if(minutesDiff < 1) {
						timeString = getJustString();
					}else if (hoursDiff < 1) {
						timeString = getXMinsAgoString();
					}else {
						timeString = getXHourAgoString();
					}
				}else {
					// Another day this year: a future target gets the full date. A past target of
					// a social-style type within 6 days gets weekday and time, for example day 95
					// seen on day 100 gives daysDiff 5 and getWHM. Everything else gets month, day
					// and time.
					if (millisDiff < 0) {
						timeString = getYMD();
					}else {
		    			//InstantTalk、InstantTalkDetail、FootPrint 的格式跟社交一样
						if(timeFormatType == TimeFormatCenter.TimeFormatType.Social
                                || timeFormatType == TimeFormatCenter.TimeFormatType.InstantTalk
                                || timeFormatType == TimeFormatCenter.TimeFormatType.InstantTalkDetail
                                || timeFormatType == TimeFormatCenter.TimeFormatType.FootPrint ){
							if(daysDiff <= 6){
								timeString = getWHM();
							}else {
								timeString = getMDHM();
							}
						}else{
							timeString = getMDHM();
						}
					}
				}
			}else {
				timeString = getYMD();
			}
		}
    	
		return timeString;
    }

	/**
	 * 获取当前手机语言
	 * true 是 英语
	 * false 是中文
	 *
	 */
	public static boolean isEnLanguage() {
		// Reads the locale configured in the app context; any language code containing en counts
		// as English.
		Locale mLocale = CollaborationHeart.getAppContext().getResources()
				.getConfiguration().locale;

		String language = mLocale.getLanguage();

		if (language.contains("en")) {
			return true;
		} else {
			return false;
		}
	}

	// ------------------------------------------------------------------------------abstract函数
    
    /**
	 * 刚刚
	 * @return
	 */
	abstract String getJustString();

	/**
	 * X分钟前
	 * @return
	 */
	abstract String getXMinsAgoString();
	
	/**
	 * X小时前
	 * @return
	 */
	abstract String getXHourAgoString();
	
	/**
	 * 昨天
	 * @return
	 */
	abstract String getYesterdayString();
	
	/**
	 * 显示M月d日 HH:mm
	 * @return
	 */
	abstract String getMDHM();
	
	/**
	 * 显示yyyy年M月d日
	 * @return
	 */
	abstract String getYMD();

	/**
	 * 显示yyyy年M月d日 HH:mm
	 * @return
     */
	abstract String getYMDHM();
    
    /**
     * 显示星期 HH:mm
     * @return
     */
    abstract String getWHM();


}
