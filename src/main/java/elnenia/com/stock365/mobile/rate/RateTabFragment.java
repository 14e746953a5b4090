/*
 * Shows a list of currency-pair rates and keeps it current. listSetting builds the rows from
 * per-currency visibility flags saved in the "currency_setting" preferences, and rebuilds those
 * flags when they no longer match the server's currency list. Each time the fragment resumes on
 * tab 0, doRequest waits briefly and then sends one latest-price request. Right after that request
 * goes out, startMessage subscribes to "price" and "tradeprice" pushes, and both the reply and the
 * pushes rewrite fields of the matching bean in rateData and redraw only its visible row. rateData
 * backs the adapter and is also the list that subscription, unsubscription and matching iterate
 * over, while latestPriceOperation marks the one outstanding request; onPause tears all of this
 * down through stopRequest.
 */
package elnenia.com.stock365.mobile.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.BaseFragment;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.chart.OvalChartMessageUtil;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * レートタブフラグメント
 */
public class RateTabFragment extends BaseFragment implements
        AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener,
        ClientAgentNoticeMessageHandler, AsyncReplyHandler {
    // アクティビティ
    private Activity activity;
    // ビュー
    private View view;
    // レートリスト
    private List<ItemBeanRate> rateData;
    // ListView
    private ListView listView;
    // ProgressBar
    private LinearLayout progressBar;
    // クライアントエージェント
    private ClientAgent clientAgent;
    // 購読中フラグ
    private boolean isSubscribed = false;
    // 非表示通貨ペア
    private List<String> invisibleCurrency;
    // プリファレンス
    private static SharedPreferences preference;
    // リクエスト
    private AsyncRequestOperation latestPriceOperation;
    // エラーがある
    private boolean isError = false;
    // 遅延リクエスト用ハンドラ
    private final Handler requestHandler = new Handler(Looper.getMainLooper());

    /**
     * Copies the caller's arguments into a new Bundle, so a null bundle gives empty arguments
     * rather than none; onResume later hands these same arguments to reRequest.
     */
    public static RateTabFragment newInstance(Bundle bundle) {
        RateTabFragment frg = new RateTabFragment();

        Bundle res = new Bundle();
        if (bundle != null) {
            res.putAll(bundle);
        }
        frg.setArguments(res);

        return frg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // initComponent, listSetting and the click and reply handlers all dereference activity, so
        // they depend on the host being an Activity and on this running before onCreateView.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ビュー
        view = inflater.inflate(R.layout.layout_rate_tab, container, false);
        // Must follow inflation because every lookup in initComponent goes through view.
        initComponent();
        return view;
    }

    /**
     * ビューの初期化処理
     */
    private void initComponent() {
        // A new list each time the view is created; listSetting fills it and hands it to the
        // adapter, so a row's list position equals its index here.
        rateData = new ArrayList<>();
        listView = view.findViewById(R.id.rate_main);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        //ProgressBar
        progressBar = view.findViewById(R.id.progress_layout);
        // Taps on the progress overlay reach onClick, whose default branch does nothing with them,
        // so the overlay takes the taps without acting on them.
        progressBar.setOnClickListener(this);

        // クライアントエージェント
        clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();

        //プリファレンス
        preference = activity.getSharedPreferences("currency_setting", Context.MODE_PRIVATE);

        // 非表示通貨ペア
        invisibleCurrency = FXCommonUtil.getExcludedCurrencyList(activity);

        // Opens the currency settings screen through onClick.
        Button rateOption = view.findViewById(R.id.rate_option);
        rateOption.setOnClickListener(this);

        // listSetting reads preference and invisibleCurrency, so it must run after both are set
        // above.
        listSetting();
    }

    /**
     * プリファレンスをリセット
     */
    private void resetPreference() {
        // Clearing first means a currency the server has dropped keeps no stale key once the keys
        // are rewritten below.
        SharedPreferences.Editor editor = preference.edit();
        editor.clear();
        editor.apply();

        // i walks the full server list, while key counts only the currencies that are not
        // excluded.
        List<String> currencies = FXCommonUtil.getCurrencyList(activity.getApplicationContext(), false);

        try {
            // Each value is a one-character visibility flag followed by the currency code, for
            // example "0C21/JPY" for a row hidden by default; listSetting splits it the same way.
            int key = 0;
            for (int i = 0; i < currencies.size(); i++) {
                String currency = currencies.get(i);

                if (!invisibleCurrency.contains(currency)) {
                    // C/G21/JPY指標はデフォルト非表示
                    if (currency.equals("C21/JPY") || currency.equals("G21/JPY")) {
                        // Keys are numbered consecutively over the shown currencies, so an excluded
                        // currency leaves no gap.
                        editor.putString(String.valueOf(key), "0" + currency);
                    } else {
                        // Every other non-excluded currency starts visible.
                        editor.putString(String.valueOf(key), "1" + currency);
                    }
                    key++;
                    // apply puts the change in memory at once, so the read loop in listSetting
                    // right after this finds the new keys.
                    editor.apply();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * リストビュー初期化
     */
    public void listSetting() {
        // A missing key "0" means the settings were never written or were cleared, which forces a
        // rebuild.
        boolean isReset = !preference.contains("0");
        List<String> availableCurrencies = FXCommonUtil.getCurrencyList(activity.getApplicationContext(), false);

        if (!isReset) {
            Map<String, String> storedCurrencies = new LinkedHashMap<>();

            int idx = 0;

            // Reads keys "0", "1", ... in order and stops at the first missing or empty value, so
            // a gap in the numbering hides every key after it.
            String rawData = preference.getString(String.valueOf(idx), "");

            while (!StringUtil.isEmptyIgnoreNull(rawData)) {
                // The loop guard keeps rawData non-empty; "1C21/JPY" splits into flag "1" and
                // currency "C21/JPY", and a one-character value gives an empty currency.
                String visibility = rawData.substring(0, 1);
                String currency = rawData.substring(1);
                storedCurrencies.put(currency, visibility);
                rawData = preference.getString(String.valueOf(++idx), "");
            }

            // Only the keys of this map are used below, as the set of currencies the server offers
            // that are not excluded.
            Map<String, List<String>> availableCurrencyMap = new LinkedHashMap<>();
            for (int i = 0; i < availableCurrencies.size(); i++) {
                String currency = availableCurrencies.get(i);

                if (!invisibleCurrency.contains(currency)) {
                    // 固有項目(通貨ペア、Index)
                    List<String> items = new ArrayList<>();
                    items.add(currency); // 通貨ペア
                    items.add(String.valueOf(i)); // Index

                    availableCurrencyMap.put(currency, items);
                }
            }

            //プリファレンスとサーバ通貨一覧の通貨ペアの同期判定
            for (String currency : availableCurrencyMap.keySet()) {
                // A currency the server offers but the saved settings lack forces a rebuild.
                if (!storedCurrencies.containsKey(currency)) {
                    isReset = true;
                    break;
                }
            }

            if (!isReset) {
                // Together with the loop above, this keeps the saved order and flags only when the
                // saved set and the server set match exactly.
                for (String currency : storedCurrencies.keySet()) {
                    if (!availableCurrencyMap.containsKey(currency)) {
                        isReset = true;
                        break;
                    }
                }
            }
        }

        if (isReset) {
            // A rebuild discards the user's saved order and visibility choices in favour of server
            // order and the defaults.
            resetPreference();
        }

        // Saved keys count only non-excluded currencies, so there are never more of them than
        // availableCurrencies.size(); reads past the last key return "" and are skipped.
        for (int i = 0; i < availableCurrencies.size(); i++) {
            String entry = preference.getString(String.valueOf(i), "");
            if (!StringUtil.isEmptyIgnoreNull(entry)) {
                String visibility = entry.substring(0, 1);
                String currency = entry.substring(1);

                // Only rows flagged "1" are added, so hidden currencies are neither displayed nor
                // subscribed, and rows keep the order of the keys.
                if (StringUtil.equals(visibility, "1")) {
                    ItemBeanRate bean = new ItemBeanRate();

                    bean.setImage(FXCommonUtil.getSymbolImage(activity.getApplicationContext(), currency, false));
                    bean.setCurrency(currency);
                    // setBidAsk and setTradePrice round every price to this number of decimal
                    // places.
                    int scale = FXCommonUtil.getScale(activity.getApplicationContext(), currency);
                    bean.setScale(scale);

                    rateData.add(bean);
                }
            }
        }

        // A new adapter is built on each call, so rebuilding in onStart also resets the ListView.
        RateViewListAdapter adapter = new RateViewListAdapter(activity.getApplicationContext(), rateData);
        listView.setAdapter(adapter);
    }

    /**
     * ボタンなどクリックイベント
     */
    @Override
    public void onClick(View v) {
        // Only the settings button acts; any other view, such as the progress overlay, falls to
        // the empty default.
        switch (v.getId()) {
            case R.id.rate_option:
                Intent intent = new Intent(activity, CurrencySettingActivity.class);
                // onStart rebuilds the list when the "edited" flag in currency_setting is true, so
                // settings changes take effect when the user comes back.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * リストビューアイテムクリックイベント
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local shadows the static field and reads a different preferences file.
        SharedPreferences preference = activity.getSharedPreferences("global_save_parameter_key",
                Context.MODE_PRIVATE);

        // With the default "00", a tap opens tab 1 only if OvalChartMessageUtil knows the
        // currency, and otherwise does nothing; any other mode opens tab 2.
        String mode = preference.getString("chumon_hosiki_rate", "00");

        Bundle bundle = new Bundle();
        if (mode.equals("00")) {
            if (OvalChartMessageUtil.containsCurrency(rateData.get(position).getCurrency())) {
                bundle.putString("shohin_code", rateData.get(position).getCurrency());
                ((GlobalInfo) activity.getApplication()).getTabScreenActivity().setCurrentTab(1, bundle, false);
            }
        } else {
            // Marks the order screen as opened from the rate list.
            bundle.putSerializable("from_kbn", FXConstCommon.TorihikiFromKbnEnum.FROM_RATE);
            bundle.putString("shohin_code", rateData.get(position).getCurrency());
            ((GlobalInfo) activity.getApplication()).getTabScreenActivity().setCurrentTab(2, bundle, false);
        }
    }

    /**
     * リクエスト
     */
    public void doRequest() {
        // The spinner stays up until a successful reply, an error, a timeout, a cancel or
        // stopRequest hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Clearing isError lets the first failure of this round show a dialog; onError and
        // onTimeout set it so later failures stay silent.
        isError = false;
        // Drops any request still in flight before starting a new round.
        cancelRequest();
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        // The request fires 550 ms later; stopRequest removes pending callbacks, so pausing within
        // that window means no request is sent.
        requestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestGetLatestPrice();
            }
        }, 550);
    }

    /**
     * サービス起動
     */
    private void requestGetLatestPrice() {
        ClientAgentMessage sendMessage = new MappedMessage();

        // onReply checks the same type id to route the reply.
        sendMessage.getHeader().setMessageTypeId("price/GetLatestPrice");

        // [ 取引通貨 ]
        List<RecordData> prodSearchCondList = new ArrayList<>();

        RecordData prodSearchCond = new MappedRecordData();

        // One condition asks for every spot product; entries in the reply carry a "SPOT_" prefix
        // that onReplyLatestPrice strips.
        prodSearchCond.setFieldValue("productId", "SPOT_ALL");

        prodSearchCondList.add(prodSearchCond);

        sendMessage.setFieldValue("productIdList", prodSearchCondList);

        // [ レスポンス設定 ]
        latestPriceOperation = clientAgent.asyncRequest(sendMessage, this, null);
        // Subscribing starts as soon as the request is sent, without waiting for the reply;
        // startMessage does nothing if already subscribed.
        startMessage();
    }

    /**
     * 即時レスポンス受信
     */
    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object applicationObj) {
        // Replies of any other type are ignored.
        if (StringUtil.equals(reply.getHeader().getMessageTypeId(), "price/GetLatestPrice")) {
            onReplyLatestPrice(reply);
        }
    }

    /**
     * [ 為替レートの最新価格取得の即時レスポンス ]
     *
     * @param replyMessage レスポンスメッセージ
     */
    private void onReplyLatestPrice(ClientAgentMessage replyMessage) {
        // A null operation means the request was cancelled or already handled, so a late reply is
        // dropped.
        if (latestPriceOperation == null) {
            return;
        }
        // Cleared before processing so that reset, if reached, does not cancel an operation that
        // has already completed.
        latestPriceOperation = null;

        // isReply fails only for HAS_ERR.
        if (isReply(replyMessage)) {
            List<RecordData> priceInfoList = (List<RecordData>) replyMessage.getFieldValue("priceList");
            if (priceInfoList != null) {
                for (RecordData priceInfo : priceInfoList) {
                    String productId = (String) priceInfo.getFieldValue("productId");
                    if(StringUtil.isEmptyIgnoreNull(productId)){
                        continue;
                    }
                    // For example, "SPOT_C21/JPY" becomes "C21/JPY", which is the form stored in
                    // the beans; "SPOT_" contains no regex metacharacters.
                    String currency = productId.replaceFirst("SPOT_", "");
                    // Each product updates at most one row, because the loop breaks at the first
                    // match.
                    for (ItemBeanRate bean : rateData) {
                        if (StringUtil.equals(currency, bean.getCurrency())) {
                            String bidStartPrice = (String) priceInfo.getFieldValue("bidLimit");
                            String askStartPrice = (String) priceInfo.getFieldValue("askLimit");
                            String bidPrice = (String) priceInfo.getFieldValue("bidStreamingPrice");
                            String askPrice = (String) priceInfo.getFieldValue("askStreamingPrice");
                            String openPrice = (String) priceInfo.getFieldValue("openingPrice");
                            String highPrice = (String) priceInfo.getFieldValue("tradingSessionHighPrice");
                            String lowPrice = (String) priceInfo.getFieldValue("tradingSessionLowPrice");
                            String differenceFromPreviousDay = (String) priceInfo.getFieldValue("netChangePreviousDay");
                            String volume = (String) priceInfo.getFieldValue("tradeVolum");

                            setBidAsk(bean, bidStartPrice, askStartPrice, bidPrice, askPrice);
                            setTradePrice(bean, differenceFromPreviousDay, openPrice, highPrice, lowPrice, volume);

                            updateItemView(bean);
                            break;
                        }
                    }
                }
                // The spinner is hidden here only on success; an error result or a missing
                // priceList falls through to reset.
                progressBar.setVisibility(View.GONE);
                return;
            }
        }
        reset();
    }

    /**
     * Start values become integer display strings, or a hyphen when invalid, and a null start
     * value leaves the previous text. Bid and ask are rounded HALF_UP to the bean's scale: with
     * scale 3, "151.2345" shows "151.235". An unparsable price keeps its raw text, and its decimal
     * is stored as null.
     */
    private void setBidAsk(ItemBeanRate bean, String bidStartPrice, String askStartPrice, String bidPrice, String askPrice){
        int scale = bean.getScale();
        //Bid Start値
        if (bidStartPrice != null) {
            String text = FXCommonUtil.getHyphenWhenInvalid(FXCommonUtil.getIntegerDisplayString(bidStartPrice));
            bean.setStartBid(text);
        }
        //Ask Start値
        if (askStartPrice != null) {
            String text = FXCommonUtil.getHyphenWhenInvalid(FXCommonUtil.getIntegerDisplayString(askStartPrice));
            bean.setStartAsk(text);
        }
        //bid値
        BigDecimal decimalBid = FXCommonUtil.getBigDecimalFromString(bidPrice);
        String bid = decimalBid != null ? decimalBid.setScale(scale, RoundingMode.HALF_UP).toPlainString() : bidPrice;
        bean.setBid(bid);
        // The unrounded BigDecimal is kept alongside the display text.
        bean.setDecimalBid(decimalBid);
        //ask値
        BigDecimal decimalAsk = FXCommonUtil.getBigDecimalFromString(askPrice);
        String ask = decimalAsk != null ? decimalAsk.setScale(scale, RoundingMode.HALF_UP).toPlainString() : askPrice;
        bean.setAsk(ask);
        bean.setDecimalAsk(decimalAsk);
    }

    /**
     * Open, high and low are rounded the same way as bid and ask and then formatted with commas,
     * with a double hyphen when invalid; volume is only comma-formatted, with a hyphen when
     * invalid.
     */
    private void setTradePrice(ItemBeanRate bean, String differenceFromPreviousDay, String openPrice, String highPrice, String lowPrice, String volume){
        int scale = bean.getScale();
        //o値
        BigDecimal decimalOpenPrice = FXCommonUtil.getBigDecimalFromString(openPrice);
        String stringOpenPrice = decimalOpenPrice != null ? decimalOpenPrice.setScale(scale, RoundingMode.HALF_UP).toPlainString() : openPrice;
        bean.setOpenPrice(FXCommonUtil.getDoubleHyphenWhenInvalidWithComma(stringOpenPrice));
        //h値
        BigDecimal decimalHighPrice = FXCommonUtil.getBigDecimalFromString(highPrice);
        String stringHighPrice = decimalHighPrice != null ? decimalHighPrice.setScale(scale, RoundingMode.HALF_UP).toPlainString() : highPrice;
        bean.setHigh(FXCommonUtil.getDoubleHyphenWhenInvalidWithComma(stringHighPrice));
        //l値
        BigDecimal decimalLowPrice = FXCommonUtil.getBigDecimalFromString(lowPrice);
        String stringLowPrice = decimalLowPrice != null ? decimalLowPrice.setScale(scale, RoundingMode.HALF_UP).toPlainString() : lowPrice;
        bean.setLow(FXCommonUtil.getDoubleHyphenWhenInvalidWithComma(stringLowPrice));
        //rate(diff)値
        BigDecimal decimalDifference = FXCommonUtil.getBigDecimalFromString(differenceFromPreviousDay);
        if (decimalDifference != null) {
            String diff = decimalDifference.setScale(scale, RoundingMode.HALF_UP).toPlainString();
            bean.setRate(diff);
            // The sign uses the unrounded value, so "-0.1234" at scale 2 shows "-0.12" with ▼ in
            // cyan, while "0.001" shows "0.00" yet still gets ▲ in red; exactly zero gives white
            // with no arrow.
            int compare = decimalDifference.compareTo(BigDecimal.ZERO);
            if (compare < 0) {
                bean.setCurrencyIcon("▼");
                bean.setColor(Color.CYAN);
            } else if (compare > 0) {
                bean.setCurrencyIcon("▲");
                bean.setColor(Color.RED);
            } else {
                bean.setCurrencyIcon("");
                bean.setColor(Color.WHITE);
            }
        } else {
            // An unparsable or missing difference blanks the text and arrow.
            bean.setRate("");
            bean.setCurrencyIcon("");
            bean.setColor(Color.WHITE);
        }
        //volume値
        String stringVolume = FXCommonUtil.getHyphenWhenInvalidWithComma(volume);
        bean.setVolume(stringVolume);
    }

    @Override
    public void onCanceled(ClientAgentMessage sendMessage, Object applicationObj) {
        // A cancel only hides the spinner; no dialog is shown.
        reset();
    }

    @Override
    public void onError(SystemException e, Object applicationObj) {
        reset();
        // At most one error or timeout dialog appears per doRequest round.
        if(!isError){
            FXCommonUtil.onErrorShowError(activity, e);
            isError = true;
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage sendMessage, Object applicationObj) {
        reset();
        // Shares isError with onError, so a timeout after an error in the same round shows
        // nothing.
        if(!isError) {
            FXCommonUtil.onTimeoutShow(activity, false, null);
            isError = true;
        }
    }

    /**
     * cancelRequest does nothing when latestPriceOperation is already null.
     */
    private void reset(){
        progressBar.setVisibility(View.GONE);
        cancelRequest();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * プッシュ受信
     *
     * @param commonMessage プッシュ
     */
    @Override
    public void onNoticeMessage(ClientAgentMessage commonMessage) {
        //購読開始前に到達した時は無視する。
        if (!isSubscribed) {
            // Pushes that arrive before startMessage finishes subscribing are dropped.
            return;
        }
        //メッセージタイプIDを取得
        String messageTypeId = commonMessage.getHeader().getMessageTypeId();

        // A "price" push updates bid and ask; its symbolCode is matched directly against the bean
        // currency, with no "SPOT_" prefix to strip.
        if (StringUtil.equals(messageTypeId, "price")) {
            //為替の価格情報受信の場合
            String productId = (String) commonMessage.getFieldValue("symbolCode");
            for (ItemBeanRate bean : rateData) {
                if (StringUtil.equals(productId, bean.getCurrency())) {
                    String bidStartPrice = (String) commonMessage.getFieldValue("bidAmount");
                    String askStartPrice = (String) commonMessage.getFieldValue("askAmount");
                    String bidPrice = (String) commonMessage.getFieldValue("bidPrice");
                    String askPrice = (String) commonMessage.getFieldValue("askPrice");

                    // Commas are removed so the values parse as BigDecimal; setBidAsk then formats
                    // them again.
                    setBidAsk(bean, bidStartPrice.replaceAll(",", ""), askStartPrice.replaceAll(",", ""), bidPrice.replaceAll(",", ""), askPrice.replaceAll(",", ""));
                    updateItemView(bean);
                    break;
                }
            }
        } else if (StringUtil.equals(messageTypeId, "tradeprice")) {
            //取引済み価格情報受信の場合
            String productId = (String) commonMessage.getFieldValue("symbolCode");
            for (ItemBeanRate bean : rateData) {
                if (StringUtil.equals(productId, bean.getCurrency())) {
                    String differenceFromPreviousDay = (String) commonMessage.getFieldValue("diff");
                    String openPrice = (String) commonMessage.getFieldValue("openPrice");
                    String highPrice = (String) commonMessage.getFieldValue("highPrice");
                    String lowPrice = (String) commonMessage.getFieldValue("lowPrice");
                    String volume = (String) commonMessage.getFieldValue("volume");

                    // The same comma stripping applies here; setTradePrice adds commas back for
                    // display.
                    setTradePrice(bean, differenceFromPreviousDay.replaceAll(",", ""), openPrice.replaceAll(",", ""), highPrice.replaceAll(",", ""), lowPrice.replaceAll(",", ""), volume.replaceAll(",", ""));
                    // Only a row currently on screen is redrawn; off-screen rows pick up the
                    // bean's new fields when the adapter binds them.
                    updateItemView(bean);
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the delayed request, the subscriptions and any request in
        // flight.
        stopRequest();
    }

    @Override
    public void stopRequest() {
        super.stopRequest();
        // Removes the delayed request posted by doRequest before unsubscribing and cancelling.
        requestHandler.removeCallbacksAndMessages(null);
        stopMessage();
        cancelRequest();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Clearing the field makes a later reply to this operation fall out at the null check in
     * onReplyLatestPrice.
     */
    private void cancelRequest(){
        if (latestPriceOperation != null) {
            latestPriceOperation.cancel();
            latestPriceOperation = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onPause has already unsubscribed using the old rateData, so the list can be rebuilt here
        // before onResume subscribes to the new rows.
        if (preference.getBoolean("edited", false)) {
            this.rateData.clear();
            this.listSetting();

            //プリファレンスのEditedフラグ処理
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("edited", false);
            // The flag is cleared after the rebuild so the next onStart skips it.
            editor.apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh request round through reRequest.
        reRequest(getArguments());
    }

    @Override
    public void reRequest(Bundle data) {
        super.reRequest(data);

        int currentTab = ((GlobalInfo) activity.getApplication())
                .getTabScreenActivity().getCurrentTab();

        // Requests and subscriptions start only while tab 0 is the current tab.
        if (currentTab == 0) {
            doRequest();
        }
    }

    /**
     * クライアントエージェントを開始します。
     */
    public void startMessage() {
        // Subscribes every currency that is in rateData at this moment; if subscribe throws,
        // isSubscribed stays false, so the next call registers the handlers and subscribes again.
        if (!this.isSubscribed) {
            // メッセージハンドラ登録
            clientAgent.addMessageHandler("price", this);
            clientAgent.addMessageHandler("tradeprice", this);
            // レートリストの通貨ペアを購読依頼
            try {
                for (ItemBeanRate bean : rateData) {
                    clientAgent.subscribe("price", bean.getCurrency());
                    clientAgent.subscribe("tradeprice", bean.getCurrency());
                }
                // Set only after every currency has been subscribed, which opens onNoticeMessage
                // to pushes.
                this.isSubscribed = true;
            } catch (SystemException ignored) {
                // 何もエラー処理しない
            }
        }
    }

    /**
     * クライアントエージェントを終了します。
     */
    public void stopMessage() {
        // Each message type is unsubscribed only if its handler is still registered, and the flag
        // is cleared either way.
        if (this.isSubscribed) {
            // ハンドラ登録済み
            if (clientAgent.hasMessageHandler("price", this)) {
                clientAgent.removeMessageHandler("price", this);
                // レートリストの通貨ペアを購読解除
                for (ItemBeanRate bean : rateData) {
                    clientAgent.unsubscribe("price", bean.getCurrency());
                }
            }

            if (clientAgent.hasMessageHandler("tradeprice", this)) {
                clientAgent.removeMessageHandler("tradeprice", this);
                // レートリストの通貨ペアを購読解除
                for (ItemBeanRate bean : rateData) {
                    clientAgent.unsubscribe("tradeprice", bean.getCurrency());
                }
            }
            this.isSubscribed = false;
        }
    }

    /**
     * 表示中の該当行のビューを更新する。
     *
     * @param bean レート行データ
     */
    private void updateItemView(ItemBeanRate bean) {
        // Maps a list index to a child index: with first = 5 and 8 children, index 7 is child 2,
        // while index 12 is off screen and is skipped.
        int first = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        int index = rateData.indexOf(bean);
        if (bean == null || index < first || index >= first + count) {
            return;
        }

        View view = listView.getChildAt(index - first);
        // The adapter always creates RateViewListItemView rows; updateData refreshes the row
        // without a full list redraw.
        if (view instanceof RateViewListItemView) {
            ((RateViewListItemView) view).updateData(bean);
        }
    }

    /**
     * 応答チェック
     */
    private boolean isReply(ClientAgentMessage response) {
        // Every result other than HAS_ERR counts as a usable reply.
        FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(
                activity, response, null);

        if (result == FXConstCommon.ReplyResultEnum.HAS_ERR) {
            return false;
        } else {
            return true;
        }

    }
}
