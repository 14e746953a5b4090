/*
 * Checks under Robolectric that the chart-type string arrays behind the period spinners line up
 * with Common.ChartTypeEnum: the time array maps to the constants index for index in both
 * directions through Utility, and the three-entry no-time array maps to the last three constants.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import elnenia.com.stock365.mobile.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartTypeEnumTest {

    /**
     * The period spinners are indexed by the ordinal: time_chart_type directly, no_time_chart_type
     * by ordinal - (values().length - 3).
     */
    @Test
    public void spinnerArraysFollowTheEnumOrder() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Common.ChartTypeEnum[] types = Common.ChartTypeEnum.values();
        String[] time = res.getStringArray(R.array.time_chart_type);
        assertEquals(10, types.length);
        assertEquals(types.length, time.length);
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], Utility.getChartTypeByStr(time[i]));
            assertEquals(time[i], Utility.getStrFromChartTypeEnum(types[i]));
        }
        String[] noTime = res.getStringArray(R.array.no_time_chart_type);
        assertEquals(3, noTime.length);
        for (int i = 0; i < noTime.length; i++) {
            // With 10 constants the no-time offset is 10 - 3 = 7, so entry 0 must resolve to
            // ordinal 7; only the string-to-enum direction is checked for this array.
            assertEquals(types[i + types.length - 3], Utility.getChartTypeByStr(noTime[i]));
        }
    }
}
