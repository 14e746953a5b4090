/*
 * Builds and maintains daily, weekly or monthly price bars. createChartData creates seven parallel
 * series (start and end date, open, high, low, close, volume) and appends one entry to each for
 * every usable historical record, so all series keep the same length. updateChartData then folds
 * each real-time record into the last bar when isSameDate says its trade date shares that bar, or
 * appends a new bar otherwise. Message type 241 carries full bar values, while 211 is applied as a
 * close price plus an incremental volume.
 */
package elnenia.com.stock365.mobile.chart.converter;

import android.app.Activity;

import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;

public class DayNormalConverter extends DayConverter {

    public DayNormalConverter(Activity activity) {
        super(activity);
    }

    @Override
    public ChartData createChartData(List<HistoricalDataRec> records, String symbolCode) {
        // 取得した小数点以下桁数を設定する
        scale = FXCommonUtil.getChartScale(activity, symbolCode);

        // 日付_バリューを取得
        DataValue startDate = chartData.newData("start_date");

        // 日付_バリューを取得
        DataValue endDate = chartData.newData("end_date");

        // 始値バリューを取得
        DataValue open = chartData.newData("open");

        // 終値バリューを取得
        DataValue close = chartData.newData("close");

        // 最高値バリューを取得
        DataValue high = chartData.newData("high");

        // 最低値バリューを取得
        DataValue low = chartData.newData("low");

        // 出来高バリューを取得
        DataValue volume = chartData.newData("volume");

        // 全てのレコードを読み取る
        for (int i = 0; i < records.size(); i++) {
            // 一レコードを読み取る
            HistoricalDataRec rec = records.get(i);

            // チャートの一つのレコード
            if ("ZZZZZZZZ".equals(rec.getDataDate())) {
                // RealReqDate
                chartData.setRealReqDate(rec.getOpenPrice());
                // RealReqTime
                chartData.setRealReqTime(rec.getDataTime());
            } else {
                // Rows whose open price is 99999999 add nothing to any series, which keeps the
                // seven series aligned.
                if ("99999999".equals(rec.getOpenPrice())) {
                    // 次へ（取得しない）
                    continue;
                }

                // Dates are stored as yyyyMMdd doubles, and start and end get the same value
                // because these bars carry no time of day. A non-numeric date or volume makes
                // parseDouble throw NumberFormatException.
                double date = Double.parseDouble(rec.getDataDate());
                // 年月日
                startDate.add(date);
                endDate.add(date);

                // 始値
                double o = FXCommonUtil.tryParseDouble(rec.getOpenPrice(), Double.NaN, scale);
                // 最高値
                double h = FXCommonUtil.tryParseDouble(rec.getHighPrice(), Double.NaN, scale);
                // 最低値
                double l = FXCommonUtil.tryParseDouble(rec.getLowPrice(), Double.NaN, scale);
                // 終値
                double c = FXCommonUtil.tryParseDouble(rec.getClosePrice(), Double.NaN, scale);
                // 出来高
                double v = Double.parseDouble(rec.getVolume());

                open.add(o);
                high.add(h);
                low.add(l);
                close.add(c);
                volume.add(v);
            }
        }
        return chartData;
    }

    @Override
    public ChartData updateChartData(RealDataRec rec) {
        // Scale is read again for each record from its symbol, so prices are parsed with that
        // symbol's decimal places.
        scale = FXCommonUtil.getChartScale(activity, rec.getSymbolCode());

        // バリューを取得
        DataValue startDate = chartData.getData("start_date");
        DataValue endDate = chartData.getData("end_date");
        DataValue open = chartData.getData("open");
        DataValue high = chartData.getData("high");
        DataValue low = chartData.getData("low");
        DataValue close = chartData.getData("close");
        DataValue volume = chartData.getData("volume");

        double date = Double.parseDouble(rec.getTradeDate());

        double dblOpenPrice = FXCommonUtil.tryParseDouble(rec.getOpenPrice(), Double.NaN, scale);
        double dblHighPrice = FXCommonUtil.tryParseDouble(rec.getHighPrice(), Double.NaN, scale);
        double dblLowPrice = FXCommonUtil.tryParseDouble(rec.getLowPrice(), Double.NaN, scale);
        double dblClosePrice = FXCommonUtil.tryParseDouble(rec.getClosePrice(), Double.NaN, scale);
        // This is the record's total volume, used as the bar volume for 241 messages.
        double dblVolume = Double.parseDouble(rec.getVolume());

        double dblCurrVolume = 0;
        // 99999999 in the current volume means none, so it counts as 0.
        if (!("99999999".equals(rec.getCurrVolume()))) {
            dblCurrVolume = Double.parseDouble(rec.getCurrVolume());
        }

        double preDate = 0;
        double preHigh = 0;
        double preLow = 0;
        double preVolume = 0;

        int newAddFlag = 0;

        // データ0件チェック
        newAddFlag = (chartData.getLength() > 0) ? 0 : 1;

        // Index of the last bar. It is -1 when the chart is empty, and then the previous values
        // stay 0 and are not read.
        int length = close.size() - 1;
        if (newAddFlag == 0) {
            preDate = startDate.numberAtIndex(length);
            preHigh = high.numberAtIndex(length);
            preLow = low.numberAtIndex(length);
            preVolume = volume.numberAtIndex(length);
        }

        String messageType = rec.getMessageType();

        // A record for the last bar's day, week or month updates that bar in place. Otherwise,
        // including on an empty chart, a new bar is appended. For weekly and monthly charts the
        // new bar's date is the record's trade date, not the first day of the period.
        if (newAddFlag == 0 && isSameDate((int)date,(int)preDate)) {
            //---- 更新
            length = close.size()-1;
            // 終値を更新する
            close.updateAtIndex(dblClosePrice, length);

            if ("241".equals(messageType)) {
                high.updateAtIndex(dblHighPrice, length);
                low.updateAtIndex(dblLowPrice, length);

                // Daily bars take the record's volume as is, while weekly and monthly bars add it
                // to the stored volume: 1200 stored plus 300 gives 1500.
                if (chartType == Common.ChartTypeEnum.DAILY) {
                    volume.updateAtIndex(dblVolume, length);
                } else {
                    volume.updateAtIndex(preVolume + dblVolume, length);
                }
            } else if ("211".equals(messageType)) {
                // Only widens the range: a close of 105.2 above a stored high of 105.0 becomes the
                // new high. The low is checked only when the high was not exceeded.
                if (dblClosePrice > preHigh) {
                    high.updateAtIndex(dblClosePrice, length);
                } else if (dblClosePrice < preLow) {
                    low.updateAtIndex(dblClosePrice, length);
                }
                // Current volume accumulates into the bar.
                volume.updateAtIndex(preVolume + dblCurrVolume, length);
            }
        } else { // 新規追加
            // 年月日
            startDate.add(date);
            endDate.add(date);
            close.add(dblClosePrice);

            // A 241 record supplies the whole bar, including its own open.
            if ("241".equals(messageType)) {
                open.add(dblOpenPrice);
                high.add(dblHighPrice);
                low.add(dblLowPrice);
                volume.add(dblVolume);
            } else {
                // For "211" and the other types a new bar opens, highs and lows at the close
                // price. Its volume starts from the current volume.
                open.add(dblClosePrice);
                high.add(dblClosePrice);
                low.add(dblClosePrice);
                volume.add(dblCurrVolume);
            }
        }
        return chartData;
    }
}
