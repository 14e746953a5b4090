/*
 * Maps a graph type to a drawer, creating one of each kind up front and handing back the same
 * shared instance on every call, so state left on a drawer carries over between uses.
 */
package elnenia.com.stock365.mobile.chart.drawer;

import elnenia.com.stock365.mobile.chart.dataManager.Common;

public class DrawerFactory {
    private final CandleDrawer candleDrawer;
    private final BarDrawer barDrawer;
    private final LineDrawer lineDrawer;
    private final SpecialDrawer specialDrawer;

    public DrawerFactory() {
        candleDrawer = new CandleDrawer();
        barDrawer = new BarDrawer();
        lineDrawer = new LineDrawer();
        specialDrawer = new SpecialDrawer();
    }

    public GraphDrawer getGraphDrawer(Common.GraphTypeEnum graphType) {
        switch (graphType) {
            case CANDLE:
                return candleDrawer;
            case BAR:
                return barDrawer;

            case LINE:
                return lineDrawer;

            case SPECIAL:
                return specialDrawer;

            // Types without a case return null, which callers must handle.
            default:
                return null;
        }
    }
}
