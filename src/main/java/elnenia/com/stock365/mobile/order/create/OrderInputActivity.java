/*
 * Hosts the order input screen as a modal activity and forwards lifecycle events to an
 * OrderInputManager created with isTabScreen false. The manager exists only when onCreate found
 * enough memory, so most calls into it are guarded by hasEnoughMem.
 */
package elnenia.com.stock365.mobile.order.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;

/**
 * <h3>注文入力画面を制御する。</h3>
 */
public class OrderInputActivity extends ModalBaseActivity {
	/** 注文入力画面の管理 */
	private OrderInputManager orderInputManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// メモリが足りる場合のみ画面を構築する
		if (hasEnoughMem) {
			setContentView(R.layout.layout_order_main);

			orderInputManager = new OrderInputManager(this, getWindow()
					.getDecorView(), false);

			// インテントのデータで初期化する
			orderInputManager.init(getIntent().getExtras());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resuming goes through reRequest, which resumes the manager with null.
		reRequest();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (hasEnoughMem) {
			orderInputManager.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (hasEnoughMem) {
			// リクエストをキャンセルする
			orderInputManager.cancelRequest();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		orderInputManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void reRequest() {
		if (hasEnoughMem) {
			orderInputManager.resume(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed, even when onBackProcess decides not to leave.
			onBackProcess();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Android端末のBackキー押下時の処理
	 */
	private void onBackProcess() {
		// 注文中でなく入力画面の場合のみ戻る
		if (!hasEnoughMem || !orderInputManager.isOrdering() && orderInputManager.isInput()) {
			// && binds tighter than ||, so this leaves when memory was short (no manager), or when
			// no order is in progress and the input screen is showing.
			super.back();
		}
	}
}
