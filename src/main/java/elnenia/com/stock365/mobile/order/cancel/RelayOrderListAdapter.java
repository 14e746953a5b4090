/*
 * Fills one row of layout_order_cancel_relay for each ChumonJoho entry in the list. The product
 * code is turned into a display name through ProductsInfo, and several fields show the hyphen
 * string when their value is missing. Rows alternate between two background colours by position.
 */
package elnenia.com.stock365.mobile.order.cancel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.orderList.ChumonJoho;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.common.util.StringUtil;

public class RelayOrderListAdapter extends ArrayAdapter<ChumonJoho> {
	private final LayoutInflater mInflater;
	private final String hyphen;
	private final Activity activity;
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param activity
	 * @param dataList
	 */
	public RelayOrderListAdapter(Activity activity, List<ChumonJoho> dataList) {
		// The base adapter gets the application context, while the activity is kept so getView can
		// reach its Application and check the cached user flag.
		super(activity.getApplicationContext(), 0, dataList);
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hyphen = activity.getString(R.string.hyphen);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when no view is supplied for reuse.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.layout_order_cancel_relay, parent, false);
		}

		ChumonJoho data = getItem(position);

		if (null != data) {
			((TextView) convertView.findViewById(R.id.chumon_no)).setText(data.getChumonUketsukeNo());
			((TextView) convertView.findViewById(R.id.currency_pair)).setText(ProductsInfo.getInstance().getProductName(data.getShohinCD()));
			TextView shinkiKessai = (TextView) convertView.findViewById(R.id.shinki_kessai);
			// Shows the hyphen when the value is null, or when the application reports
			// isAutonetUserFCached, even if a value is present.
			if(data.getShinkiKessaiKbn() == null || ((GlobalInfo)activity.getApplication()).isAutonetUserFCached()){
				shinkiKessai.setText(hyphen);
			}else{
				shinkiKessai.setText(data.getShinkiKessaiKbn().getName());
			}
			((TextView) convertView.findViewById(R.id.chumon_shuho)).setText(data.getChumonShuho());
			((TextView) convertView.findViewById(R.id.baibai)).setText(data.getBaibaiKbn().getName());
			TextView shikkoCnd = (TextView) convertView.findViewById(R.id.shikko_cnd);
			FXConstCommon.ShikkoCndEnum shiko = data.getShikkoCnd();
			if(shiko == null){
				shikkoCnd.setText(hyphen);
			}else{
				shikkoCnd.setText(shiko.getName());
			}
			TextView kakaku = (TextView) convertView.findViewById(R.id.kakaku);
			String kakakuStr = data.getChumonKakakuKin();
			// A null or empty price string is shown as the hyphen.
			kakaku.setText(StringUtil.isEmptyIgnoreNull(kakakuStr) ? hyphen : kakakuStr);
			((TextView) convertView.findViewById(R.id.chumon_num)).setText(FXCommonUtil.getIntegerDisplayString(data.getChumonNum()));
		}
		
		// Set outside the null-item check so that every row, including reused views, gets the
		// colour for its own position: 0 even, 1 odd.
		if(position % 2 == 0){
			convertView.setBackgroundResource(R.color.order_cancel_relay_even_bg);
		}else{
			convertView.setBackgroundResource(R.color.order_cancel_relay_odd_bg);
		}
		
		return convertView;
	}
	
}
