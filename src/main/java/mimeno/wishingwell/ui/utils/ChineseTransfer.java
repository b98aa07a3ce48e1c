/*
 * Converts a long's decimal digits into Chinese numerals: returnResult splits off the 亿 part,
 * getString splits groups of four under 万, and getRe spells each group of up to four digits.
 */
package mimeno.wishingwell.ui.utils;

public class ChineseTransfer {
	int[]value = {1000,100,10};
	public static String returnResult(long num){
		String result="";
		String sourceNum = String.valueOf(num);
		// Only 9 to 15 digits take the 亿 split; e.g. 123456789 becomes getString("1") + 亿 +
		// getString("23456789"), giving 一亿二千三百四十五万六千七百八十九.
		boolean yi = sourceNum.length()>8&sourceNum.length()<16;
		if (yi){
			String[] after = {sourceNum.substring(0, sourceNum.length()-8),sourceNum.substring(sourceNum.length()-8)};
			result =  (getString(after[0])+"亿") +  getString(after[1]);
		}else {
			result = getString(sourceNum);
		};
		return result;
	}

	public static String getString(String str) {
		String re = "";
		if (str.length()>4){
			String[] mid= {str.substring(0, str.length()-4),str.substring(str.length()-4)};
			String high = getRe(mid[0]);
			// An all-zero high group, as in "00001234", spells as nothing, so 万 is left out.
			re =  (mid[0].equals("0000") ? high : (high + "万")) +  getRe(mid[1]);

		}else re += getRe(str);
		return re;
	}

	public static String getRe(String doWith) {
		String re = "";
		int length;
		char[] number = doWith.toCharArray();
		length = number.length;
		for ( int i = 0; i < length; i++) {
			//根据当前位数的数量进行判断
			switch (number[i]) {
				case '0':
					re = re.endsWith("零") ?  ( re+ "") : (re + "零");
					break;
				case '1':
					re += "一";
					break;
				case '2':
					re += "二";
					break;
				case '3':
					re += "三";
					break;
				case '4':
					re += "四";
					break;
				case '5':
					re += "五";
					break;
				case '6':
					re += "六";
					break;
				case '7':
					re += "七";
					break;
				case '8':
					re += "八";
					break;
				case '9':
					re += "九";
					break;
			}
			int value = (int )Math.pow(10, length-i-1);
			//如果当前获取为零，则切换到默认值
			if (number[i]=='0') {value = -1;}
			switch (value) {
				case 1000:
					re += "千";
					break;
				case 100:
					re += "百";
					break;
				case 10:
					re += "十";
					break;
			}
		}
		if (re.endsWith("零")){
			re = re.substring(0,re.length()-1);
		}
		return re;
	}

}
