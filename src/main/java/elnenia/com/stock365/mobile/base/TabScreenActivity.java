/*
 * Hosts the main screen. Five bottom image buttons switch among five fragments, which are created
 * on first use and share the R.id.content container. A switch stops and hides the current
 * fragment, then either adds the target or shows it again with fresh arguments and a reload.
 * currentTabIndex decides which fragment getCurrentFragment, back() and reRequest() act on, and it
 * is -1 until the first tab is shown. The back key is first offered to the current fragment;
 * otherwise an app-finish dialog opens. controlClick lets other code lock the tab buttons.
 */
package elnenia.com.stock365.mobile.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.ReferenceTabFragment;
import elnenia.com.stock365.mobile.chart.ChartTabFragment;
import elnenia.com.stock365.mobile.common.BaseFragment;
import elnenia.com.stock365.mobile.order.create.TradeTabFragment;
import elnenia.com.stock365.mobile.others.OthersTabFragment;
import elnenia.com.stock365.mobile.rate.RateTabFragment;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

/**
 * tab画面
 * 
 */
public class TabScreenActivity extends FragmentActivity implements View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * Each fragment is created on its first selection and then kept, hidden and shown again, for
	 * the life of the activity.
	 */
	private RateTabFragment rateTabFragment;
	private ChartTabFragment chartTabFragment;
	private TradeTabFragment tradeTabFragment;
	private ReferenceTabFragment referenceTabFragment;
	private OthersTabFragment othersTabFragment;

	private ImageView rateTab, chartTab, tradeTab, referenceTab, othersTab; // 底部切换画面按钮

	/**
	 * -1 means no tab has been shown yet, so the first setCurrentTab(0, ...) from initComponent
	 * always counts as a switch.
	 */
	private int currentTabIndex = -1; // 底部切换画面索引
	private AlertDialog appFinishDialog; // APP終了消息(确认关闭APP)

	private AlertDialog progressBarDialog;

	/**
	 * Cleared when creation is aborted, so onResume does not register an unfinished activity in
	 * GlobalInfo.
	 */
	private boolean hasEnoughMem = true;

	/**
	 * Only controlClick changes it. While it is false, taps on all five tabs are ignored.
	 */
	private boolean clickable = true; // 下部Tabボタン制御

	/**
	 * 進入到頁面方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			// If the base onCreate throws, low memory is recorded both here and in GlobalInfo, and
			// the app kills its own process.
			hasEnoughMem = false;
			GlobalInfo globalInfo = (GlobalInfo) getApplication();
			globalInfo.setHasEnoughMem(false);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		// 启动检查
		if (!BaseUtil.onCreateCheck(this, savedInstanceState)) {
			// onCreateCheck refused this instance. The layout is never set and the tab views stay
			// null.
			hasEnoughMem = false;
			return;
		}

		setContentView(R.layout.layout_tab_screen);
		initComponent();
	}

	/**
	 * 保存低内存标志
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is always stored, so every recreated instance receives a saved bundle that
		// carries it.
		outState.putBoolean("lowMemory", true);
	}

	/**
	 * 重新进入页面时
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (hasEnoughMem) {
			GlobalInfo globalInfo = (GlobalInfo) getApplication();
			globalInfo.setCurrentActivity(this);
		}
	}

	/**
	 * 将Fragment发起的请求结果转发给各Fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only calls the base class. FragmentActivity's own handling passes results on to its
		// fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 底部Tab按钮监听
	 */
	@Override
	public void onClick(View v) {
		if(!clickable) {
			return;
		}
		int id = v.getId();
		if (id == R.id.rate) {
			setCurrentTab(0, null, false);
		} else if (id == R.id.chart) {
			setCurrentTab(1, null, false);
		} else if (id == R.id.trade) {
			// Only the trade tab is opened with an argument, which marks that the order screen was
			// reached from the tab bar.
			Bundle args = new Bundle();
			args.putBoolean("is_order_from_tab", true);
			setCurrentTab(2, args, false);
		} else if (id == R.id.reference) {
			setCurrentTab(3, null, false);
		} else if (id == R.id.others) {
			setCurrentTab(4, null, false);
		}
	}

	/**
	 * 切换画面
	 * 
	 * @param tabIndex
	 *            切换目标画面索引
	 * @param args
	 *            参数
	 * @param setArgsOnly
	 *            true : 只改变参数，界面内容不变化， false: 画面切换
	 */
	public void setCurrentTab(int tabIndex, Bundle args, boolean setArgsOnly) {
		// Read before currentTabIndex changes, so it is the fragment being left.
		BaseFragment currentFragment = getCurrentFragment();

		// Selecting the visible tab does not switch. With setArgsOnly it only replaces that
		// fragment's arguments; otherwise it asks the fragment to reload with args.
		if (currentTabIndex == tabIndex) {
			if (setArgsOnly) {
				if (currentFragment != null) {
					if (currentFragment.getArguments() != null) {
						currentFragment.getArguments().clear();
					}
					if (args != null) {
						currentFragment.getArguments().putAll(args);
					}
				}
			} else {
				currentFragment.reRequest(args);
			}
			return;
		} else {
			// The target button is highlighted before any fragment transaction is built.
			displayTab(tabIndex);
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// 切换画面
		if (currentFragment != null) {
			currentFragment.stopRequest();
			ft.hide(currentFragment);
			ft.commitAllowingStateLoss();
			ft = fm.beginTransaction();
		}

		// Indexes outside 0 to 4 match no case below, so nothing is added or shown for them.
		currentTabIndex = tabIndex;
		switch (tabIndex) {
		case 0:
			// Example: going from chart to rate for the second time. chart was hidden above, the
			// kept rateTabFragment is shown, its arguments are cleared and refilled from args, and
			// reRequest(args) runs unless setArgsOnly is true.
			if (rateTabFragment == null) {
				rateTabFragment = RateTabFragment.newInstance(args);
				ft.add(R.id.content, rateTabFragment);
			} else {
				ft.show(rateTabFragment);
				if (rateTabFragment.getArguments() != null) rateTabFragment.getArguments().clear();
				if (args != null) rateTabFragment.getArguments().putAll(args);
				if (!setArgsOnly)
					rateTabFragment.reRequest(args);
			}
			break;
		case 1:
			if (chartTabFragment == null) {
				chartTabFragment = ChartTabFragment.newInstance(args);
				ft.add(R.id.content, chartTabFragment);
			} else {
				ft.show(chartTabFragment);
				if (chartTabFragment.getArguments() != null) chartTabFragment.getArguments().clear();
				if (args != null) chartTabFragment.getArguments().putAll(args);
				if (!setArgsOnly)
					chartTabFragment.reRequest(args);
			}
			break;
		case 2:
			if (tradeTabFragment == null) {
				tradeTabFragment = TradeTabFragment.newInstance(args);
				ft.add(R.id.content, tradeTabFragment);
			} else {
				ft.show(tradeTabFragment);
				if (tradeTabFragment.getArguments() != null) tradeTabFragment.getArguments().clear();
				if (args != null) tradeTabFragment.getArguments().putAll(args);
				if (!setArgsOnly)
					tradeTabFragment.reRequest(args);
			}
			break;
		case 3:
			if (referenceTabFragment == null) {
				referenceTabFragment = ReferenceTabFragment.newInstance(args);
				ft.add(R.id.content, referenceTabFragment);
			} else {
				ft.show(referenceTabFragment);
				if (referenceTabFragment.getArguments() != null) referenceTabFragment.getArguments().clear();
				if (args != null) referenceTabFragment.getArguments().putAll(args);
				if (!setArgsOnly)
					referenceTabFragment.reRequest(args);
			}
			break;
		case 4:
			if (othersTabFragment == null) {
				othersTabFragment = OthersTabFragment.newInstance(args);
				ft.add(R.id.content, othersTabFragment);
			} else {
				ft.show(othersTabFragment);
				if (othersTabFragment.getArguments() != null) othersTabFragment.getArguments().clear();
				if (args != null) othersTabFragment.getArguments().putAll(args);
				if (!setArgsOnly)
					othersTabFragment.reRequest(args);
			}
			break;
		}

		// 允许在onSaveInstanceState之后提交
		ft.commitAllowingStateLoss();
	}

	/**
	 * 重新请求业务数据
	 */
	public void reRequest() {
		// Call only after a tab has been shown: getCurrentFragment returns null while
		// currentTabIndex is -1. The reload is always passed null arguments.
		BaseFragment currentFragment = getCurrentFragment();
		currentFragment.reRequest(null);
	}

	/**
	 * 显示在下部的画面Tab
	 * 
	 * @param tabIndex
	 */
	private void displayTab(int tabIndex) {
		// Every real tab switch also locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// All five buttons are reset to their plain images first. An index from 0 to 4 then leaves
		// exactly one button highlighted; any other index leaves none.
		rateTab.setBackgroundResource(R.drawable.tab_rate);
		chartTab.setBackgroundResource(R.drawable.tab_chart);
		tradeTab.setBackgroundResource(R.drawable.tab_trade);
		referenceTab.setBackgroundResource(R.drawable.tab_reference);
		othersTab.setBackgroundResource(R.drawable.tab_others);

		switch (tabIndex) {
		case 0:
			rateTab.setBackgroundResource(R.drawable.tab_rate_hl);
			break;
		case 1:
			chartTab.setBackgroundResource(R.drawable.tab_chart_hl);
			break;
		case 2:
			tradeTab.setBackgroundResource(R.drawable.tab_trade_hl);
			break;
		case 3:
			referenceTab.setBackgroundResource(R.drawable.tab_reference_hl);
			break;
		case 4:
			othersTab.setBackgroundResource(R.drawable.tab_others_hl);
			break;
		}
	}

	/**
	 * 监听返回按钮按下时触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, and back() chooses between the fragment's own handling and
		// the exit dialog. Search is consumed and ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 监听back-key按下时触发
	 */
	private void back() {
		BaseFragment currentFragment = getCurrentFragment();
		// If the current fragment reports that it handled back, no exit dialog appears.
		if (currentFragment.back())
			return;

		// The dialog is kept so the dialog onClick can recognise it, and GlobalInfo also holds it
		// until it is answered.
		appFinishDialog = FXCommonUtil.showDialog(null, this.getString(R.string.confirm_finish_app),
				this.getString(R.string.yes), this.getString(R.string.no), this, this, this);
		GlobalInfo globalInfo = (GlobalInfo) getApplication();
		globalInfo.setNeedFinishAppDialog(appFinishDialog);
	}

	private BaseFragment getCurrentFragment() {
		return getFragment(currentTabIndex);
	}

	/**
	 * Maps 0 to 4 to the kept fragment fields. Any other index, including -1, gives null, as does
	 * a tab whose fragment has not been created yet.
	 */
	private BaseFragment getFragment(int tabIndex) {
		BaseFragment baseFragment = null;
		switch (tabIndex) {
		case 0:
			baseFragment = rateTabFragment;
			break;
		case 1:
			baseFragment = chartTabFragment;
			break;
		case 2:
			baseFragment = tradeTabFragment;
			break;
		case 3:
			baseFragment = referenceTabFragment;
			break;
		case 4:
			baseFragment = othersTabFragment;
			break;
		default:
			break;
		}
		return baseFragment;
	}

	public int getCurrentTab() {
		return currentTabIndex;
	}

	/**
	 * 点击事件开关
	 * @param enable true: 可以点击； false： 不可以点击；
	 */
	public void controlClick(boolean enable) {
		// Locks only the five tab buttons. The fragments and the back key are not affected.
		clickable = enable;
	}

	/**
	 * 初始化画面要素
	 */
	private void initComponent() {
		GlobalInfo globalInfo = (GlobalInfo) getApplication();
		// This activity is registered in GlobalInfo before the first tab is built.
		globalInfo.setTabScreenActivity(this);

		rateTab = (ImageView) findViewById(R.id.rate);
		rateTab.setOnClickListener(this);

		chartTab = (ImageView) findViewById(R.id.chart);
		chartTab.setOnClickListener(this);

		tradeTab = (ImageView) findViewById(R.id.trade);
		tradeTab.setOnClickListener(this);

		referenceTab = (ImageView) findViewById(R.id.reference);
		referenceTab.setOnClickListener(this);

		othersTab = (ImageView) findViewById(R.id.others);
		othersTab.setOnClickListener(this);

		// 默认画面
		setCurrentTab(0, null, false);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only answers from the exit dialog are acted on. The GlobalInfo reference is cleared for
		// either answer, and BUTTON_NEGATIVE ends the app through BaseUtil.finishApp.
		if (dialog == appFinishDialog) {
			final GlobalInfo globalInfo = (GlobalInfo) getApplication();
			globalInfo.setNeedFinishAppDialog(null);
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				BaseUtil.finishApp(TabScreenActivity.this);
			}
		}
	}

	/**
	 * 交易Tab画面
	 */
	public TradeTabFragment getTradeTabFragment() {
		// Null until the trade tab has been opened once.
		return tradeTabFragment;
	}

	/**
	 * 數據載入中progress彈出框
	 */
	public AlertDialog getProgressBarDialog() {
		// This class never creates or shows this dialog. It only stores it for
		// setProgressBarDialog and returns it here.
		return progressBarDialog;
	}

	public void setProgressBarDialog(AlertDialog progressBarDialog) {
		this.progressBarDialog = progressBarDialog;
	}

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // 消费轨迹球事件，不做处理
        return true;
    }

}
