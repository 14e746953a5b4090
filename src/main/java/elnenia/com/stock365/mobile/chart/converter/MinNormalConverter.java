/*
 * Builds and maintains minute-based price bars. createChartData creates nine parallel series
 * (start and end date, start and end time, open, high, low, close, volume) and appends one entry
 * per historical record, with each end set to the start plus the bar length minus one minute.
 * updateChartData floors each real-time record's time to its bar start and compares it with the
 * last bar through compareTime. It then ignores the record, appends a new bar, or updates the last
 * bar. The chart type must be set and createChartData run first, because updates fetch the series
 * by name.
 */
package elnenia.com.stock365.mobile.chart.converter;

import android.app.Activity;

import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class MinNormalConverter extends MinConverter {

    public MinNormalConverter(Activity activity) {
        super(activity);
    }

    @Override
    public ChartData createChartData(List<HistoricalDataRec> records, String symbolCode) {
        // 取得した小数点以下桁数を設定する
        scale = FXCommonUtil.getChartScale(activity, symbolCode);

        // 開始日時バリューを取得
        DataValue startDate = chartData.newData("start_date");

        // 終了日時バリューを取得
        DataValue endDate = chartData.newData("end_date");

        // 開始時バリューを取得
        DataValue startTime = chartData.newData("start_time");

        // 終了時バリューを取得
        DataValue endTime = chartData.newData("end_time");

        // 始値バリューを取得
        DataValue open = chartData.newData("open");

        // 最高値バリューを取得
        DataValue high = chartData.newData("high");

        // 最低値バリューを取得
        DataValue low = chartData.newData("low");

        // 終値バリューを取得
        DataValue close = chartData.newData("close");

        // 出来高バリューを取得
        DataValue volume = chartData.newData("volume");

        // 全てのレコードを読み取る
        for (int i = 0; i < records.size(); i++) {
            // 一つのレコードを読み取る
            HistoricalDataRec rec = records.get(i);

            // チャートの一つのレコード
            if ("ZZZZZZZZ".equals(rec.getDataDate())) {
                // This marker row carries the real-time request date in its open-price field and
                // the request time in its time field, and it adds no bar.
                chartData.setRealReqDate(rec.getOpenPrice());
                chartData.setRealReqTime(rec.getDataTime());
            } else {
                String date = rec.getDataDate();
                String time = rec.getDataTime();

                int dataDate = Integer.parseInt(date);
                int dataTime = Integer.parseInt(time);

                // The bar end is the start plus the period minus one minute, added in milliseconds
                // and formatted back to yyyyMMddHHmmss. A 15-minute bar starting at 20160808103000
                // ends at 20160808104400, and the end date is taken from this value rather than
                // copied from the start date.
                double endTimeDouble = Double.parseDouble(DateTimeUtil.formatDateTime(DateTimeUtil.stringToMiliSec(date + time)
                        + (Utility.getIntPeriodTypeByEnum(chartType) - 1) * 60 * 1000));

                int endDateInt = (int) getDate(endTimeDouble);
                int endTimeInt = (int) getTime(endTimeDouble);

                // 年月日
                startDate.add(dataDate);
                endDate.add(endDateInt);

                // 時刻
                startTime.add(dataTime);
                endTime.add(endTimeInt);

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

                // A missing or unparsable open makes a flat bar, with open, high and low all
                // taking the close.
                if (Double.isNaN(o)) {
                    o = l = h = c;
                }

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

        // プッシュデータが存在しない場合、処理をしない
        if (rec == null) {
            // A null record returns null rather than the chart.
            return null;
        }

        scale = FXCommonUtil.getChartScale(activity, rec.getSymbolCode());
        int usrScale = scale;

        // バリューを取得
        DataValue open = chartData.getData("open");
        DataValue high = chartData.getData("high");
        DataValue low = chartData.getData("low");
        DataValue volume = chartData.getData("volume");
        DataValue startDate = chartData.getData("start_date");
        DataValue startTime = chartData.getData("start_time");
        DataValue endDate = chartData.getData("end_date");
        DataValue endTime = chartData.getData("end_time");
        DataValue close = chartData.getData("close");

        int newAddFlag;
        double pushTime;
        double lastTime;

        // データを読み取る
        int length = close.size() - 1;

        String dateString = rec.getDataDate();
        String time = rec.getDataTime();

        // 始値
        double dblOpenPrice = FXCommonUtil.tryParseDouble(rec.getOpenPrice(), Double.NaN, usrScale);
        // 最高値
        double dblHighPrice = FXCommonUtil.tryParseDouble(rec.getHighPrice(), Double.NaN, usrScale);
        // 最低値
        double dblLowPrice = FXCommonUtil.tryParseDouble(rec.getLowPrice(), Double.NaN, usrScale);
        // 終値
        double dblClosePrice = FXCommonUtil.tryParseDouble(rec.getClosePrice(), Double.NaN, usrScale);

        // 出来高
        double dblCurrVolume = 0;
        // 99999999 marks no current volume, which counts as 0.
        if (!("99999999".equals(rec.getCurrVolume()))) {
            dblCurrVolume = Double.parseDouble(rec.getCurrVolume());
        }

        // 現在の時間軸
        int minute = Utility.getIntPeriodTypeByEnum(chartType);

        String hourMinuteSecondStr = null;

        // Floors the record time to its bar start. Periods over an hour floor the hour by the
        // period in hours, so 240 minutes and 10:15 give 080000. Other periods floor the minute,
        // so 15 minutes and 10:37:12 give 103000, and 60 minutes gives HH0000.
        if (minute > 60) {
            String hourStr = time.substring(0, 2);
            int hourInt = Integer.parseInt(hourStr);
            int minuteInt = minute / 60;

            // 例：時間軸4時間の場合、10:00:00→08:00:00にする
            hourStr = StringUtil.leftPadString(String.valueOf(hourInt / minuteInt * minuteInt), '0', 2) + "0000";
            hourMinuteSecondStr = dateString + hourStr;
        } else {
            String minuteStr = time.substring(2, 4);
            int minuteInt = Integer.parseInt(minuteStr);

            // 例：10:20:00の場合、時間軸が１０分のために　10:20:00→10:20:00
            minuteStr = StringUtil.leftPadString(String.valueOf(minuteInt / minute * minute), '0', 2) + "00";
            hourMinuteSecondStr = dateString + time.substring(0, 2) + minuteStr;
        }

        // pushTime is the bar start as yyyyMMddHHmmss, and the new bar's start date and time are
        // split from it below.
        pushTime = Double.parseDouble(hourMinuteSecondStr);

        // An empty chart always gets a new bar; otherwise the comparison decides.
        newAddFlag = (chartData.getLength() > 0) ? 0 : 1;
        if (newAddFlag == 0) {
            // Reads the last bar only when the close series holds one, rebuilding its start as
            // yyyyMMddHHmmss: 20160808 times 1000000 plus 103000 gives 20160808103000.
            if (length >= 0) {
                // 現在の最新データの日付・時刻をチェック
                lastTime = startDate.numberAtIndex(length) * 1000000 + startTime.numberAtIndex(length);

                Common.CompareResultEnum flag = compareTime(pushTime, lastTime);

                // A push older than the last bar's start leaves the chart unchanged; EQUAL keeps
                // the flag at 0 and updates the last bar.
                if (flag == Common.CompareResultEnum.SMALL) {
                    return chartData;
                } else if (flag == Common.CompareResultEnum.BIG) {
                    newAddFlag = 1;
                }
            }
        }

        String messageType = rec.getMessageType();

        if (newAddFlag == 1) //データ追加
        {
            // A new bar takes the record's prices as they are, whatever the message type, and its
            // volume starts at the current volume.
            open.add(dblOpenPrice);
            high.add(dblHighPrice);
            low.add(dblLowPrice);
            close.add(dblClosePrice);
            volume.add(dblCurrVolume);

            // 開始日時
            int addDate = (int) getDate(pushTime);
            // addTime is left-padded to six digits below because getTime yields 93000 for
            // 09:30:00. The end is computed as in createChartData.
            int addTime = (int) getTime(pushTime);

            // 終了日時
            double endTimeDouble = Double.parseDouble(DateTimeUtil.formatDateTime(DateTimeUtil.stringToMiliSec(String.valueOf(addDate) + StringUtil.leftPadString(String.valueOf(addTime), '0', 6))
                    + (minute - 1) * 60 * 1000));

            int addEndDate = (int) getDate(endTimeDouble);
            int addEndTime = (int) getTime(endTimeDouble);

            // 設置する
            startDate.add(addDate);
            startTime.add(addTime);
            endDate.add(addEndDate);
            endTime.add(addEndTime);

        } else // データ書き換え
        {
            // A 241 record replaces the last bar's high, low and volume with its own values; an
            // update never changes the open.
            if ("241".equals(messageType)) {
                high.updateAtIndex(dblHighPrice, length);
                low.updateAtIndex(dblLowPrice, length);
                volume.updateAtIndex(dblCurrVolume, length);
            } else if ("211".equals(messageType)) {
                // 現在の最高値を取得する
                double pHigh = high.numberAtIndex(length);
                // 現在の最低値を取得する
                double pLow = low.numberAtIndex(length);

                // A 211 record only widens the range with the close, and its current volume is
                // added to the stored volume: 500 plus 20 gives 520.
                if (dblClosePrice > pHigh) {
                    high.updateAtIndex(dblClosePrice, length);
                } // 現在の最安値より小さい場合
                if (dblClosePrice < pLow) {
                    low.updateAtIndex(dblClosePrice, length);
                }
                // 出来高を更新する
                volume.updateAtIndex(volume.numberAtIndex(length) + dblCurrVolume, length);
            }
            // Every update, including other message types, replaces the close.
            close.updateAtIndex(dblClosePrice, length);
        }

        return chartData;
    }

}
