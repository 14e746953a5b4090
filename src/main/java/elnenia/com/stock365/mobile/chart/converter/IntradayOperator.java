/*
 * Does date and time arithmetic on packed integers, with dates as yyyyMMdd and times as HHmmss,
 * split by division and remainder. Each instance carries the bar length in minutes set by
 * DataConverter.setChartType, which next and getTimeEnd use to step from a bar's start time. It
 * also holds a market-time list that getMarketTimeList clears and hands back. Static helpers give
 * the day of week and a summer-time test based on Sundays in March and November.
 */
package elnenia.com.stock365.mobile.chart.converter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IntradayOperator {

    /**
     * 開始時間を表す定数。
     */
    public static final int START_TIME = 0;

    /**
     * 平日終了時間を表す定数。
     */
    public static final int END_TIME = 235959;

    /**
     * 土曜終了時間を表す定数。
     */
    public static final int SAT_END_TIME = 55959;

    /**
     * One list exists per operator and is returned by reference from getMarketTimeList, so each
     * call also changes what earlier callers hold.
     */
    private final List<MarketTimeRecord> marketTimeList;

    /**
     * 時間足の分数を示す
     */
    private int minute;

    public IntradayOperator() {
        this.marketTimeList = new ArrayList<MarketTimeRecord>();
    }

    /**
     * 指定の時間足を設定する。
     *
     * @param minute 時間足
     */
    public void setMinute(int minute) {
        // 分の時間軸を設定する。
        this.minute = minute;
    }

    public int getMinute() {
        return minute;
    }

    public List<MarketTimeRecord> getMarketTimeList(DealingDayRecord dealingDayRec, boolean p) {
        makeTimeListByIndex(getWeekIndex(dealingDayRec.getDate()), dealingDayRec, p);
        return marketTimeList;
    }

    private void makeTimeListByIndex(int index, DealingDayRecord record, boolean p) {
        if (!marketTimeList.isEmpty()) {
            marketTimeList.clear();
        }
    }

    /**
     * 日付から、曜日を求める。
     *
     * @param date 日付
     * @return 曜日
     */
    public static int getWeekIndex(int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(IntradayOperator.getYear(date), // 年
                IntradayOperator.getMonth(date) - 1, // 月
                IntradayOperator.getDay(date));      // 日
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and isSummerTime relies
        // on this numbering.
        return calendar.get(Calendar.DAY_OF_WEEK);   // 曜日
    }

    public int getTimeEnd(int time) {
        // Gives the last minute inside the bar: with a 15-minute bar, 103000 gives 104400.
        return addMinute(time, minute - 1);
    }

    public int next(int time) {
        // Gives the start of the following bar: 103000 with 15 minutes gives 104500.
        return addMinute(time, minute);
    }

    /**
     * Seconds are dropped and carried minutes roll into the hour: 105000 plus 15 gives minute 65,
     * which becomes 110500. Hours are not reduced modulo 24.
     */
    private int addMinute(int time, int howMany) {
        int hour = getHour(time);
        int minute = getMinute(time) + howMany;
        while (minute >= 60) {
            minute -= 60;
            hour++;
        }
        return hour * 10000 + minute * 100;
    }
    /**
     * 日付の年を取得する。
     *
     * @param date 日付
     * @return 日付の年
     */
    public static int getYear(int date) {
        return date / 10000;
    }

    /**
     * 日付の月を取得する。
     *
     * @param date 日付
     * @return 日付の月
     */
    public static int getMonth(int date) {
        return (date % 10000) / 100;
    }

    /**
     * 日付の日を取得する。
     *
     * @param date 日付
     * @return 日付の日
     */
    public static int getDay(int date) {
        return (date % 100);
    }

    /**
     * 時間の時を取得する。
     *
     * @param time 時間
     * @return 時間の時
     */
    public static int getHour(int time) {
        return time / 10000;
    }

    /**
     * 時間の分を取得する。
     *
     * @param time 時間
     * @return 時間の分
     */
    public static int getMinute(int time) {
        return (time % 10000) / 100;
    }

    /**
     * 時間の時及び分を取得する。
     *
     * @param time 時間
     * @return 時間の時及び分
     */
    public static int getHourMinute(int time) {
        return time / 100;
    }

    /**
     * 夏時間かどうかを判断する。<br>
     * <ul>
     * <li>1月、2月、12月はfalseになる。</li>
     * <li>4月から10月・11月の第一日曜日まではtrueになる。</li>
     * <li>3月は第二日曜日より後の日付がtrueになる。</li>
     * </ul>
     *
     * @param date 日付
     * @return 夏時間であればtrue、そうでなければfalse
     */
    public static boolean isSummerTime(int date) {
        int month = getMonth(date);
        if (month == 1 || month == 2 || month == 12) {
            return false;
        } else if (4 <= month && month <= 10) {
            return true;
        } else {
            int year = getYear(date);
            if (month == 3) {
                int firstDay = year * 10000 + 301;
                int firstDayWeek = getWeekIndex(firstDay);

                // Moves to the first Sunday of March. When March 1 is a Sunday (1) the offset is
                // 0, otherwise it is 8 minus the weekday. In 2016, March 1 is a Tuesday (3),
                // giving 20160306; adding 7 below makes 20160313, and only later March dates count
                // as summer time.
                int processDay = firstDay + (1 < firstDayWeek ? 8 - firstDayWeek : 1 - firstDayWeek);
                processDay += 7;
                return date > processDay;
            } else if (month == 11) {
                int firstDay = year * 10000 + 1101;
                int firstDayWeek = getWeekIndex(firstDay);
                // Uses the same first-Sunday step for November; dates up to and including that
                // Sunday count, for example through 20161106 in 2016.
                int processDay = firstDay + (1 < firstDayWeek ? 8 - firstDayWeek : 1 - firstDayWeek);
                return date <= processDay;
            } else {
                return true;
            }
        }
    }

    public static class MarketTimeRecord {

        private int startTime;

        private int endTime;

        public MarketTimeRecord() {
            super();
        }

        public MarketTimeRecord(int startTime, int endTime) {
            super();
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        /**
         * Both bounds are inclusive, so a time equal to startTime or endTime is in range.
         */
        public boolean isInTime(int time) {
            return this.startTime <= time && time <= this.endTime;
        }

    }
}
