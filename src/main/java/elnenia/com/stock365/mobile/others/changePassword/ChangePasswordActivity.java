/*
 * Shows a two-item menu that opens either the login-password screen or the trade-password screen.
 * Each item's list position is recorded in a field as the item is built, and onItemClick compares
 * the tapped position with those fields.
 */
package elnenia.com.stock365.mobile.others.changePassword;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.BaseUtil;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.others.ItemBeanOther;
import elnenia.com.stock365.mobile.others.OtherAdapter;
import elnenia.com.stock365.mobile.util.GlobalInfo;

public class ChangePasswordActivity extends ModalBaseActivity implements
													AdapterView.OnItemClickListener,
													View.OnClickListener {
	/** 戻るボタン */
	private Button backButton;
	/** リソース */
	private Resources res;
	/** ログインパスワード変更位置 */
	private int loginPassChangePos;
	/** 取引パスワード変更位置 */
	private int tradePassChangePos;
	/** 次に追加するメニュー項目の位置 */
	private int pos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate so the low-memory flag can still be set if base creation
		// throws.
		GlobalInfo global = ((GlobalInfo) getApplication());
		try {
			// If base creation fails, the activity finishes and the process is killed; the return
			// stops any further setup.
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			global.setHasEnoughMem(false);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		// When BaseUtil.onCreateCheck returns false, the layout is not set and the menu is not
		// built.
		if (!BaseUtil.onCreateCheck(ChangePasswordActivity.this, savedInstanceState)) {
			return;
		}

		setContentView(R.layout.layout_change_password);
		initComponent();
	}

	private void initComponent() {
		// 戻るボタン
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		// The list uses the platform id android.R.id.list, so the layout must declare a ListView
		// with that id.
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		List<ItemBeanOther> list = new ArrayList<ItemBeanOther>();
		// The adapter receives the list before the items are added.
		listView.setAdapter(new OtherAdapter(this.getApplicationContext(), list));

		// リソース取得
		res = this.getResources();

		// The counter is reset so that the first item added gets position 0.
		pos = 0;
		// ログインパスワード変更
		list.add(getLoginPassChange());
		// 取引パスワード変更
		list.add(getTradePassChange());
	}

	/**
	 * ログインパスワード変更
	 * @return メニュー項目
	 */
	private ItemBeanOther getLoginPassChange() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuTitle(res.getString(R.string.login_pass_change));
		// Each item records the counter value and then increments it; in the order used here,
		// login is at 0 and trade is at 1, so changing the add order keeps the click mapping
		// correct.
		loginPassChangePos = pos;
		pos++;
		return item;
	}

	/**
	 * 取引パスワード変更
	 * @return メニュー項目
	 */
	private ItemBeanOther getTradePassChange() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuTitle(res.getString(R.string.trade_pass_change));
		tradePassChangePos = pos;
		pos++;
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position that matches neither recorded index does nothing.
		if (position == loginPassChangePos) {
			startActivity(ChangeLoginPasswordActivity.class);
		} else if (position == tradePassChangePos) {
			startActivity(ChangeTradePasswordActivity.class);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	private void startActivity(Class<?> activity) {
		Intent intent = new Intent(ChangePasswordActivity.this, activity);
		// CLEAR_TOP means that if the target screen is already in the task, the activities above
		// it are closed rather than a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 再リクエスト処理（本画面では何もしない）
	 */
	@Override
	public void reRequest() {
		// nop
	}
}
