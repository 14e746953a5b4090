/*
 * Builds the confirmation view for an IFO order: one IF leg followed by two OCO legs. The IF
 * column comes from the ...1 getters. Both OCO columns share the ...2 new/close, buy/sell and
 * validity values, and the single quantity from getChumonNum1 is shown on all three rows. The OCO
 * rows differ only in price: OCO1 shows getChumonKakakuKin2 and OCO2 shows getTriggerKakakuKin2.
 * The constructor does all the work, and getLayout hands over the result.
 */
package elnenia.com.stock365.mobile.order.create;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class IfoConfirmManager {

    private final View layout;

    public IfoConfirmManager(Activity activity, ChumonTorokuData chumonTorokuData) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        int layoutId = R.layout.layout_ifo_order_confirm;
        layout = inflater.inflate(layoutId, null);

        // This placeholder is shown wherever a value is null or does not apply to the chosen
        // execution condition.
        String hyphen = activity.getString(R.string.hyphen);

        TextView textIfShinkikessaiView = (TextView) layout
                .findViewById(R.id.ifo_confirm_if_shinkikessai);
        if (chumonTorokuData.getShinkiKessaiKbn1() == null) {
            textIfShinkikessaiView.setText(hyphen);
        } else {
            textIfShinkikessaiView
                    .setText(chumonTorokuData.getShinkiKessaiKbn1().getName());
        }

        // The second-leg classification, or the hyphen when it is null, fills both OCO rows.
        String oco1Hyphen = hyphen;
        if (chumonTorokuData.getShinkiKessaiKbn2() != null) {
            oco1Hyphen = chumonTorokuData.getShinkiKessaiKbn2().getName();
        }
        TextView textOco1ShinkikessaiView = (TextView) layout
                .findViewById(R.id.ifo_confirm_oco1_shinkikessai);
        textOco1ShinkikessaiView.setText(oco1Hyphen);

        TextView textOco2ShinkikessaiView = (TextView) layout
                .findViewById(R.id.ifo_confirm_oco2_shinkikessai);
        textOco2ShinkikessaiView.setText(oco1Hyphen);

        // The buy/sell values are used without a null check. The second leg's side is copied to
        // both OCO rows.
        TextView baibaiIfLabelView = (TextView) layout
                .findViewById(R.id.ifo_baibai1);
        baibaiIfLabelView.setText(chumonTorokuData.getBaibaiKbn1().getName());
        TextView baibaiOco1Labelview = (TextView) layout
                .findViewById(R.id.ifo_oco1_baibai);
        baibaiOco1Labelview.setText(chumonTorokuData.getBaibaiKbn2().getName());
        TextView baibaiOco2Labelview = (TextView) layout
                .findViewById(R.id.ifo_oco2_baibai);
        baibaiOco2Labelview.setText(chumonTorokuData.getBaibaiKbn2().getName());

        TextView ifShikkoCndView = layout
                .findViewById(R.id.ifo_shikkocnd);

        ShikkoCndEnum ifCnd = chumonTorokuData.getShikkoCnd1();
        ifShikkoCndView.setText(ifCnd.getName());

        // There is one trigger price field, and it belongs to the IF leg only. It is filled only
        // for the two trigger conditions.
        TextView triggerPriceView = layout.findViewById(R.id.ifo_trigger_price);
        if (ifCnd == ShikkoCndEnum.TRIGGLE
                || ifCnd == ShikkoCndEnum.TRIGGLE_PRICE) {
            triggerPriceView.setText(FXCommonUtil.getDoubleDisplayString(chumonTorokuData.getTriggerKakakuKin1()));
        } else {
            triggerPriceView.setText(hyphen);
        }

        // 注文価格
        TextView ifPriceView = layout.findViewById(R.id.ifo_if_price);
        // As in the IFD screen, only TRIGGLE hides the order price; TRIGGLE_PRICE and the other
        // conditions show it.
        if (ifCnd == ShikkoCndEnum.TRIGGLE) {
            ifPriceView.setText(hyphen);
        } else {
            ifPriceView.setText(FXCommonUtil.getDoubleDisplayString(chumonTorokuData.getChumonKakakuKin1()));
        }

        // The OCO prices are formatted unconditionally with no execution-condition check. OCO1
        // takes the second order price, and OCO2 takes the second trigger price below.
        TextView oco1PriceView = layout.findViewById(R.id.ifo_oco1_price);
        oco1PriceView
                .setText(FXCommonUtil.getDoubleDisplayString(chumonTorokuData.getChumonKakakuKin2()));

        TextView oco2PriceView = layout.findViewById(R.id.ifo_oco2_price);
        oco2PriceView
                .setText(FXCommonUtil.getDoubleDisplayString(chumonTorokuData.getTriggerKakakuKin2()));

        // 注文枚数
        StringBuilder ifMeiSb = new StringBuilder();
        ifMeiSb.append(FXCommonUtil.getIntegerDisplayString(chumonTorokuData.getChumonNum1()));
        ifMeiSb.append(" 枚");
        final String sNum = ifMeiSb.toString();
        final TextView ifNumView = layout
                .findViewById(R.id.confirm_ifo_if_num);
        ifNumView.setText(sNum);
        final TextView oco1NumView = layout
                .findViewById(R.id.confirm_ifo_oco1_num);
        oco1NumView.setText(sNum);
        final TextView oco2NumView = layout
                .findViewById(R.id.confirm_ifo_oco2_num);
        oco2NumView.setText(sNum);

        //有効期限
        ChumonYukoKigenKbnEnum ifLimit = chumonTorokuData.getChumonYukoKigenKbn1();
        String sLimitIf;
        // Date and time are joined with a newline here, unlike the single space on the IFD screen,
        // so they stack on two lines.
        if (ifLimit == ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
            sLimitIf = chumonTorokuData.getYukoKigenDate1()
                    + "\n" + chumonTorokuData.getYukoKigenTime1();
        } else {
            sLimitIf = ifLimit.getName();
        }
        ((TextView) layout.findViewById(R.id.confirm_ifo_if_yukokigen)).setText(sLimitIf);

        // The second-leg validity is computed once and written to both OCO rows.
        ChumonYukoKigenKbnEnum oco1Limit = chumonTorokuData.getChumonYukoKigenKbn2();
        String sLimitOco1;
        if (oco1Limit == ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
            sLimitOco1 = chumonTorokuData.getYukoKigenDate2() + "\n"
                    + chumonTorokuData.getYukoKigenTime2();
        } else {
            sLimitOco1 = oco1Limit.getName();
        }
        ((TextView) layout.findViewById(R.id.confirm_ifo_oco1_yukokigen)).setText(sLimitOco1);
        ((TextView) layout.findViewById(R.id.confirm_ifo_oco2_yukokigen)).setText(sLimitOco1);
    }

    public View getLayout() {
        return layout;
    }
}
