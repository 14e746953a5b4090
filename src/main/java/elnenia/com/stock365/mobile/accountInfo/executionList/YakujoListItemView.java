/*
 * Row view for the execution list. The constructor inflates the row layout into this FrameLayout
 * and keeps its text views. setData copies one YakujoInfo into those views and sets an alternating
 * background by position, so a recycled row is fully redrawn each time it is bound.
 */
package elnenia.com.stock365.mobile.accountInfo.executionList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;

/**
 * 約定一覧の項目用ビュー.
 */
public class YakujoListItemView extends FrameLayout {
    /** 通貨ペア . */
    private final TextView currencyPairTextView;
    /** 約定価格. */
    private final TextView executionPriceTextView;
    /** 新規/決済. */
    private final TextView isCloseOrderTextView;
    /** 約定数量. */
    private final TextView executionNumberTextView;
    /** 為替損益. */
    private final TextView buySellTypeTextView;
    /** SP金. */
    private final TextView baseSettlePlTextView;
    /** 約定日時. */
    private final TextView executionDatetimeTextView;

    /**
     * コンストラクタ.
     * 
     * @param context
     *            コンテキスト
     */
    public YakujoListItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated layout under this FrameLayout, so the
        // lookups below search this row's own subtree.
        View view = inflater.inflate(R.layout.layout_yakujo_history_list, this);

        currencyPairTextView = (TextView) view.findViewById(R.id.shohin);
        executionPriceTextView = (TextView) view.findViewById(R.id.yakujo_kakaku);
        isCloseOrderTextView = (TextView) view.findViewById(R.id.shinki_kessai);
        executionNumberTextView = (TextView) view.findViewById(R.id.yakujo_num);
        buySellTypeTextView = (TextView) view.findViewById(R.id.baibai);
        baseSettlePlTextView = (TextView) view.findViewById(R.id.kawase_soneki);
        executionDatetimeTextView = (TextView) view.findViewById(R.id.yakujo_dt);
    }

    /**
     * データの表示
     * 
     * @param info
     *            約定情報
     * @param position
     *            リストのポジション
     */
    public void setData(YakujoInfo info, int position) {
        // With a null info the text views are left untouched, so a recycled row keeps its previous
        // data. The background is still updated below.
        if (info != null) {
            // 商品名
            currencyPairTextView.setText(info.getShohinCD());
            // 約定価格
            executionPriceTextView.setText(info.getYakujoKakakuKin());
            // 新規/決済 + (売/買)
            String newPcStr = info.getShinkiKessaiKbn() + "/"
                    + info.getBaibaiKbn();
            // The two class values are shown together in one cell, for example new/close followed
            // by buy/sell.
            isCloseOrderTextView.setText(newPcStr);
            // 約定数量
            executionNumberTextView.setText(info.getYakujyoNum());
            // 為替損益
            buySellTypeTextView.setText(info.getKawaseSoneki());
            // Setting the color on every bind matters because a recycled view would otherwise keep
            // the previous row's color.
            buySellTypeTextView.setTextColor(info.getKawaseSonekiColor());
            // SP金
            baseSettlePlTextView.setText(info.getSpKin());
            // This cell, bound to the kawase_soneki id, shows the SP amount tinted with spColor.
            baseSettlePlTextView.setTextColor(info.getSpColor());
            // 約定日時
            executionDatetimeTextView.setText(info.getYakujoSeritsuDtForList());
        }

        // Positions 0, 2, 4 and so on get the even background and the rest get the odd one, which
        // stripes the list. It is set on every bind because row views are reused at other
        // positions.
        if (position % 2 == 0) {
            setBackgroundResource(R.drawable.list_even_background_color);
        } else {
            setBackgroundResource(R.drawable.list_odd_background_color);
        }
    }

}
