/*
 * Shows the account's margin status as a list of named, formatted values. Each resume or update
 * tap cancels any pending work, clears network errors, waits 550 ms and sends an asynchronous
 * "reference/GetAccountMargin" request. The reply is turned into rows in a fixed order and shown
 * through the adapter bound to kouzaInfo. loadData locks the update button, the canAction flag and
 * the progress overlay. releaseControl unlocks them after a matching reply, a cancel, an error or
 * a timeout. kouzaRequest holds the outstanding request, and onReply drops any reply that arrives
 * once it is null, so cancelled or replaced requests never touch the list.
 */
package elnenia.com.stock365.mobile.accountInfo.accountMargin;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.AccountCommon;
import elnenia.com.stock365.mobile.accountInfo.DetailInfo;
import elnenia.com.stock365.mobile.accountInfo.DetailInfoAdapter;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * 証拠金状況
 */
public class SyoukokinJokyoActivity extends ModalBaseActivity implements AsyncReplyHandler, View.OnClickListener {
    private DetailInfoAdapter kouzaListAdapter;
    private ImageButton btnUpdate;
    private LinearLayout progressBar;
    /**
     * False while a load is in progress; onClick then ignores every button except back.
     */
    private boolean canAction = true;
    /**
     * Backing list of the adapter built in initComponent; onReply clears and refills this same
     * instance, so the adapter keeps seeing it.
     */
    private final List<DetailInfo> kouzaInfo = new ArrayList<DetailInfo>();
    /**
     * Handle of the request in flight, or null when none is pending; onReply uses the null case to
     * discard late replies.
     */
    private AsyncRequestOperation kouzaRequest;
    /**
     * Runs the delayed request on the main thread; cancelRequest removes all of its pending
     * callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(
        Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only here, so when hasEnoughMem is false the view fields stay null;
        // onPause and reRequest guard on the same flag for that reason.
        if (hasEnoughMem) {
            setContentView(R.layout.layout_shoukokin_jokyo);
            initComponent();
        }
    }

    /**
     * リクエストを送る.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, so the figures are refreshed
        // after the screen was hidden or paused.
        reRequest();
    }

    /**
     * リクエストをキャンセルし、プログレスを隠す.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (hasEnoughMem) {
            // Drops both the in-flight request and any delayed send, so nothing is requested while
            // the screen is paused.
            cancelRequest();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * リクエストを送る
     */
    @Override
    public void reRequest() {
        if (hasEnoughMem) {
            loadData();
        }
    }

    /**
     * リクエストをキャンセルする
     */
    private void cancelRequest() {
        if (kouzaRequest != null) {
            kouzaRequest.cancel();
            // Nulling the handle makes onReply ignore a reply that still arrives for the cancelled
            // request.
            kouzaRequest = null;
        }
        // A null token removes every pending callback on this handler, including the delayed
        // requestAccountMargin posted by loadData.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 証拠金状況データを読み込む
     */
    private void loadData() {
        // Locks the controls first, so a second tap cannot start an overlapping load.
        canAction = false;
        btnUpdate.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // Ensures at most one request is outstanding before a new one is scheduled.
        cancelRequest();
        // ネットワークエラーをクリアしてから、少し遅らせてマージン情報を取得
        ClientAgentContainer.getInstance().getErrorManager()
            .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        // The request goes out 550 ms later; if cancelRequest runs in between (pause or another
        // load), the post is removed and no request is sent.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAccountMargin();
            }
        }, 550);
    }

    private void requestAccountMargin() {
        ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentMessage request = new MappedMessage();
        // onReply matches on this same message type before it handles the reply.
        request.getHeader().setMessageTypeId("reference/GetAccountMargin");
        // The reply comes back to this object through the AsyncReplyHandler callbacks; the stored
        // handle lets cancelRequest cancel it and lets onReply know it is still wanted.
        kouzaRequest = clientAgent.asyncRequest(request, this, null);
    }

    /**
     * アクティビティボタンイベント処理
     */
    public void onClick(View v) {
        int id = v.getId();
        // While loading, only back is handled; a tap on update or on the progress overlay returns
        // at once.
        if (!canAction && (id != R.id.btn_back))
            return;
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.button_update) {
            loadData();
        }
    }

    /**
     * サーバーからデータを受け取った場合に受け取る
     */
    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userObject) {
        String msgType = reply.getHeader().getMessageTypeId();
        // A null handle means the request was cancelled or already handled, so the reply is
        // dropped without touching the list or the controls.
        if (kouzaRequest == null) {
            return;
        }
        if (StringUtil.equals(msgType, "reference/GetAccountMargin")) {
            // Cleared before processing, so a duplicate reply for the same request is ignored.
            kouzaRequest = null;
            FXConstCommon.ReplyResultEnum hasErrResult =
                FXCommonUtil.isReplyOk(this, reply, null);
            // Any result other than HAS_ERR rebuilds the list; on HAS_ERR the previous rows stay
            // and only the controls are released.
            if (hasErrResult != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                List<DetailInfo> kouzaDetailList = new ArrayList<DetailInfo>();
                // 純資産維持率
                DetailInfo netAssetRatioInfo = new DetailInfo();
                netAssetRatioInfo.setName(getString(R.string.net_asset_ratio));
                String netAssetRatioOriginal = (String) reply.getFieldValue("netAssetRatio");
                BigDecimal netAssetRatio = FXCommonUtil.getBigDecimalFromString(netAssetRatioOriginal);
                if (netAssetRatio != null) {
                    // A zero ratio is shown as a hyphen, and no percent sign or colour is set.
                    if (netAssetRatio.compareTo(BigDecimal.ZERO) == 0) {
                        netAssetRatioInfo.setValue(getString(R.string.hyphen));
                    } else {
                        // The ratio arrives as a fraction and is turned into a percent with the
                        // same number of significant digits. For example, "0.1234" has scale 4;
                        // times 100 it is 12.3400, and setScale(2) gives "12.34". "1.5" has scale
                        // 1; times 100 it is 150.0, and setScale(-1) gives "150" as a plain
                        // string.
                        int netAssetRatioScale = netAssetRatio.scale();
                        netAssetRatio =
                            netAssetRatio.multiply(BigDecimal.valueOf(100)).setScale(netAssetRatioScale - 2, RoundingMode.HALF_UP);
                        netAssetRatioOriginal = netAssetRatio.toPlainString();
                        netAssetRatioInfo.setValue(FXCommonUtil.getDoubleDisplayString(netAssetRatioOriginal) + "%");
                        netAssetRatioInfo.setValueColor(getColor(netAssetRatioOriginal));
                    }
                } else {
                    // If the text does not parse, the raw field value is shown as is, without a
                    // percent sign or colour.
                    netAssetRatioInfo.setValue(netAssetRatioOriginal);
                }
                kouzaDetailList.add(netAssetRatioInfo);

                // 受入証拠金
                DetailInfo receivedMarginInfo = new DetailInfo();
                receivedMarginInfo.setName(getString(R.string.received_margin));
                String receivedMarginOriginal = (String) reply.getFieldValue("receivedMargin");
                // Each money row follows one pattern: the value is formatted as an integer display
                // string, and getColor makes it red when negative, otherwise white.
                receivedMarginInfo.setValue(FXCommonUtil.getIntegerDisplayString(receivedMarginOriginal));
                receivedMarginInfo.setValueColor(getColor(receivedMarginOriginal));
                kouzaDetailList.add(receivedMarginInfo);

                // 有効証拠金
                DetailInfo effectiveMarginInfo = new DetailInfo();
                effectiveMarginInfo.setName(getString(R.string.effective_margin));
                String effectiveMarginOriginal = (String) reply.getFieldValue("effectiveMargin");
                effectiveMarginInfo.setValue(FXCommonUtil.getIntegerDisplayString(effectiveMarginOriginal));
                effectiveMarginInfo.setValueColor(getColor(effectiveMarginOriginal));
                kouzaDetailList.add(effectiveMarginInfo);

                // 証拠金取引余力
                DetailInfo marginBuyingPowerInfo = new DetailInfo();
                marginBuyingPowerInfo.setName(getString(R.string.margin_buying_power));
                String marginBuyingPowerOriginal = (String) reply.getFieldValue("marginBuyingPower");
                marginBuyingPowerInfo.setValue(FXCommonUtil.getIntegerDisplayString(marginBuyingPowerOriginal));
                marginBuyingPowerInfo.setValueColor(getColor(marginBuyingPowerOriginal));
                kouzaDetailList.add(marginBuyingPowerInfo);

                // ポジション必要証拠金
                DetailInfo positionRequiredMarginInfo = new DetailInfo();
                positionRequiredMarginInfo.setName(getString(R.string.position_required_margin));
                String positionRequiredMarginOriginal = (String) reply.getFieldValue("positionRequiredMargin");
                positionRequiredMarginInfo.setValue(FXCommonUtil.getIntegerDisplayString(positionRequiredMarginOriginal));
                positionRequiredMarginInfo.setValueColor(getColor(positionRequiredMarginOriginal));
                kouzaDetailList.add(positionRequiredMarginInfo);

                // 注文中必要証拠金
                DetailInfo orderingRequiredMarginInfo = new DetailInfo();
                orderingRequiredMarginInfo.setName(getString(R.string.ordering_required_margin));
                String orderingRequiredMarginOriginal = (String) reply.getFieldValue("orderingRequiredMargin");
                orderingRequiredMarginInfo.setValue(FXCommonUtil.getIntegerDisplayString(orderingRequiredMarginOriginal));
                orderingRequiredMarginInfo.setValueColor(getColor(orderingRequiredMarginOriginal));
                kouzaDetailList.add(orderingRequiredMarginInfo);

                // 未決済損益
                DetailInfo unsettledPlInfo = new DetailInfo();
                unsettledPlInfo.setName(getString(R.string.unsettled_pl));
                String unsettledPLOriginal = (String) reply.getFieldValue("unsettledPL");
                unsettledPlInfo.setValue(FXCommonUtil.getIntegerDisplayString(unsettledPLOriginal));
                unsettledPlInfo.setValueColor(getColor(unsettledPLOriginal));
                kouzaDetailList.add(unsettledPlInfo);

                // 金利損益
                DetailInfo kinriHaitouInfo = new DetailInfo();
                kinriHaitouInfo.setName(getString(R.string.kinri_haitou));
                // This row takes its value from the unsettledSwap field.
                String kinriHaitouOriginal = (String) reply.getFieldValue("unsettledSwap");
                kinriHaitouInfo.setValue(FXCommonUtil.getIntegerDisplayString(kinriHaitouOriginal));
                kinriHaitouInfo.setValueColor(getColor(kinriHaitouOriginal));
                kouzaDetailList.add(kinriHaitouInfo);

                // 損益-未実現金融費用分
                DetailInfo plUnrealizedCashflowValueInfo = new DetailInfo();
                plUnrealizedCashflowValueInfo.setName(getString(R.string.pl_unrealized_cashflow_value));
                String plUnrealizedCashflowValueOriginal = (String) reply.getFieldValue("plUnrealizedCashflowValue");
                plUnrealizedCashflowValueInfo.setValue(FXCommonUtil.getIntegerDisplayString(plUnrealizedCashflowValueOriginal));
                plUnrealizedCashflowValueInfo.setValueColor(getColor(plUnrealizedCashflowValueOriginal));
                kouzaDetailList.add(plUnrealizedCashflowValueInfo);

                // 未実現手数料分
                DetailInfo unrealizedCommissionInfo = new DetailInfo();
                unrealizedCommissionInfo.setName(getString(R.string.unrealized_commission));
                String unrealizedCommissionOriginal = (String) reply.getFieldValue("unrealizedCommission");
                BigDecimal unrealizedCommission =
                    FXCommonUtil.getBigDecimalFromString(unrealizedCommissionOriginal);
                if (unrealizedCommission != null) {
                    // The sign is removed so the commission shows as a positive amount in white;
                    // if the text does not parse, the raw string is used unchanged.
                    unrealizedCommissionOriginal = unrealizedCommission.abs().toPlainString();
                }
                unrealizedCommissionInfo.setValue(FXCommonUtil.getIntegerDisplayString(unrealizedCommissionOriginal));
                unrealizedCommissionInfo.setValueColor(getColor(unrealizedCommissionOriginal));
                kouzaDetailList.add(unrealizedCommissionInfo);

                // 前受追加証拠金分
                DetailInfo previousAddtionalMarginInfo = new DetailInfo();
                previousAddtionalMarginInfo.setName(getString(R.string.previous_addtional_margin));
                String previousAddtionalMarginOriginal = (String) reply.getFieldValue("previousAddtionalMargin");
                previousAddtionalMarginInfo.setValue(FXCommonUtil.getIntegerDisplayString(previousAddtionalMarginOriginal));
                previousAddtionalMarginInfo.setValueColor(getColor(previousAddtionalMarginOriginal));
                kouzaDetailList.add(previousAddtionalMarginInfo);

                // 預かり金
                DetailInfo reservedDepositInfo = new DetailInfo();
                reservedDepositInfo.setName(getString(R.string.reserved_deposit));
                String reservedDepositOriginal = (String) reply.getFieldValue("reservedDeposit");
                reservedDepositInfo.setValue(FXCommonUtil.getIntegerDisplayString(reservedDepositOriginal));
                reservedDepositInfo.setValueColor(getColor(reservedDepositOriginal));
                kouzaDetailList.add(reservedDepositInfo);

                // 出金可能額
                DetailInfo withdrawalLimitInfo = new DetailInfo();
                withdrawalLimitInfo.setName(getString(R.string.withdrawal_limit));
                String withdrawalLimitOriginal = (String) reply.getFieldValue("withdrawalLimit");
                withdrawalLimitInfo.setValue(FXCommonUtil.getIntegerDisplayString(withdrawalLimitOriginal));
                withdrawalLimitInfo.setValueColor(getColor(withdrawalLimitOriginal));
                kouzaDetailList.add(withdrawalLimitInfo);

                // 登録済出金額
                DetailInfo registeredCashOutInfo = new DetailInfo();
                registeredCashOutInfo.setName(getString(R.string.registered_cash_out));
                String registeredCashOutOriginal = (String) reply.getFieldValue("registeredCashOut");
                BigDecimal registeredCashOut =
                    FXCommonUtil.getBigDecimalFromString(registeredCashOutOriginal);
                if (registeredCashOut != null) {
                    // Shown as an absolute value, like the commission row, so it is never coloured
                    // red.
                    registeredCashOutOriginal = registeredCashOut.abs().toPlainString();
                }
                registeredCashOutInfo.setValue(FXCommonUtil.getIntegerDisplayString(registeredCashOutOriginal));
                registeredCashOutInfo.setValueColor(getColor(registeredCashOutOriginal));
                kouzaDetailList.add(registeredCashOutInfo);

                // Replaced in place only after every row is built, then the adapter is told to
                // redraw.
                kouzaInfo.clear();
                kouzaInfo.addAll(kouzaDetailList);
                kouzaListAdapter.notifyDataSetChanged();
            }
            // Runs after both successful and error replies of this message type, restoring the
            // update button and hiding the progress overlay.
            releaseControl();
        }
    }

    /**
     * 文字色
     *
     * @param text 数値文字列
     * @return 負数なら赤、それ以外は白
     */
    private int getColor(String text){
        // Null, non-numeric and zero text all give white; only a parsed value below zero gives
        // red.
        int textColor = Color.WHITE;
        BigDecimal textValue = FXCommonUtil.getBigDecimalFromString(text);
        if(textValue != null && textValue.compareTo(BigDecimal.ZERO) < 0){
            textColor = Color.RED;
        }else {
            textColor = Color.WHITE;
        }
        return textColor;
    }

    /**
     * プログレスを隠し、操作を可能に戻す
     */
    private void releaseControl() {
        progressBar.setVisibility(View.GONE);
        btnUpdate.setEnabled(true);
        canAction = true;
    }

    /**
     * 証拠金状況データの読み込みに必要なすべてのものをリセットする
     */
    private void reset() {
        // Shared cleanup for the cancel, error and timeout callbacks: unlocks the controls, then
        // drops the request handle and any delayed send.
        releaseControl();
        cancelRequest();
    }

    /**
     * 初期化
     */
    private void initComponent() {
        // The adapter wraps kouzaInfo directly, so changes to that list show after
        // notifyDataSetChanged.
        kouzaListAdapter = new DetailInfoAdapter(getApplicationContext(), kouzaInfo, AccountCommon.DetailKbnEnum.KOUZA_INFO);

        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        // Setting a listener makes the overlay clickable, so touches do not reach the list beneath
        // it while loading; onClick has no branch for its id.
        progressBar.setOnClickListener(this);
        final ListView kouzaListView = (ListView) findViewById(R.id.kouza_list);
        kouzaListView.setAdapter(kouzaListAdapter);

        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        // The back button is labelled with the reference screen's title string.
        btnBack.setText(getString(R.string.reference));
        btnBack.setOnClickListener(this);
    }

    public void onCanceled(ClientAgentMessage message, Object userObject) {
        // A cancelled request just unlocks the screen, with no message shown.
        reset();
    }

    public void onError(SystemException e, Object userObject) {
        // Controls are released before the error is shown, so the user can retry from the update
        // button.
        reset();
        FXCommonUtil.onErrorShowError(this, e);
    }

    public void onTimeout(ClientAgentMessage message, Object userObject) {
        reset();
        // Same cleanup as an error, followed by the timeout notice.
        FXCommonUtil.onTimeoutShow(this, false, null);
    }

}
