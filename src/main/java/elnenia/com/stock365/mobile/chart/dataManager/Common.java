package elnenia.com.stock365.mobile.chart.dataManager;

/**
 * チャート共通の区分値
 */
public class Common {

    /**
     * 足種。The ordinal is stored in the preferences and indexes R.array.time_chart_type, and the
     * last three are the no-time (R.array.no_time_chart_type) types, so the order must not change.
     */
    public static enum ChartTypeEnum {
        MINUTE_1, MINUTE_5, MINUTE_15, MINUTE_30, MINUTE_60, MINUTE_120, MINUTE_240, DAILY, WEEKLY, MONTHLY
    }

    // 表示チャート数
    public static enum ChartCategoryEnum {
        ONE_CHART, TWO_CHART, FOUR_CHART
    }

    // 再計算(全件)・最新計算
    public static enum OpTypeEnum {
        OP_RESET, OP_UPDATE
    }

    // グラフ形式
    public static enum GraphTypeEnum {
        CANDLE, BAR, LINE, SPECIAL
    }

    // グラフのスタイル
    public static enum GraphStyleEnum {
        Japan, LineCandle, Simple, Fibonacchi, Vertical, Horizontal, DotBar, TrendLine, Cloud, PF, SINNE, KAGI, RW
    }

    // 前回比(ordinal は double で保存される)
    public static enum ChangeTypeEnum {
        UP, DOWN, NO_CHANGE
    }

    // 値上り・値下り(ordinal は double で保存される)
    public static enum PriceUpDownKbnEnum {
        PRICE_UP, PRICE_DOWN
    }

    // 時刻の比較結果
    public static enum CompareResultEnum {
        SMALL, EQUAL, BIG
    }

    // テクニカルの設定領域
    public static enum TechKbnEnum {
        CHART_AREA, TECH_AREA, NO_TIME_AREA
    }
}
