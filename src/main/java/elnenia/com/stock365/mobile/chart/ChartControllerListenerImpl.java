/*
 * Connects the chart service to a ChartController. Historical replies tagged with that controller
 * become ChartData through a converter factory and go to onReply, which then starts live updates.
 * Live records are merged into the current data and go to onReal. One-minute history arrives as
 * numbered files that are held and merged only when the controller reports no files still
 * outstanding. Live updates are either subscribed once or re-subscribed by a repeating timer,
 * based on an interval in seconds read from shared preferences. setChartController must be called
 * before replies arrive, and progress and resize calls go to the tab fragment if one is set,
 * otherwise to the landscape activity.
 */
package elnenia.com.stock365.mobile.chart;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import elnenia.com.stock365.mobile.chart.converter.ConverterFactory;
import elnenia.com.stock365.mobile.chart.converter.DataConverter;
import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.ChartListener;
import sinfo.clientagent.api.chart.ChartNoticeMessageListener;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;
import sinfo.common.util.SystemUtil;

public class ChartControllerListenerImpl implements ChartListener,
        ChartNoticeMessageListener {
    /**
     * Turns the preference interval from seconds into the timer period in milliseconds.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    /**
     * Holds the interval last read by doRealRequest; stopRealReceive uses it to pick "241" or "*",
     * so it removes the listener under the same command that was registered.
     */
    private int realUpdateInterval;
    private final Activity ac;
    private TimerTask task;
    private final ChartService chartService;
    private ChartController chartController;
    /**
     * Gates doRealRequest. stopRealReceive clears it, so it must be set true again before a later
     * reply can start live data.
     */
    private boolean canReceiveReal;
    private final ConverterFactory factory;
    /**
     * Merged one-minute result; this one instance is cleared, refilled and returned on each merge.
     */
    private final List<HistoricalDataRec> oneMinReplyList;
    /**
     * Buffers for one-minute files 1 to 4. Each is replaced by the reply list for its index when
     * that file arrives.
     */
    private List<HistoricalDataRec> oneMinReplyList1;
    private List<HistoricalDataRec> oneMinReplyList2;
    private List<HistoricalDataRec> oneMinReplyList3;
    private List<HistoricalDataRec> oneMinReplyList4;
    private ChartTabFragment chartTabFragment;
    private HorizontalChartActivity activity;

    public ChartControllerListenerImpl(final Activity activity) {
        ac = activity;
        oneMinReplyList = new ArrayList<HistoricalDataRec>();
        oneMinReplyList1 = new ArrayList<HistoricalDataRec>();
        oneMinReplyList2 = new ArrayList<HistoricalDataRec>();
        oneMinReplyList3 = new ArrayList<HistoricalDataRec>();
        oneMinReplyList4 = new ArrayList<HistoricalDataRec>();
        factory = new ConverterFactory(ac);
        chartService = ClientAgentContainer.getInstance()
                .getDefaultChartService();
        canReceiveReal = false;
    }

    public void setCanReceiveReal(final boolean can) {
        canReceiveReal = can;
    }

    public void setChartController(final ChartController chartController) {
        this.chartController = chartController;
    }

    @Override
    public void onChartError(final ChartService service, final SystemException e) {
        // The dialog and hiding of progress happen for every error. The restart below runs only
        // for component code 4 with a controller set, when the error manager reports a network
        // failure and the service still reports running and connected. The progress layout is
        // shown again while the service restarts, and a failed start goes to the error manager.
        FXCommonUtil.showDialog(null,
                FXCommonUtil.getShowMessage(ac, "chart_error"), null, null, ac,
                null, null);
        showProgressLayout(false);
        if (e.getComponentCode() == 4 && this.chartController != null) {
            if (ClientAgentContainer.getInstance().getErrorManager()
                        .isNetworkFailure(e)
                        && chartService.running() && chartService.connected()) {
                chartService.stop();
                try {
                    chartService.start();
                    showProgressLayout(true);
                } catch (SystemException e1) {
                    ClientAgentContainer.getInstance().getErrorManager()
                            .showError(e1, false);
                }
            }
        }
    }

    /**
     * The fragment wins when both are set; when neither is set nothing is shown or hidden.
     */
    private void showProgressLayout(boolean isShow) {
        if (this.chartTabFragment != null) {
            chartTabFragment.showProgressLayout(isShow);
        } else if (this.activity != null) {
            activity.showProgressLayout(isShow);
        }
    }

    @Override
    public void onServerNotice(final ChartService service,
            final ClientAgentMessage notice) {

    }

    @Override
    public void onHistoricalDataReceived(final ChartService service,
            final List<HistoricalDataRec> records, final Object userObject,
            final String requestCode, final String... info) {
        // Replies are matched to the controller by identity on userObject, so a reply for another
        // controller sharing the service is dropped.
        if (userObject != this.chartController) {
            return;
        }

        this.onNormalHisDataReceived(service, records, requestCode, info);

        // Runs even when a one-minute file was only buffered and no merge happened yet.
        chartController.setRequestReceived(true);
    }

    @Override
    public void onHistoricalDataRequestCanceled(final ChartService service,
            final AsyncChartRequestOperation operation, final Object userObject,
            final String requestCode, final String... info) {
        showProgressLayout(false);
    }

    private void onNormalHisDataReceived(final ChartService service,
            final List<HistoricalDataRec> records, final String requestCode,
            final String... info) {
        // info[0] carries the period, so an empty info throws here.
        Common.ChartTypeEnum currentChartTypeEnum = Utility
                .getChartTypeEnumByPeriod(info[0]);
        List<HistoricalDataRec> list = records;
        if (currentChartTypeEnum == Common.ChartTypeEnum.MINUTE_1) {
            // One-minute replies must carry a file index in info[1] that parses as an int. Without
            // it the reply is dropped, and a non-numeric value throws NumberFormatException.
            if (info.length <= 1) {
                return;
            }
            String fileIndex = info[1];
            // Removing this index first means the getRequestFileCount check in
            // getNormalReplyDataList sees the count after this file. For example, with files 1 to
            // 4 requested, the replies for 1, 2 and 3 return null, and the reply that leaves the
            // count at zero triggers the merge.
            chartController.removeRequestFileIndex(fileIndex);
            list = getNormalReplyDataList(records, Integer.parseInt(fileIndex));
            if (list == null) {
                return;
            }
        }
        String symbolName = Utility.getSymbolName(requestCode);
        // The converter is chosen by the period in info[0], the same type used to build the list
        // above.
        ChartData chartData = factory.getDataConverter(currentChartTypeEnum)
                .createChartData(list, symbolName);
        // Screen and chart sizes are reset before onReply, so the new data is laid out on current
        // dimensions.
        if (chartTabFragment != null) {
            chartTabFragment.resetScreenSize();
            chartTabFragment.resetChartSize();
        } else if (activity != null) {
            activity.resetScreenSize();
            activity.resetChartSize();
        }
        chartController.onReply(chartData);

        // A null chartData still reaches onReply, but live data is requested only when conversion
        // produced data.
        if (chartData != null) {
            doRealRequest();
        }
    }

    // One-minute data arrives split into four files; once all of them
    // are received they are merged in the order 4, 3, 2, 1.
    private List<HistoricalDataRec> getNormalReplyDataList(
            final List<HistoricalDataRec> records, final int index) {
        if (index == 1) {
            oneMinReplyList1 = records;
        } else if (index == 2) {
            oneMinReplyList2 = records;
        } else if (index == 3) {
            oneMinReplyList3 = records;
        } else if (index == 4) {
            oneMinReplyList4 = records;
        }

        // An index outside 1 to 4 stores nothing but can still trigger the merge. The returned
        // list is the shared field and is refilled on the next merge. Each stored file list is
        // emptied after copying, so a file that is not re-sent adds nothing next time.
        if (chartController.getRequestFileCount() != 0) {
            return null;
        }
        if (!oneMinReplyList.isEmpty()) {
            oneMinReplyList.clear();
        }
        if (oneMinReplyList4 != null) {
            oneMinReplyList.addAll(oneMinReplyList4);
            oneMinReplyList4.clear();
        }
        if (oneMinReplyList3 != null) {
            oneMinReplyList.addAll(oneMinReplyList3);
            oneMinReplyList3.clear();
        }
        if (oneMinReplyList2 != null) {
            oneMinReplyList.addAll(oneMinReplyList2);
            oneMinReplyList2.clear();
        }
        if (oneMinReplyList1 != null) {
            oneMinReplyList.addAll(oneMinReplyList1);
            oneMinReplyList1.clear();
        }
        return oneMinReplyList;
    }

    public void doRealRequest() {
        if (!canReceiveReal) {
            return;
        }
        final SharedPreferences sp = ac.getSharedPreferences(
                "global_save_parameter_key", Activity.MODE_PRIVATE);
        // A default of 0 means a single subscription now. A stored 5 instead schedules a
        // re-subscription every 5000 ms, with the first run at once.
        realUpdateInterval = sp.getInt("chart_real_update_interval", 0);
        if (realUpdateInterval == 0) {
            doNormalRealRequest(false, chartController.getTechSettingInfo()
                    .getSymbolName());
        } else {
            setupRealUpdateTimer();
        }
    }

    private void doNormalRealRequest(final boolean isTimer,
            final String symbolName) {
        // The timer path registers under "241" and the one-off path under "*"; stopRealReceive
        // makes the same choice from realUpdateInterval.
        String realCommand;
        if (isTimer) {
            realCommand = "241";
        } else {
            realCommand = "*";
        }
        String side = chartController.getTechSettingInfo().getSide();
        final String realCode = Utility.getRealRequestCode(ac,
                symbolName, side);
        // An empty code from Utility returns before any listener is registered or request sent.
        if (StringUtil.isEmptyIgnoreNull(realCode)) {
            return;
        }
        chartService.addChartNoticeListener(this, realCommand, realCode);
        String periodType = Utility.getPeriodTypeByEnum(chartController
                .getTechSettingInfo().getChartType());
        // The controller's basic data must be non-null here; its real request date and time are
        // passed to the service with the request. A failed request is only printed.
        ChartData chartData = chartController.getBasicData();
        String reqDate = chartData.getRealReqDate();
        String reqTime = chartData.getRealReqTime();
        try {
            chartService.requestRealData(realCode, periodType,
                    reqDate, reqTime);
        } catch (SystemException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRealDataReceived(final ChartService service,
            final RealDataRec record) {
        // Live records that arrive before a controller is set are dropped.
        if (chartController == null) {
            return;
        }
        this.onNormalRealDataReceived(service, record);
    }

    private void onNormalRealDataReceived(final ChartService service,
            final RealDataRec record) {
        Common.ChartTypeEnum chartEnum = chartController.getTechSettingInfo()
                .getChartType();
        // Records for a period other than the current chart type are ignored, for example ones
        // still arriving after the user switched chart type.
        if (!record.getPeriodType().equals(Utility.getPeriodTypeByEnum(chartEnum))) {
            return;
        }

        DataConverter dataConverter = factory.getDataConverter(chartEnum);
        // A converter holding no values is seeded from the controller's basic data, so the record
        // updates the full series and not an empty one.
        if (dataConverter.getChartData().getDataValueCount() == 0) {
            dataConverter.setChartData(chartController.getBasicData());
        }

        ChartData newChartData = dataConverter.updateChartData(record);
        chartController.onReal(newChartData);
    }

    public void stopRealReceive(final String symbolName, String side,
            final Common.ChartTypeEnum chartTypeEnum, final boolean stopTimer) {
        // Cleared first, so a reply that arrives during or after the stop does not subscribe again
        // until setCanReceiveReal(true).
        canReceiveReal = false;
        String realCommand;

        boolean isTimer = (realUpdateInterval == 0 ? false : true);
        if (isTimer) {
            // The timer task passes false so it can unsubscribe without cancelling itself.
            if (stopTimer) {
                cancelRealUpdateTimer();
            }
            realCommand = "241";
        } else {
            realCommand = "*";
        }

        final String realCode = Utility.getRealRequestCode(ac,
                symbolName, side);
        if (StringUtil.isEmptyIgnoreNull(realCode)) {
            return;
        }
        // The listener is removed only if registered under this command and code; the service-side
        // stop below runs either way.
        if(chartService.hasChartNoticeListenerForMessage(this, realCommand, realCode)) {
            chartService.removeChartNoticeListener(this, realCommand, realCode);
        }
        stopRealData(realCode, chartTypeEnum);
    }

    private void stopRealData(String realCode, Common.ChartTypeEnum chartType) {
        String periodType = Utility.getPeriodTypeByEnum(chartType);
        chartService.stopRealDataFor(realCode, periodType);
    }

    /**
     * Synchronized with setupRealUpdateTimer. It stops the named scheduler and then cancels and
     * drops the task.
     */
    private synchronized void cancelRealUpdateTimer() {
        SystemUtil.stopTimerScheduler("defaultTimer");
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private synchronized void setupRealUpdateTimer() {
        // Each tick unsubscribes and subscribes again under "241". doNormalRealRequest does not
        // check canReceiveReal, so ticks keep re-subscribing until cancelRealUpdateTimer runs.
        task = new TimerTask() {
            @Override
            public void run() {
                stopRealReceive(chartController.getTechSettingInfo()
                        .getSymbolName(),chartController.getTechSettingInfo().getSide(),
                        chartController.getTechSettingInfo().getChartType(), false);
                doNormalRealRequest(true, chartController
                        .getTechSettingInfo().getSymbolName());
            }
        };

        // An interval of 3 gives a period of 3000 ms; delay 0 makes the first tick run at once.
        long timeInterval = MILLIS_PER_SECOND * realUpdateInterval;
        SystemUtil.getTimerScheduler("defaultTimer")
                .schedule(task, 0, timeInterval);
    }

    public void setChartTabFragment(ChartTabFragment chartTabFragment) {
        this.chartTabFragment = chartTabFragment;
    }

    @Override
    public void onChartServiceStarted(final ChartService service, final ClientAgentMessage message) {

    }

    @Override
    public void onChartServiceStopped(final ChartService service, final SystemException e) {

    }

    public void setActivity(HorizontalChartActivity activity) {
        this.activity = activity;
    }
}
