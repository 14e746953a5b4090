package sinfo.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date Time(日時に関する)ユーティリティクラスです.<br>
 * 
 */
public final class DateTimeUtil {
	
	private DateTimeUtil() {
	}
	
	/**
	 * displayフォーマット(yyyy/MM/dd HH:mm:ss.SSS)に沿う形で時間をフォーマットします.
	 * 
	 * @param time 時間
	 * @return displayフォーマットでフォーマットされた文字列
	 */
	public static String formatDisplayDateTime(long time) {
		// Each call builds its own SimpleDateFormat because that class is not thread-safe, and a
		// shared static instance could garble output under concurrent calls. All formatters here
		// use the JVM default time zone and locale.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(time));
	}
	
	/**
	 * 簡略displayフォーマット(yyyy/MM/dd HH:mm)に沿う形で時間をフォーマットします.
	 * 
	 * @param time 時間
	 * @return displayフォーマットでフォーマットされた文字列
	 */
	public static String formatDisplaySimpleDateTime(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(time));
	}

	/**
	 * 簡略displayフォーマット(yyyy/MM/dd HH:mm:ss)に沿う形で時間をフォーマットします.
	 * 
	 * @param time 時間
	 * @return displayフォーマットでフォーマットされた文字列
	 */
	public static String formatDisplaySimpleDateTimeSeconds(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * displayフォーマット(yyyy/MM/dd)に沿う形で時間をフォーマットします.
	 * 
	 * @param time 時間
	 * @return displayフォーマットでフォーマットされた文字列
	 */
	public static String formatDisplayDate(long time) {
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(time));
	}
	
	/**
	 * displayフォーマット(HH:mm:ss)に沿う形で時間をフォーマットします.
	 * 
	 * @param time 時間
	 * @return displayフォーマットでフォーマットされた文字列
	 */
	public static String formatDisplayTime(long time) {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}

	/**
	 * displayフォーマット(HH:mm)に沿う形で時間をフォーマットします.
	 * 
	 * @param time 時間
	 * @return displayフォーマットでフォーマットされた文字列
	 */
	public static String formatSimpleDisplayTime(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}
	
	/**
	 * yyyyMMddHHmmssフォーマットで日付時間を整形
	 * 
	 * @param time 時間
	 * @return yyyyMMddHHmmssでフォーマットされた文字列
	 */
	public static String formatDateTime(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
	}
	
	/**
	 * yyyyMMddHHmmssSSSフォーマットで日付時間を整形
	 * 
	 * @param time 時間
	 * @return yyyyMMddHHmmssSSSでフォーマットされた文字列
	 */
	public static String formatFullDateTime(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(time));
	}
	
	/**
	 * yyyyMMddフォーマットで日付時間を整形
	 * 
	 * @param time 時間
	 * @return yyyyMMddでフォーマットされた文字列
	 */
	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
	}
	
	/**
	 * HHmmssフォーマットで日付時間を整形
	 * 
	 * @param time 時間
	 * @return HHmmssでフォーマットされた文字列
	 */
	public static String formatTime(long time) {
		return new SimpleDateFormat("HHmmss").format(new Date(time));
	}
	
	/**
	 * HHmmフォーマットで日付時間を整形
	 * 
	 * @param time 時間
	 * @return HHmmでフォーマットされた文字列
	 */
	public static String formatSimpleTime(long time) {
		return new SimpleDateFormat("HHmm").format(new Date(time));
	}
	
	/**
	 * 現在の時間(ミリ秒)を返します.
	 * 
	 * @return 現在の時間(ミリ秒)
	 * @see System#currentTimeMillis()
	 */
	public static long currentTimeMiliSec() {
		return System.currentTimeMillis();
	}
	
	/**
	 * 文字列を日時(ミリ秒形式)に変換します.
	 * @param date 文字列
	 * @return 日時(ミリ秒)
	 */
	public static long stringToMiliSec(String date) {
		SimpleDateFormat format = null;
		// The pattern is picked by input length alone, and 12 means yyyyMMddHHmm. Any other
		// length, including an empty string, returns -1 without parsing, and a null argument
		// throws NullPointerException.
		switch (date.length()) {
		case 17: // yyyyMMddHHmmssSSS
			format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			break;
		case 14: // yyyyMMddHHmmss
			format = new SimpleDateFormat("yyyyMMddHHmmss");
			break;			
		case 8: // yyyyMMdd
			format = new SimpleDateFormat("yyyyMMdd");
			break;
		case 6: // HHmmss
			format = new SimpleDateFormat("HHmmss");
			break;
		case 4: // HHmm
			format = new SimpleDateFormat("HHmm");
			break;
		case 12: // yyyyMMddHHmm
			format = new SimpleDateFormat("yyyyMMddHHmm");
			break;
		default:
			return -1;
		}
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing. For example, "20240230" parses as the 1st of March.
			return format.parse(date).getTime();
		} catch (ParseException e) {
			// A parse failure is only printed, and the method then returns -1, the same as for an
			// unsupported length.
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 文字列を日付 display フォーマット (yyyy/MM/dd)に変換します.
	 * 
	 * @param date 文字列
	 * @return displayフォーマット文字列
	 */
	public static String formatStringDate(String date) {
		SimpleDateFormat format = null;
		switch (date.length()) {
		case 17: // yyyyMMddHHmmssSSS
			format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
			break;
		case 14: // yyyyMMddHHmmss
			format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			break;
		case 8: // yyyyMMdd
			format = new SimpleDateFormat("yyyy/MM/dd");
			break;
		case 6: // HHmmss
			format = new SimpleDateFormat("HH:mm:ss");
			break;			
		case 4: // HHmm
			format = new SimpleDateFormat("HH:mm");
			break;			
		case 12: // yyyyMMddHHmm
			format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			break;
		default:
			return date;
		}
		// The input is parsed through stringToMiliSec and then printed with the display pattern
		// for the same length. Time-only inputs of 4 or 6 characters are parsed against
		// 1970-01-01, so only their time fields carry over.
		long time = stringToMiliSec(date);
		if (time == -1) {
			return date;
		}
		return format.format(new Date(time));
	}
	
	/**
	 * 文字列を日時(Date型)に変換します.<br>
	 * 
	 * 対応する書式はHHmm / HH:mm / HHmmss / HH:mm:ss / yyyyMMdd / yyyyMMddHHmmssSSSです.
	 * @param dateStr 文字列
	 * @return 日時(Date型)変換された日時
	 */
	public static Date stringToDateTime(String dateStr) {
		SimpleDateFormat format = null;
		switch (dateStr.length()) {
		case 17: // yyyyMMddHHmmssSSS
			format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			break;
		// Length 8 can be either yyyyMMdd or HH:mm:ss, and a colon anywhere selects the time
		// pattern. Unlike stringToMiliSec, lengths 12 and 14 are rejected here, and every failure
		// throws IllegalArgumentException instead of returning -1.
		case 8: // yyyyMMdd / HH:mm:ss
			if(dateStr.contains(":")){
				format = new SimpleDateFormat("HH:mm:ss");
			}
			else{
				format = new SimpleDateFormat("yyyyMMdd");
			}
			break;
		case 6: // HHmmss
			format = new SimpleDateFormat("HHmmss");
			break;			
		case 4: // HHmm
			format = new SimpleDateFormat("HHmm");
			break;
		case 5: // HH:mm
			format = new SimpleDateFormat("HH:mm");
			break;
		default:
			throw new IllegalArgumentException("invalid date time value '" + dateStr + "'");
		}
		
		try {
			return format.parse(dateStr);
		} catch (ParseException e) {
			throw new IllegalArgumentException("invalid date time value '" + dateStr + "'", e);
		}
	}
}
