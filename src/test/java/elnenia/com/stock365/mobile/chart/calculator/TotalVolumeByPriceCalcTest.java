package elnenia.com.stock365.mobile.chart.calculator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

/**
 * Volume by price over the visible bars of the first chart symbol (three decimals), with the
 * default step of 20, that is 0.02.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TotalVolumeByPriceCalcTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /** Runs the calculation over all bars and returns the volumes, then the lower edges. */
    private DataValue[] buckets(double[] closes, double[] volumes) {
        ChartData cd = new ChartData();
        cd.setActivity(activity);
        cd.setSymbolName(FXCommonUtil.getChartCurrencyList(activity).get(0));
        DataValue c = cd.newData("close");
        DataValue v = cd.newData("volume");
        for (int i = 0; i < closes.length; i++) {
            c.add(closes[i]);
            v.add(volumes[i]);
        }
        cd.startIndex = 0;
        cd.endIndex = closes.length - 1;
        TechParam step = new TechParam();
        step.setParamList(Arrays.asList(20.0));
        TechInfo info = new TechInfo("tech_name_volume_by_price");
        info.addSubTechParam("sub_tech_name_volume_by_price", step);
        TotalVolumeByPriceCalc.calculate(info, cd);
        return new DataValue[] {cd.getData("data_name_total_volume_by_price"), cd.getData("data_name_volume_by_price_lower")};
    }

    @Test
    public void aMissingCloseLeavesTheBucketsToTheOtherPrices() {
        DataValue[] b = buckets(new double[] {154.254, Double.NaN, 154.310}, new double[] {10, 5, 20});
        // 154.24 up to 154.32 in steps of 0.02: the bar with no close has no price to count under
        assertEquals(4, b[0].size());
        assertEquals(154.24, b[1].numberAtIndex(0), 1e-9);
        assertEquals(10, b[0].numberAtIndex(0), 0);
        assertEquals(20, b[0].numberAtIndex(3), 0);
    }

    @Test
    public void theTopBucketStaysWhenTheStepsAddUpPastIt() {
        // 154.24 + 0.02 comes out a hair above 154.26, the top edge
        DataValue[] b = buckets(new double[] {154.254, 154.258}, new double[] {10, 5});
        assertEquals(1, b[0].size());
        assertEquals(15, b[0].numberAtIndex(0), 0);
    }
}
