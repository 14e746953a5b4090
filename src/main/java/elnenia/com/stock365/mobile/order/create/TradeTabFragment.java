/*
 * Hosts the order-entry screen as the tab at index 2 and hands the real work to the
 * OrderInputManager built in onCreateView. onResume and onPause call reRequest and stopRequest,
 * and both do nothing unless tab 2 is current. firstDisplay and the argument bundle decide whether
 * setup runs at all, and needInit picks full init or only a currency re-check. When a child screen
 * returns RESULT_FIRST_USER, onActivityResult clears needInit so the next resume keeps the entered
 * state.
 */
package elnenia.com.stock365.mobile.order.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.BaseFragment;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

/**
 * Main画面－取引画面
 */
public class TradeTabFragment extends BaseFragment {

	private OrderInputManager orderInputManager;
	/**
	 * False only between a RESULT_FIRST_USER result and the next reRequest, which sets it back to
	 * true.
	 */
	private boolean needInit = true;
	/**
	 * True until the first reRequest that passes the tab check, so the first visit always runs
	 * setup even with empty arguments.
	 */
	private boolean firstDisplay = true;
	private Activity activity;

	/**
	 * コンストラクタ(Null後で、OnCreateViewを実行する)
	 */
	public TradeTabFragment() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param bundle
	 * @return
	 */
	public static TradeTabFragment newInstance(Bundle bundle) {
		TradeTabFragment fragment = new TradeTabFragment();

		// The arguments are a fresh Bundle filled from the caller's one, and a null bundle gives
		// empty arguments.
		Bundle argument = new Bundle();
		if (bundle != null) {
			argument.putAll(bundle);
		}
		fragment.setArguments(argument);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	/**
	 * 生成
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_order_main, container, false);
		
		orderInputManager = new OrderInputManager(getActivity(), view, true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		reRequest(getArguments());
	}

	@Override
	public void reRequest(Bundle bundle) {
		GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
		// Index 2 is this tab, so requests for other tabs return at once.
		if (globalInfo.getTabScreenActivity().getCurrentTab() != 2) {
			return;
		}
		// Setup runs when the arguments carry data or on the first display; otherwise only resume
		// below runs.
		if ((bundle != null && !bundle.isEmpty()) || firstDisplay) {
			//画面起動
			if (needInit) {
				orderInputManager.init(bundle);
			} else {
				boolean isOrderTab = bundle.getBoolean("is_order_from_tab");
				if (isOrderTab) {
					//タブから移る場合
					SharedPreferences globalSharedPref = getActivity().getSharedPreferences("global_save_parameter_key", Context.MODE_PRIVATE);
					// The saved default symbol position is checked against the current one, and a
					// change is passed on minus one, for example position 3 resets to index 2.
					int position = FXCommonUtil.getDefaultShohinSelectForSetting(SymbolSpinnerUtil.getDefaultListForSetting(getActivity(),
							true), globalSharedPref);
					if ((orderInputManager.needResetCurrCheck(position))) {
						//通貨変更があります。
						orderInputManager.resetCurrencyBySettings(position - 1);
					}
				}
			}
			if (firstDisplay) {
				firstDisplay = false;
			}
		}
		// resume runs on every call, and the arguments are cleared afterwards so the same request
		// is not run again on the next resume.
		orderInputManager.resume(bundle);
		if (getArguments() != null) {
			getArguments().clear();
		}
		if (!needInit) {
			needInit = true;
		}
	}

	/**
	 * Onパウス
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopRequest();
	}

	/**
	 *  タブ停止の処理を行う
	 */
	@Override
	public void stopRequest() {
		GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
		if (globalInfo.getTabScreenActivity().getCurrentTab() != 2) {
			return;
		}
		orderInputManager.pause();
	}

	/**
	 * Intent結果を処理させる
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_FIRST_USER keeps the current input for the next resume; every result is
		// still forwarded to the manager.
		if (resultCode == Activity.RESULT_FIRST_USER) {
			needInit = false;
		}
		orderInputManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean back() {
		// True lets the caller close the screen: while an order is in progress or nothing has been
		// entered.
		if(orderInputManager.isOrdering()||!orderInputManager.isInput()) {
			//OrderInput画面閉じる
			return true;
		}
		return false;
	}
}
