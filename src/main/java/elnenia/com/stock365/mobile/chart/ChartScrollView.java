/*
 * A horizontal scroll container for the chart. Any horizontal scroll change redraws the attached
 * chart view and data view, and a fling runs at twice the given velocity.
 */
package elnenia.com.stock365.mobile.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ChartScrollView extends HorizontalScrollView {
    private ChartView chartView;
    private DispDataView dispDataView;

    public ChartScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl,
            final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Changes that are only vertical do not redraw; each view is skipped while unset.
        if (l != oldl) {
            if (chartView != null) {
                chartView.invalidate();
            }
            if (dispDataView != null) {
                dispDataView.invalidate();
            }
        }
    }

    @Override
    public void fling(final int velocityX) {
        // Doubling makes a fling of 1500 px/s run as 3000 px/s, so one swipe moves farther along
        // the chart.
        super.fling(velocityX * 2);
    }

    public void setChartView(final ChartView chartView) {
        this.chartView = chartView;
    }

    public void setDispDataView(final DispDataView dispDataView) {
        this.dispDataView = dispDataView;
    }
}
