package elnenia.com.stock365.mobile.chart.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;

/**
 * The rolling sums and averages behind the volume ratio and the ATR, from the first bar and
 * when later bars are added.
 */
public class CalculatorUtilTest {

    private static DataValue values(double... v) {
        DataValue d = new DataValue();
        for (double x : v) {
            d.add(x);
        }
        return d;
    }

    @Test
    public void unchangedVolumeLeavesTheWindowWithItsBar() {
        DataValue price = values(10, 10, 11, 11, 10, 10, 10);
        DataValue volume = values(1, 2, 4, 8, 16, 32, 64);
        double[] sum = CalculatorUtil.sumVolumeData(3, price, volume, 0, Common.ChangeTypeEnum.NO_CHANGE);
        // bars 1..3: 2 (10 after 10) + 8 (11 after 11)
        assertEquals(10, sum[3], 0);
        assertEquals(8, sum[4], 0);
    }

    @Test
    public void averageTrueRangeOfANewBarMatchesTheWholeCalculation() {
        DataValue high = values(11, 12, 14, 14, 15, 17, 17, 18, 20, 21);
        DataValue low = values(9, 10, 11, 12, 13, 14, 15, 16, 17, 18);
        DataValue close = values(10, 11, 13, 13, 14, 16, 16, 17, 19, 20);
        double[] whole = CalculatorUtil.calcATR(3, close, high, low, 0);
        // a new bar recalculates from n - 1 bars back, as DMI and the volatility system do
        assertEquals(whole[9], CalculatorUtil.calcATR(3, close, high, low, 7)[9], 1e-9);

        DataValue smoothed = new DataValue();
        double[] all = CalculatorUtil.calcATR2(3, close, high, low, 0, smoothed);
        for (int i = 0; i < 4; i++) {
            smoothed.add(all[i]);
        }
        // only the first smoothed value is stored: the next one follows on from it
        assertEquals(all[4], CalculatorUtil.calcATR2(3, close, high, low, 2, smoothed)[4], 1e-9);
    }
}
