/*
 * Adds to DataConverter the time comparison that minute-bar converters use to place a pushed
 * record relative to the last stored bar. compareTime divides by the operator's bar length, so
 * setChartType must have been called with a minute type first.
 */
package elnenia.com.stock365.mobile.chart.converter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.Common;

/**
 * 分系
 */
public abstract class MinConverter extends DataConverter {

    protected final List<DealingDayRecord> dealingList;

    public MinConverter(Activity activity) {
        super(activity);
        this.dealingList = new ArrayList<DealingDayRecord>();
    }

    /**
     * Both arguments are yyyyMMddHHmmss values; dates are compared first, then HHmm. A push
     * earlier than the cached time on the same date still counts as EQUAL when it falls within the
     * cached time's bar. With 15 minutes and a cache of 103700, that bar starts at 1030, so 1032
     * gives EQUAL and 1025 gives SMALL.
     */
    protected Common.CompareResultEnum compareTime(double newTime, double oldTime) {
        int pushDate = (int) getDate(newTime);
        int pushTime = (int) getTime(newTime);
        int cacheDate = (int) getDate(oldTime);
        int cacheTime = (int) getTime(oldTime);

        int pushHourMinute = IntradayOperator.getHourMinute(pushTime);
        int cacheHourMinute = IntradayOperator.getHourMinute(cacheTime);

        if (pushDate < cacheDate) {
            return Common.CompareResultEnum.SMALL;
        } else if (pushDate > cacheDate) {
            return Common.CompareResultEnum.BIG;
        } else {
            if (pushHourMinute < cacheHourMinute) {
                int minote = cacheTime % 10000 / 100;
                int checkTime = cacheTime / 10000 * 100
                        + minote / operator.getMinute() * operator.getMinute();
                if (pushHourMinute < checkTime) {
                    return Common.CompareResultEnum.SMALL;
                } else {
                    return Common.CompareResultEnum.EQUAL;
                }
            } else if (pushHourMinute > cacheHourMinute) {
                return Common.CompareResultEnum.BIG;
            } else {
                return Common.CompareResultEnum.EQUAL;
            }
        }

    }

}
