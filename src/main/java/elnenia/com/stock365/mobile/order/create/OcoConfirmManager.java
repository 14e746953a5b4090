/*
 * Builds the confirmation view for an OCO order, whose two linked legs share every setting except
 * price. The new/close, buy/sell, quantity and validity values all come from the ...1 getters and
 * appear on both rows. The first leg shows getChumonKakakuKin1 and the second shows
 * getTriggerKakakuKin1. The constructor fills every field, and getLayout returns the view.
 */
package elnenia.com.stock365.mobile.order.create;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.AutoShrinkTextView;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class OcoConfirmManager {

    private final View layout;

    public OcoConfirmManager(Activity activity, ChumonTorokuData chumonTorokuData) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        int layoutId = R.layout.layout_oco_order_confirm;
        layout = inflater.inflate(layoutId, null);
        TextView textOco1ShinkikessaiView = (TextView) layout
                .findViewById(R.id.oco1_shinkikessai);
        // Starts as the hyphen and is replaced when a classification exists. The same text goes to
        // both rows.
        String oco1Hyphen = activity.getString(R.string.hyphen);
        if (chumonTorokuData.getShinkiKessaiKbn1() != null) {
            oco1Hyphen = chumonTorokuData.getShinkiKessaiKbn1().getName();
        }
        textOco1ShinkikessaiView.setText(oco1Hyphen);

        TextView textOco2ShinkikessaiView = (TextView) layout
                .findViewById(R.id.oco2_shinkikessai);
        textOco2ShinkikessaiView.setText(oco1Hyphen);


        TextView baibaiOco1Labelview = (TextView) layout
                .findViewById(R.id.oco1_baibai);
        // The buy/sell value is not null-checked and is shared by both legs.
        String sBaibai = chumonTorokuData.getBaibaiKbn1().getName();
        baibaiOco1Labelview.setText(sBaibai);
        TextView baibaiOco2Labelview = (TextView) layout
                .findViewById(R.id.oco2_baibai);
        baibaiOco2Labelview.setText(sBaibai);

        AutoShrinkTextView oco1ChumonKakakukinView = layout.findViewById(R.id.confirm_oco_price);
        oco1ChumonKakakukinView
                .setText(FXCommonUtil.getDoubleDisplayString(chumonTorokuData.getChumonKakakuKin1()));

        // The second leg's price comes from the trigger-price field. No execution condition is
        // consulted, so both prices are always formatted.
        AutoShrinkTextView oco2ChumonKakakukinView = layout
                .findViewById(R.id.confirm_oco_trigger_price);
        oco2ChumonKakakukinView
                .setText(FXCommonUtil.getDoubleDisplayString(chumonTorokuData.getTriggerKakakuKin1()));

        // 注文枚数
        AutoShrinkTextView oco1NumView = layout.findViewById(R.id.confirm_oco_num1);
        // One formatted quantity, a count followed by a space and the unit 枚, fills both rows.
        StringBuilder sb = new StringBuilder();
        sb.append(FXCommonUtil.getIntegerDisplayString(chumonTorokuData.getChumonNum1()));
        sb.append(" 枚");
        oco1NumView.setText(sb.toString());

        AutoShrinkTextView oco2NumView = layout.findViewById(R.id.confirm_oco_num2);
        oco2NumView.setText(sb.toString());

        ChumonYukoKigenKbnEnum oco1Limit = chumonTorokuData.getChumonYukoKigenKbn1();
        String sLimit;
        // SPECIFY_TIME shows the date and the time on separate lines. Otherwise the enum name is
        // shown, and the same text fills both rows.
        if (oco1Limit == ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
            sLimit = chumonTorokuData.getYukoKigenDate1() + "\n"
                    + chumonTorokuData.getYukoKigenTime1();
        } else {
            sLimit = chumonTorokuData.getChumonYukoKigenKbn1().getName();
        }
        TextView oco1TitleView = layout.findViewById(R.id.confirm_oco1_yukokigen);
        oco1TitleView
                .setText(sLimit);

        TextView oco2TitleView = layout.findViewById(R.id.confirm_oco2_yukokigen);
        oco2TitleView
                .setText(sLimit);

    }

    /**
     * Returns the single view built in the constructor.
     */
    public View getLayout() {
        return layout;
    }
}
