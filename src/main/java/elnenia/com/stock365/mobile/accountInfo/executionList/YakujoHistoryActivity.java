/*
 * Shows an execution history list with profit, swap and commission totals, loaded page by page
 * from an asynchronous client agent. Each resume schedules loadData after 550 ms; it resets all
 * state and, when no search start date is set, first asks for the front business date to derive a
 * default period, then requests execution list pages of 1000 records. Page 0's reply fixes the
 * page count and starts a chain that sends the remaining pages one at a time, 550 ms apart.
 * Replies are converted per page into dataArray and merged only when every expected page has
 * answered. A reply whose operation is no longer recorded is dropped, so cancelRequest also
 * discards late replies.
 */
package elnenia.com.stock365.mobile.accountInfo.executionList;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.AccountCommon;
import elnenia.com.stock365.mobile.accountInfo.AccountUtil;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class YakujoHistoryActivity extends ModalBaseActivity implements
        AsyncReplyHandler, View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private LinearLayout progressBar;
    private Button btnSearch;
    private ImageButton btnUpdate;
    private TextView sumSonekiTv;
    private TextView sumKinriTv;
    private TextView sumTesuryoTv;

    /**
     * Pending front-date query; cleared on its reply or by cancelRequest, and onReply ignores a
     * front-date reply while it is null.
     */
    private AsyncRequestOperation frontDateRequest;

    private YakujoListAdapter yakujoListAdapter;
    /**
     * Rows bound to the adapter; filled only after all pages have arrived, in ascending page
     * order.
     */
    private final List<YakujoInfo> yakujoList = new ArrayList<>();
    private String sumSoneki;
    private String sumKinri;
    private String sumTesuryo;
    /**
     * Outstanding list requests keyed by page number, which is also the request token; an entry is
     * removed when its reply arrives, so a missing entry marks a cancelled or stale reply.
     */
    private final SparseArray<AsyncRequestOperation> requestArray = new SparseArray<>();
    /**
     * False while a load runs; blocks the update button and item taps until releaseControl.
     */
    private boolean canAction = true;
    /**
     * Runs every delayed step on the main looper, so cancelRequest can drop any pending load or
     * page step with one call.
     */
    private final Handler requestHandler = new Handler(Looper.getMainLooper());
    /**
     * Search criteria; an empty value sends no filter, and an empty start date makes the next load
     * look up the front date first.
     */
    private String shohinCdForSearch = "";
    private String shinkiKessaiForSearch = "";
    private String baibaiKbnForSearch = "";
    private String fromExecutionYmdDate = "";
    private String toExecutionYmdDate = "";
    /**
     * Converted rows per page number, kept apart so pages answering out of order are still merged
     * by page number.
     */
    private final SparseArray<List<YakujoInfo>> dataArray = new SparseArray<>();
    /**
     * Replies still awaited; set from page 0 and decremented per reply, and the list is shown once
     * it reaches zero or below.
     */
    private int pageCount = 0;
    private int totalPageCount = 0;
    /**
     * Next page number to send; also the token of that request.
     */
    private int requestPageNo = 0;
    /**
     * Set when the server total exceeds MAX_DETAIL_SIZE; shows a dialog after merging.
     */
    private boolean isOverSize;
    /**
     * Set by the first error or timeout of a load so only one message appears and no further pages
     * are sent; cleared by loadData.
     */
    private boolean isError = false;
    /**
     * Guards against a second tap launching the search or detail screen twice; restored by
     * reRequest when this screen resumes.
     */
    private boolean clickable = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // hasEnoughMem comes from the base class; when false no views are created, which is why
        // reRequest and onPause check it again before touching views.
        if (hasEnoughMem)
        {
            setContentView(R.layout.layout_yakujo_history);
            initComponent();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on first show and on every return from the search or detail screen, so each return
        // reloads with the current criteria.
        reRequest();
    }

    @Override
    public void reRequest()
    {
        if (hasEnoughMem)
        {
            // Re-enables taps that search or onItemClick disabled before leaving this screen.
            clickable = true;
            btnUpdate.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            // The posted load is removed by cancelRequest if the screen pauses before it runs.
            requestHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadData();
                }
            }, 550L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        // 212 is the request code used in search; any other result leaves the criteria unchanged.
        // This callback runs before onResume, so the reload there already uses the new values.
        if (resultCode == 212)
        {
            shohinCdForSearch = data.getStringExtra("yakujyo_history_search_shohin");
            shinkiKessaiForSearch = data.getStringExtra("yakujyo_history_search_shinkikessai");
            baibaiKbnForSearch = data.getStringExtra("yakujyo_history_search_baibai");
            fromExecutionYmdDate = data.getStringExtra("yakujyo_history_search_from_date");
            toExecutionYmdDate = data.getStringExtra("yakujyo_history_search_to_date");
        }

    }

    private void loadData()
    {
        progressBar.setVisibility(View.VISIBLE);
        canAction = false;
        btnUpdate.setEnabled(false);
        isError = false;
        isOverSize = false;

        // Previous results are cleared before the new request so a repeated load does not append
        // to the old list.
        yakujoList.clear();
        yakujoListAdapter.notifyDataSetChanged();
        requestArray.clear();
        dataArray.clear();
        pageCount = 0;
        totalPageCount = 0;
        requestPageNo = 0;


        sumSoneki = "";
        sumKinri = "";
        sumTesuryo = "";

        sumSonekiTv.setText("");
        sumKinriTv.setText("");
        sumTesuryoTv.setText("");

        // Must come before the post below, since cancelRequest removes every pending runnable on
        // requestHandler; it also empties requestArray and frontDateRequest so late replies from
        // the earlier load are ignored.
        cancelRequest();

        // Clears earlier network failure flags before new requests go out.
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        requestHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // 初めてロードの場合、先ずフロント営業日を取得する
                if (StringUtil.isEmptyIgnoreNull(fromExecutionYmdDate))
                {
                    requestFrontDate();
                }
                else
                {
                    // 検索期間が設定済みの場合
                    requestExecutionList();
                }
            }
        }, 550L);
    }

    /**
     * フロント営業日を問い合わせる
     */
    private void requestFrontDate()
    {
        ClientAgentMessage request = new MappedMessage();
        request.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
        // No token is passed; the reply is recognized by its message type and accepted only while
        // frontDateRequest is set.
        frontDateRequest = ClientAgentContainer.getInstance()
                .getDefaultClientAgent().asyncRequest(request, this,
                        null);
    }

    /**
     * 約定一覧を問い合わせる
     */
    private void requestExecutionList()
    {
        // After an error or timeout no further page is sent, which ends the paging chain.
        if (isError)
        {
            return;
        }

        ClientAgentMessage request = new MappedMessage();
        request.getHeader().setMessageTypeId("reference/GetExecutionList");

        //クエリックの取得最大件数＝1000
        request.setFieldValue("pageSize", "1000");
        //ページ番号
        request.setFieldValue("pageNo", requestPageNo);
        //検索条件
        request.setFieldValue("fromExecutionYmdDate", fromExecutionYmdDate);
        request.setFieldValue("toExecutionYmdDate", toExecutionYmdDate);

        if (!StringUtil.isEmptyIgnoreNull(shinkiKessaiForSearch))
        {
            request.setFieldValue("isCloseOrder",
                    shinkiKessaiForSearch);
        }

        if (!StringUtil.isEmptyIgnoreNull(baibaiKbnForSearch))
        {
            request.setFieldValue("buySellType", baibaiKbnForSearch);
        }
        if (!StringUtil.isEmptyIgnoreNull(shohinCdForSearch))
        {
            request.setFieldValue("productCurrencyType", shohinCdForSearch);
        }
        // The page number is passed as the token so onReply can find this operation and store the
        // rows under the same page.
        AsyncRequestOperation requestOp = ClientAgentContainer
                .getInstance().getDefaultClientAgent()
                .asyncRequest(request, this, requestPageNo);
        requestArray.put(requestPageNo, requestOp);

        // On the first call totalPageCount is still 0, so only page 0 goes out; after page 0's
        // reply sets it, for example to 3, the chain sends page 1 then page 2 and stops when
        // requestPageNo reaches 3.
        if (++requestPageNo < totalPageCount)
        {
            pagingRequest();
        }
    }

    private void pagingRequest()
    {
        // Delays each following page by 550 ms; cancelRequest removes the pending step.
        requestHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                requestExecutionList();
            }
        }, 550L);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (hasEnoughMem)
        {
            //画面が非表示になるとき、非同期リクエスト送信状態をキャンセルします
            cancelRequest();
            progressBar.setVisibility(View.GONE);
        }
    }

    private void cancelRequest()
    {
        // A null token removes all pending runnables and messages on this handler, including
        // delayed loads and page steps.
        requestHandler.removeCallbacksAndMessages(null);
        for (int i = 0; i < requestArray.size(); i++)
        {
            AsyncRequestOperation op = requestArray.valueAt(i);
            if (op != null)
            {
                op.cancel();
            }
        }
        requestArray.clear();

        if (frontDateRequest != null)
        {
            frontDateRequest.cancel();
            frontDateRequest = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_back)
        {
            // 戻るボタン押下
            finish();
        }
        else if (id == R.id.btn_search)
        {
            //　検索を押下
            search();
        }
        else if (id == R.id.button_update)
        {
            // 更新を押下
            if (canAction)
            {
                loadData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        if (parent.getId() == R.id.yakujo_list)
        {
            // canAction blocks taps during a load and clickable blocks a second tap; clickable
            // returns via reRequest and canAction after the next load ends.
            if (canAction && clickable)
            {
                canAction = false;
                clickable = false;

                //クリックされた約定情報を抽出します
                YakujoInfo info = yakujoList.get(position);

                Intent it = new Intent(YakujoHistoryActivity.this,
                        YakujoDetailActivity.class);
                it.putExtra("yakujo_detail", info);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            }
        }
    }

    @Override
    public void onReply(ClientAgentMessage reply,
                        ClientAgentMessage request, Object requestToken)
    {
        String msgId = reply.getHeader().getMessageTypeId();

        if (StringUtil.equals(msgId, "util/GetCurrentFrontDate"))
        {
            // A null field means the query was cancelled or reset, so this late reply is
            // discarded.
            if (frontDateRequest == null)
            {
                return;
            }
            frontDateRequest = null;

            // Any error result ends the load through reset, which also re-enables the controls.
            if (FXCommonUtil.isReplyOk(this, reply, null)
                    == FXConstCommon.ReplyResultEnum.HAS_ERR)
            {
                reset();
                return;
            }

            //エラーがないの場合
            toExecutionYmdDate = (String) reply.getFieldValue("currentFrontDate");
            // Without a front date no period can be derived, so the load stops here.
            if (StringUtil.isEmptyIgnoreNull(toExecutionYmdDate))
            {
                reset();
                return;
            }
            // Default period ends at the front date and starts SEARCH_DAYS days before it, as
            // computed by AccountUtil.getPreNDate.
            fromExecutionYmdDate = AccountUtil.getPreNDate(toExecutionYmdDate, AccountCommon.SEARCH_DAYS);

            // 約定一覧を問い合せる
            requestExecutionList();

        }
        else if (StringUtil.equals(msgId, "reference/GetExecutionList"))
        {
            // Shadows the field; the token is the page number given in requestExecutionList.
            int requestPageNo = (int) requestToken;
            AsyncRequestOperation opreq = requestArray.get(requestPageNo);
            // No recorded operation means the page was cancelled, so its reply is dropped.
            if (opreq == null)
            {
                return;
            }
            requestArray.remove(requestPageNo);

            if (FXCommonUtil.isReplyOk(this, reply, null)
                    == FXConstCommon.ReplyResultEnum.HAS_ERR)
            {
                reset();
                return;
            }

            List<RecordData> executionList = (List<RecordData>) reply
                    .getFieldValue("executionList");// 約定一覧
            if (executionList == null)
            {
                reset();
                return;
            }
            //１ページ目
            if (requestPageNo == 0)
            {
                // トータル件数
                String count = (String) reply.getFieldValue("totalCount");
                BigDecimal totalCount = FXCommonUtil.getBigDecimalFromString(count);
                // If the total cannot be parsed, totalPageCount and pageCount stay 0; the
                // decrement below then gives -1 and the list is shown with page 0 only.
                if (totalCount != null)
                {
                    //最大件数を超える場合、最大件数のみ取得する
                    if (totalCount.compareTo(FXConstCommon.MAX_DETAIL_SIZE) > 0)
                    {
                        isOverSize = true;
                        totalCount = FXConstCommon.MAX_DETAIL_SIZE;
                    }

                    // Rounds up to whole pages of 1000, for example 2500 gives 2.5 and then 3
                    // pages, 1000 gives 1, and 0 gives 0, which still finishes after this reply.
                    totalPageCount = totalCount.divide(new BigDecimal("1000"), 0,
                            RoundingMode.UP).intValue();
                    pageCount = totalPageCount;
                    // ２ページ目以後をリクエストします
                    if (pageCount > 1)
                    {
                        // requestPageNo is already 1 after page 0 was sent, so the chain continues
                        // from page 1.
                        pagingRequest();
                    }
                }
                // Totals are read from page 0 only and shown once all pages are merged.
                sumSoneki = (String) reply
                        .getFieldValue("settlePlSummary");
                sumKinri = (String) reply
                        .getFieldValue("swapPlSummary");
                sumTesuryo = (String) reply
                        .getFieldValue("commissionAmountSummary");
            }
            // Conversion counts rows already stored from other pages to keep the overall cap.
            List<YakujoInfo> pageData = getExecutionList(executionList);
            dataArray.put(requestPageNo, pageData);

            // Pages may answer in any order; only the count of replies decides when the list is
            // complete.
            pageCount--;
            if (pageCount <= 0)
            {
                if (isOverSize)
                {
                    FXCommonUtil.showDialog(null,
                            MessageFormat.format(
                                    FXCommonUtil.getShowMessage(this,
                                            "over_size"), FXConstCommon.MAX_DETAIL_SIZE
                                            .toString()), null, null, this, null, null);
                }
                // SparseArray keeps keys sorted, so pages are appended as 0, 1, 2 whatever order
                // they arrived in.
                for (int i = 0; i < dataArray.size(); i++)
                {
                    List<YakujoInfo> tmpList = dataArray.valueAt(i);
                    yakujoList.addAll(tmpList);
                }
                yakujoListAdapter.notifyDataSetChanged();

                //トータル行の表示
                sumSonekiTv.setText(FXCommonUtil
                        .getIntegerDisplayString(sumSoneki));

                // マイナス場合のみ、赤字で表示
                BigDecimal sonekiValue = FXCommonUtil
                        .getBigDecimalFromString(sumSoneki);
                // Evaluates to 0, so only negative totals are shown in red.
                final int zerecode = BigDecimal.ZERO.setScale(0,
                        RoundingMode.HALF_UP).intValue();
                if (sonekiValue != null
                        && sonekiValue.compareTo(new BigDecimal(zerecode)) < 0)
                {
                    sumSonekiTv.setTextColor(Color.RED);
                }
                else
                {
                    sumSonekiTv.setTextColor(ContextCompat.getColor(this,
                            R.color.reference_text_color));
                }

                sumKinriTv.setText(FXCommonUtil
                        .getIntegerDisplayString(sumKinri));

                // マイナス場合のみ、赤字で表示
                BigDecimal kinriValue = FXCommonUtil
                        .getBigDecimalFromString(sumKinri);

                if (kinriValue != null
                        && kinriValue.compareTo(new BigDecimal(zerecode))< 0)
                {
                    sumKinriTv.setTextColor(Color.RED);
                }
                else
                {
                    sumKinriTv.setTextColor(ContextCompat.getColor(this,
                            R.color.reference_text_color));
                }

                sumTesuryoTv.setText(FXCommonUtil
                        .getIntegerDisplayString(sumTesuryo));

                // マイナス場合のみ、赤字で表示
                BigDecimal tesuryoValue = FXCommonUtil
                        .getBigDecimalFromString(sumTesuryo);
                if (tesuryoValue != null
                        && tesuryoValue.compareTo(new BigDecimal(zerecode)) < 0)
                {
                    sumTesuryoTv.setTextColor(Color.RED);
                }
                else
                {
                    sumTesuryoTv.setTextColor(ContextCompat.getColor(this,
                            R.color.reference_text_color));
                }

                // Ends the load and re-enables the update and search buttons.
                releaseControl();
            }
        }
    }

    /**
     * Sums the rows already stored in dataArray across pages.
     */
    private int getDetailCount()
    {
        int count = 0;
        for (int i = 0; i < dataArray.size(); i++)
        {
            List<YakujoInfo> tmpList = dataArray.valueAt(i);
            count += tmpList.size();
        }
        return count;
    }

    private List<YakujoInfo> getExecutionList(List<RecordData> executionList)
    {
        YakujoInfo info;

        int detailCount = getDetailCount();
        List<YakujoInfo> pageData = new ArrayList<>();

        for (RecordData yakujoData : executionList)
        {
            // With N rows already stored, at most MAX_DETAIL_SIZE minus N rows are taken from this
            // page and the rest are skipped.
            if (pageData.size() + detailCount >= FXConstCommon.MAX_DETAIL_SIZE.intValue())
            {
                break;
            }

            info = new YakujoInfo();

            // 約定成立番号
            String yakuketsuNo = (String) yakujoData
                    .getFieldValue("cExecutionId");
            info.setYakujoSeiritsuNo(yakuketsuNo);

            // 約定成立日付
            String yakuketsuDtKey = (String) yakujoData
                    .getFieldValue("executionDatetime");

            // The server value is parsed to milliseconds and formatted again for display.
            long yakuketsuDate = DateTimeUtil
                    .stringToMiliSec(yakuketsuDtKey);

            String yakuketsuDtStr = DateTimeUtil
                    .formatDisplaySimpleDateTimeSeconds(yakuketsuDate);
            info.setYakujoSeritsuDt(yakuketsuDtStr);
            // The space between date and time becomes a line break so the list cell shows them on
            // two lines.
            info.setYakujoSeritsuDtForList(yakuketsuDtStr.replaceAll(" ",
                    System.getProperty("line.separator")));

            // 注文受付日時
            yakuketsuDtKey = (String) yakujoData
                    .getFieldValue("orderDatetime");

            yakuketsuDate = DateTimeUtil.stringToMiliSec(yakuketsuDtKey);

            yakuketsuDtStr = DateTimeUtil
                    .formatDisplaySimpleDateTimeSeconds(yakuketsuDate);
            info.setChumonUketsukeDt(yakuketsuDtStr);

            // 商品CD
            String productCode = (String) yakujoData
                    .getFieldValue("currencyPair");
            // The list shows the product's display name, while the raw code is used below for
            // scale and trade unit.
            info.setShohinCD(ProductsInfo.getInstance().getProductName(productCode));
            // 価格の小数桁数
            int scaleValue = FXCommonUtil.getScale(this, productCode);

            //新規決済区分
            String shinki = (String) yakujoData
                    .getFieldValue("isCloseOrder");
            if (!StringUtil.isEmptyIgnoreNull(shinki))
            {
                info.setShinkiKessaiKbn(FXConstCommon.ShinkiKessaiKbnEnum.getName(shinki));
            }

            //売買区分
            String baibai = (String) yakujoData
                    .getFieldValue("buySellType");
            if (!StringUtil.isEmptyIgnoreNull(baibai))
            {
                info.setBaibaiKbn(FXConstCommon.BaibaiKbnEnum.getName(baibai));
            }

            //約定金額

            BigDecimal amount = FXCommonUtil
                    .getBigDecimalFromString((String) yakujoData
                            .getFieldValue("executionAmount"));

            // Units are amount divided by the trade unit, rounded half-up to a whole number, for
            // example 25000 / 10000 = 2.5, shown as 3; the field stays unset if either value is
            // missing.
            BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(productCode);
            if (amount != null && tradeUnit != null)
            {
                BigDecimal yakujyoNum = amount
                        .divide(tradeUnit, 0,
                                RoundingMode.HALF_UP);
                info.setYakujyoNum(FXCommonUtil.getIntegerDisplayString(yakujyoNum.toPlainString()));
            }
            //執行条件
            String shiko = (String) yakujoData
                    .getFieldValue("specialExecutionType");
            // Code 5 shows the position-seiri text and 8 the special execution name; any other
            // value falls back to the order type.
            if (shiko.equals("5"))//ポジション整理
            {
                info.setShikkoCnd(getResources().getString(R.string.position_seiri));
            }
            else if (shiko.equals("8"))// 特別約定
            {
                info.setShikkoCnd(FXConstCommon.SpecialExecutionOrderTypeEnum.SPECIAL.getName());
            }
            else
            {
                shiko = (String) yakujoData
                        .getFieldValue("orderType");
                if (!StringUtil.isEmptyIgnoreNull(shiko))
                {
                    info.setShikkoCnd(FXConstCommon.ShikkoCndEnum.getName(shiko));
                }
            }

            //約定価格
            info.setYakujoKakakuKin(FXCommonUtil
                    .getDoubleDisplayString((String) yakujoData
                            .getFieldValue("executionPrice"), scaleValue,
                            RoundingMode.HALF_UP));

            //決済相手約定価格
            info.setKessaiAiteYakujoKakaku(FXCommonUtil.getDoubleDisplayString(
                    FXCommonUtil.getHyphenWhenInvalid((String) yakujoData
                            .getFieldValue("contractPrice")), scaleValue,
                    RoundingMode.HALF_UP));

            //為替ＰＬ
            String kawaseSoneki = FXCommonUtil.getHyphenWhenInvalid((String) yakujoData
                    .getFieldValue("baseSettlePl"));
            // Shown with zero decimal places.
            info.setKawaseSoneki(FXCommonUtil.getDoubleDisplayString(
                    kawaseSoneki, 0,
                    RoundingMode.HALF_UP));

            // マイナス場合のみ、赤字で表示
            BigDecimal amount2 = FXCommonUtil
                    .getBigDecimalFromString(kawaseSoneki);
            final int zerecode = BigDecimal.ZERO.setScale(0,
                    RoundingMode.HALF_UP).intValue();
            // Negative profit is flagged red per row; zero and unparsable values use the normal
            // text color.
            if (amount2 != null
                    && amount2.compareTo(new BigDecimal(zerecode)) < 0)
            {
                info.setKawaseSonekiColor(Color.RED);
            }
            else
            {
                info.setKawaseSonekiColor(ContextCompat.getColor(this,
                        R.color.reference_text_color));
            }

            //スワップＰＬ
            kawaseSoneki = FXCommonUtil.getHyphenWhenInvalid((String) yakujoData
                    .getFieldValue("baseSwapPl"));
            // Reuses kawaseSoneki for the swap value; its sign decides the swap color below.
            info.setSpKin(FXCommonUtil
                    .getIntegerDisplayString(kawaseSoneki));

            // マイナス場合のみ、赤字で表示
            amount2 = FXCommonUtil
                    .getBigDecimalFromString(kawaseSoneki);
            if (amount2 != null
                    && amount2.compareTo(new BigDecimal(zerecode)) < 0)
            {
                info.setSpColor(Color.RED);
            }
            else
            {
                info.setSpColor(ContextCompat.getColor(this,
                        R.color.reference_text_color));
            }

            info.setTesuryo(FXCommonUtil
                    .getIntegerDisplayString((String) yakujoData
                            .getFieldValue("commissionAmount")));

            pageData.add(info);
        }
        return pageData;
    }

    /**
     * Also enables the search button, which stays disabled from initComponent until the first load
     * ends or fails.
     */
    private void releaseControl()
    {
        progressBar.setVisibility(View.GONE);
        btnUpdate.setEnabled(true);
        btnSearch.setEnabled(true);
        canAction = true;
    }

    /**
     * Shared by every failure path: controls come back first, then all outstanding requests and
     * pending steps are dropped.
     */
    private void reset()
    {
        releaseControl();
        cancelRequest();
    }

    private void search()
    {
        if (clickable)
        {
            clickable = false;

            // Stops the current load before leaving so no reply arrives while the search screen is
            // open.
            cancelRequest();

            Intent it = new Intent(this, YakujoHistorySearchActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("yakujyo_history_search_shohin", shohinCdForSearch);
            it.putExtra("yakujyo_history_search_shinkikessai", shinkiKessaiForSearch);
            it.putExtra("yakujyo_history_search_baibai", baibaiKbnForSearch);
            it.putExtra("yakujyo_history_search_from_date", fromExecutionYmdDate);
            it.putExtra("yakujyo_history_search_to_date", toExecutionYmdDate);
            // The current criteria are passed so the search screen can show them; the result comes
            // back with code 212.
            startActivityForResult(it, 212);
        }
    }

    private void initComponent()
    {
        // The adapter holds the same yakujoList instance, so notifyDataSetChanged after changing
        // that list refreshes the view.
        yakujoListAdapter = new YakujoListAdapter(getApplicationContext(),
                yakujoList);

        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        progressBar.setOnClickListener(this);

        ListView yakujoListView = (ListView) findViewById(R.id.yakujo_list);
        yakujoListView.setAdapter(yakujoListAdapter);
        yakujoListView.setOnItemClickListener(this);

        btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        // Kept disabled until releaseControl runs at the end of the first load.
        btnSearch.setEnabled(false);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.reference));
        btnBack.setOnClickListener(this);

        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);

        sumSonekiTv = (TextView) findViewById(R.id.sum_baibai_soneki);
        sumKinriTv = (TextView) findViewById(R.id.sum_kinri_haitou);
        sumTesuryoTv = (TextView) findViewById(R.id.sum_tesu_ryo);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object requestToken)
    {
        // A cancelled request ends the load the same way as an error, without a message.
        reset();
    }

    @Override
    public void onError(SystemException e, Object requestToken)
    {
        // Only the first error of a load shows a message; later ones just reset.
        reset();
        if (!isError)
        {
            FXCommonUtil.onErrorShowError(this, e);
            isError = true;
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object requestToken)
    {
        // Timeouts share isError with errors, so at most one message appears per load.
        reset();
        if (!isError)
        {
            FXCommonUtil.onTimeoutShow(this, false, null);
            isError = true;
        }
    }

}
