/*
 * Shows one list row with a product's name, trade unit, price step and margin, inflated from
 * layout_shohin_detail into this frame.
 */
package elnenia.com.stock365.mobile.accountInfo.marginList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;

import sinfo.common.util.StringUtil;

public class ShohinItemView extends FrameLayout {

    private final TextView productionTextView;
    private final TextView tradeUnitTextView;
    private final TextView priceQuoteTextView;
    private final TextView marginTransactionTextView;

    public ShohinItemView(Context context) {
        super(context);

        // With this frame as root, inflate attaches the layout and returns the frame, so the
        // lookups below search its new children.
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.layout_shohin_detail, this);

        productionTextView = (TextView) view.findViewById(R.id.shohin);
        tradeUnitTextView = (TextView) view.findViewById(R.id.trade_unit);
        priceQuoteTextView = (TextView) view.findViewById(R.id.price_quote);
        marginTransactionTextView = (TextView) view.findViewById(R.id.margin_transaction);
    }

    /**
     * A null row leaves the previous text in place, which also holds when the view is reused for
     * another row.
     */
    public void setData(ShohinInfo info) {

        if (info != null) {
            productionTextView.setText(info.getShohinCd());

            String tradeUnit = info.getTradeUnit();

            // An empty or null trade unit or price step shows a hyphen instead.
            if(!StringUtil.isEmptyIgnoreNull(tradeUnit)){
                tradeUnitTextView.setText(tradeUnit);
            } else {
                tradeUnitTextView.setText(getContext().getString(R.string.hyphen));
            }

            String priceQuotation = info.getPriceQuotation();

            if(!StringUtil.isEmptyIgnoreNull(priceQuotation)){
                priceQuoteTextView.setText(priceQuotation);
            } else {
                priceQuoteTextView.setText(getContext().getString(R.string.hyphen));
            }

            // There is no fallback here. ShohinActivity already puts a hyphen in for a missing
            // amount, but a row that the margin reply never reached passes null.
            marginTransactionTextView.setText(info.getMarginTransaction());
        }
    }
}
