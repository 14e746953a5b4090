/*
 * Binds each RelatedChumonInfos to a list row whose layout depends on how many orders the group
 * holds (one, two or three), and every order in a row is filled by the same editSingle routine. A
 * recycled row is reused only when its root id matches the layout needed; otherwise a fresh one is
 * inflated. Rows alternate even and odd backgrounds, and tapping a row passes its group to the
 * owning ChumonListActivity's showOrderDetail.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

/**
 * 注文一覧リストのadapter
 * 
 */
public class OrderListAdapter extends ArrayAdapter<RelatedChumonInfos> {

    /** mInflater */
    private final LayoutInflater mInflater;
    /** 親画面の注文一覧 */
    private final ChumonListActivity activity;

    /**
     * コンストラクター
     * @param context context
     * @param objects RelatedChumonInfos
     * @param activity ChumonListActivity
     */
    public OrderListAdapter(final Context context, final List<RelatedChumonInfos> objects,
            final ChumonListActivity activity) {
        // Resource id 0 is passed because getView inflates its own layouts instead of using
        // ArrayAdapter's default view creation.
        super(context, 0, objects);
        this.activity = activity;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** データをリストで表示する */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View item = convertView;
        final RelatedChumonInfos chumonInfo = getItem(position);
        if (chumonInfo != null) {
            List<ChumonJoho> chumonList = chumonInfo.getCompositeChumonList();
            int count = chumonList.size();
            if (count == 1) {
                // The root id check stops a recycled double or triple row from being used for a
                // single order; the same holds for the other two layouts.
                if (item == null || item.getId() != R.id.order_list_single) {
                    item = mInflater.inflate(R.layout.layout_order_single, parent, false);
                }
                editSingle(item, chumonList.get(0));
            } else if (count == 2) {
                if (item == null || item.getId() != R.id.order_list_double) {
                    item = mInflater.inflate(R.layout.layout_order_double, parent, false);
                }
                editDouble(item, chumonList);
            } else if (count == 3) {
                if (item == null || item.getId() != R.id.order_list_triple) {
                    item = mInflater.inflate(R.layout.layout_order_triple, parent, false);
                }
                editTriple(item, chumonList);

            }
            // For a count other than 1, 2 or 3 the convertView is not rebound, and if it is
            // non-null it still gets a background and a click listener.
            if (item != null) {
                // Even positions (0, 2, …) get the even background and odd ones the odd
                // background; this is set on every bind because rows are recycled.
                if (position % 2 == 0) {
                    item.setBackgroundResource(R.drawable.list_even_background_color);
                } else {
                    item.setBackgroundResource(R.drawable.list_odd_background_color);
                }
                // A new listener is set on each bind, so a click always refers to the group
                // currently shown in this row.
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        activity.showOrderDetail(chumonInfo);
                    }
                });
            }

        }
        return item;
    }

    /**
     * 通常注文の場合設定
     * @param order 注文情報
     * @param chumon chumon
     */
    private void editSingle(final View order, final ChumonJoho chumon) {
        // 通貨ペア
        TextView tmp3 = (TextView)order.findViewById(R.id.shohin);
        tmp3.setText(chumon.getShohinCD());
        
        String hyphen = activity.getString(R.string.hyphen);
        
        // 新規/決済
        TextView tmp = (TextView)order.findViewById(R.id.shinki_kessai);

        // The new/settle label is shown only when it is set and the FIFO flag is not "1";
        // otherwise a hyphen.
        if(chumon.getShinkiKessaiKbn() != null && !StringUtil.equals(chumon.getFifoFlg(), "1")) {
            tmp.setText(chumon.getShinkiKessaiKbn().getName());
        }else{
            tmp.setText(hyphen);
        }
        
        // 売買区分
        ((TextView)order.findViewById(R.id.baibai)).setText(chumon.getBaibaiKbn().getName());
        // 価格
        TextView kakaku = (TextView)order.findViewById(R.id.kakaku);
        String doubleDisplayString = chumon.getChumonKakakuKin();

        // The price is shown as the raw string, with a hyphen only when it is null or empty.
        kakaku.setText(StringUtil.isEmptyIgnoreNull(doubleDisplayString) ? hyphen : doubleDisplayString);
        // 注文手法
        ((TextView)order.findViewById(R.id.chumon_shuhou)).setText(chumon.getChumonShuho());
        // 注文状況
        ((TextView)order.findViewById(R.id.chumon_jokyo)).setText(chumon.getChumonJokyo());
        // 執行条件
        TextView shikkoCnd = (TextView)order.findViewById(R.id.shikko_cnd);
        FXConstCommon.ShikkoCndEnum shikkoCndEnum = chumon.getShikkoCnd();
        if(shikkoCndEnum == null) {
            shikkoCnd.setText(hyphen);
        } else {
            shikkoCnd.setText(shikkoCndEnum.getName());
        }

        TextView num = (TextView)order.findViewById(R.id.chumon_yakujyo_num);

        // Builds "ordered / executed"; e.g. an order quantity of 10 with no executed quantity
        // gives the formatted 10, then " / ", then the hyphen.
        StringBuilder ex = new StringBuilder();
        ex.append(FXCommonUtil.getIntegerDisplayString(chumon.getChumonNum()));
        ex.append(" / ");

        if (StringUtil.isEmptyIgnoreNull(chumon.getYakujyoNum())) {
            ex.append(hyphen);
        } else {
            ex.append(FXCommonUtil.getIntegerDisplayString(chumon.getYakujyoNum()));

        }

        num.setText(ex.toString());

    }

    /**
     * 注文2件の場合設定
     * @param order 注文情報
     * @param chumon chumon
     */
    private void editDouble(final View order, final List<ChumonJoho> chumon) {
        // Fills the two sub-layouts in list order, so the list must hold at least two orders.
        View layout = order.findViewById(R.id.layout_order1);
        editSingle(layout, chumon.get(0));
        layout = order.findViewById(R.id.layout_order2);
        editSingle(layout, chumon.get(1));
    }

    /**
     * 注文3件の場合設定
     * @param order 注文情報
     * @param chumon chumon
     */
    private void editTriple(final View order, final List<ChumonJoho> chumon) {
        // Same as editDouble with a third sub-layout, so at least three orders are needed.
        View layout = order.findViewById(R.id.layout_order1);
        editSingle(layout, chumon.get(0));
        layout = order.findViewById(R.id.layout_order2);
        editSingle(layout, chumon.get(1));
        layout = order.findViewById(R.id.layout_order3);
        editSingle(layout, chumon.get(2));
    }

}
