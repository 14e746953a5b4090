/*
 * Builds a read-only confirmation view for an IFD order from a ChumonTorokuData. The first (IF)
 * column is filled from the ...1 getters and the second (DONE) column from the ...2 getters. All
 * the work happens in the constructor: it inflates the layout, looks up each field by id and sets
 * its text, using the hyphen string resource wherever a value is absent or does not apply. Callers
 * then take the finished view from getLayout. Nothing refreshes it afterwards, so an edited order
 * needs a new instance.
 */
package elnenia.com.stock365.mobile.order.create;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.AutoShrinkTextView;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class IfdConfirmManager {

    /**
     * Root of the inflated confirmation layout. It is assigned once in the constructor and
     * returned as is by getLayout.
     */
    private final View layout;

    public IfdConfirmManager(Activity activity, ChumonTorokuData chumonTorokuData) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        int layoutId = R.layout.layout_ifd_order_confirm;
        // Inflated without a parent, so the root's layout params take effect only when the caller
        // attaches the view to a container.
        layout = inflater.inflate(layoutId, null);

        TextView textIfShinkikessaiView = (TextView) layout
                .findViewById(R.id.ifd_comfirm_if_shinkikessai);
        // One placeholder string is reused for every empty or inapplicable value in both columns.
        String hyphen = activity.getString(R.string.hyphen);
        // A null new/close classification shows the hyphen instead of failing. The buy/sell,
        // execution condition and validity values further down are dereferenced without such a
        // check, so they must be set before construction.
        if (chumonTorokuData.getShinkiKessaiKbn1() == null) {
            textIfShinkikessaiView.setText(hyphen);
        } else {
            textIfShinkikessaiView
                    .setText(chumonTorokuData.getShinkiKessaiKbn1().getName());
        }

        // The DONE leg's new/close classification follows the same null-to-hyphen rule as the IF
        // leg.
        TextView textDoneShinkikessaiView = (TextView) layout
                .findViewById(R.id.ifd_comfirm_done_shinkikessai);
        if (chumonTorokuData.getShinkiKessaiKbn2() == null) {
            textDoneShinkikessaiView.setText(hyphen);
        } else {
            textDoneShinkikessaiView
                    .setText(chumonTorokuData.getShinkiKessaiKbn2().getName());
        }

        TextView baibaiIfLabelView = (TextView) layout
                .findViewById(R.id.ifd_if_baibai);
        baibaiIfLabelView.setText(chumonTorokuData.getBaibaiKbn1().getName());
        TextView baibaiDoneLabelView = (TextView) layout
                .findViewById(R.id.ifd_done_baibai);
        baibaiDoneLabelView.setText(chumonTorokuData.getBaibaiKbn2().getName());

        TextView ifShikkoCndView = layout
                .findViewById(R.id.ifd_if_shikkocnd);
        ShikkoCndEnum ifCnd = chumonTorokuData.getShikkoCnd1();
        ifShikkoCndView.setText(ifCnd.getName());

        TextView doneShikkoCndView = layout
                .findViewById(R.id.ifd_done_shikkocnd);
        ShikkoCndEnum doneCnd = chumonTorokuData.getShikkoCnd2();
        doneShikkoCndView.setText(doneCnd.getName());

        // トリガー価格
        AutoShrinkTextView ifTriggerPriceView = layout
                .findViewById(R.id.confirm_ifd_if_trigger_price);
        // The trigger price appears only for the two trigger conditions. For example, any other
        // condition shows the hyphen even when a trigger amount is stored.
        if (ifCnd == ShikkoCndEnum.TRIGGLE
                || ifCnd == ShikkoCndEnum.TRIGGLE_PRICE) {
            ifTriggerPriceView.setText(FXCommonUtil
                    .getDoubleDisplayString(chumonTorokuData.getTriggerKakakuKin1()));
        } else {
            ifTriggerPriceView.setText(hyphen);
        }
        AutoShrinkTextView doneTriggerPriceView = layout
                .findViewById(R.id.confirm_ifd_done_trigger_price);
        if (doneCnd == ShikkoCndEnum.TRIGGLE
                || doneCnd == ShikkoCndEnum.TRIGGLE_PRICE) {
            doneTriggerPriceView.setText(FXCommonUtil
                    .getDoubleDisplayString(chumonTorokuData.getTriggerKakakuKin2()));
        } else {
            doneTriggerPriceView.setText(hyphen);
        }

        // 注文価格
        AutoShrinkTextView ifPriceView = layout
                .findViewById(R.id.confirm_ifd_if_price);
        // The order price is hidden only for TRIGGLE. So TRIGGLE_PRICE shows both trigger and
        // order price, TRIGGLE shows only the trigger price, and every other condition shows only
        // the order price.
        if (ifCnd == ShikkoCndEnum.TRIGGLE) {
            ifPriceView.setText(hyphen);
        } else {
            ifPriceView
                    .setText(FXCommonUtil.getDoubleDisplayString(chumonTorokuData.getChumonKakakuKin1()));
        }
        AutoShrinkTextView donePriceView = layout
                .findViewById(R.id.confirm_ifd_done_price);
        // The DONE leg applies the same rule using its own condition, so the two legs can differ;
        // for example, the IF leg may show a hyphen while the DONE leg shows a price.
        if (doneCnd == ShikkoCndEnum.TRIGGLE) {
            donePriceView.setText(hyphen);
        } else {
            donePriceView
                    .setText(FXCommonUtil.getDoubleDisplayString(chumonTorokuData.getChumonKakakuKin2()));
        }

        // 注文枚数
        final TextView ifumeiView = layout
                .findViewById(R.id.confirm_ifd_if_num);
        // Each leg's quantity is formatted by getIntegerDisplayString and then followed by a space
        // and the unit 枚.
        StringBuilder ifMeiSb = new StringBuilder();
        ifMeiSb.append(FXCommonUtil.getIntegerDisplayString(chumonTorokuData.getChumonNum1()));
        ifMeiSb.append(" 枚");
        ifumeiView.setText(ifMeiSb.toString());

        final TextView doneMeiView = layout
                .findViewById(R.id.confirm_ifd_done_num);
        StringBuilder doneMeiSb = new StringBuilder();
        doneMeiSb.append(FXCommonUtil.getIntegerDisplayString(chumonTorokuData.getChumonNum2()));
        doneMeiSb.append(" 枚");
        doneMeiView.setText(doneMeiSb.toString());

        //有効期限
        AutoShrinkTextView ifTimeLimitLabelView = layout
                .findViewById(R.id.confirm_ifd_if_yukokigen);

        // SPECIFY_TIME joins date and time with a single space on one line. Any other validity
        // kind shows the enum's own name.
        ChumonYukoKigenKbnEnum ifLimit = chumonTorokuData.getChumonYukoKigenKbn1();
        if (ifLimit == ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
            ifTimeLimitLabelView.setText(chumonTorokuData.getYukoKigenDate1() + " " + chumonTorokuData.getYukoKigenTime1());
        } else {
            ifTimeLimitLabelView.setText(ifLimit.getName());
        }
        AutoShrinkTextView doneTimeLimitLabelView = layout
                .findViewById(R.id.confirm_ifd_done_yukokigen);
        // The DONE leg reads its own validity kind, date and time, so its expiry can differ from
        // the IF leg's.
        ChumonYukoKigenKbnEnum doneLimit = chumonTorokuData.getChumonYukoKigenKbn2();
        if (doneLimit == ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
            doneTimeLimitLabelView.setText(chumonTorokuData.getYukoKigenDate2() + " " + chumonTorokuData.getYukoKigenTime2());
        } else {
            doneTimeLimitLabelView.setText(doneLimit.getName());
        }
    }

    /**
     * Returns the same view on every call; the caller places it in its container.
     */
    public View getLayout() {
        return layout;
    }
}
