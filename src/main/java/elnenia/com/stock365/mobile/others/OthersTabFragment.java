/*
 * Builds the menu list of the others tab and opens a screen or a web page for each tapped row.
 * initComponent adds thirteen items in a fixed order. Each builder records the row index it takes
 * from the shared counter pos, and onItemClick matches the tapped position against those stored
 * indices. Web rows go through showUrl, which asks for confirmation first, and screen rows go
 * through a private startActivity overload that sets CLEAR_TOP. Logout is handed to
 * BaseUtil.logoutFromMenu.
 */
package elnenia.com.stock365.mobile.others;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.BaseUtil;
import elnenia.com.stock365.mobile.base.FxApplicationInfo;
import elnenia.com.stock365.mobile.common.BaseFragment;
import elnenia.com.stock365.mobile.others.changePassword.ChangePasswordActivity;
import elnenia.com.stock365.mobile.others.news.NewsActivity;
import elnenia.com.stock365.mobile.others.notice.NotificationActivity;
import elnenia.com.stock365.mobile.others.setting.SettingActivity;
import elnenia.com.stock365.mobile.others.syukin.SyukinActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

/**
 * Main画面－その他画面
 */
public class OthersTabFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private Activity activity;
	private Resources res;
	/**
	 * Next free row index; reset to 0 at the start of initComponent and increased by one in each
	 * builder.
	 */
	private int pos = 0;
	/**
	 * Row indices are assigned by the order of the list.add calls in initComponent, not by the
	 * order of these fields.
	 */
	private int newsPos;
	private int blogPos;
	private int dividendCalendarPos;
	private int calendarPos;
	private int nyukinPos;
	private int syukinPos;
	private int alartPos;
	private int settingPos;
	private int passChangePos;
	private int helpPos;
	private int warningPos;
	private int homePagePos;
	private int logoutPos;

	/**
	 * コンストラクタ(Null後で、OnCreateViewを実行する)
	 */
	public OthersTabFragment() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param bundle
	 * @return
	 */
	public static OthersTabFragment newInstance(Bundle bundle) {
		OthersTabFragment fragment = new OthersTabFragment();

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
		View view = inflater.inflate(R.layout.layout_others, container, false);
		initComponent(view);
		return view;
	}

	/**
	 * 画面コンポーネント宣言
	 * @param view
	 */
	private void initComponent(View view) {
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		List<ItemBeanOther> list = new ArrayList<ItemBeanOther>();
		// アダプタ インスタンス化
		listView.setAdapter(
				new OtherAdapter(activity.getApplicationContext(), list));

		// res must be set before the builders run, because each builder reads its title from it.
		res = getResources();

		// Resetting here means a rebuilt view numbers its rows from 0 again.
		pos = 0;
		// The resulting indices are news 0, blog 1, dividend calendar 2, calendar 3, alart 4,
		// setting 5, nyukin 6, syukin 7, help 8, warning 9, home page 10, password change 11,
		// logout 12; moving a line here moves the row and its click target together.
		list.add(getNews());
		list.add(getBlogUrl());
		list.add(getDividendCalendar());
		list.add(getCalendar());
		list.add(getAlart());
		list.add(getSetting());
		list.add(getNyukin());
		list.add(getSyukin());
		list.add(getHelp());
		list.add(getWarning());
		list.add(getHomePage());
		list.add(getPassChange());
		list.add(getLogout());
	}

	/**
	 * リスト:ニュース
	 * @return
	 */
	private ItemBeanOther getNews() {
		ItemBeanOther item = new ItemBeanOther();
		// The icon is loaded through activity, so onAttach must have run before the view is
		// created.
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_news));
		item.setMenuTitle(res.getString(R.string.news));
		// Post-increment stores the current value and then advances it, so the first builder
		// called gets 0.
		newsPos = pos++;
		return item;
	}

	/**
	 * リスト:配当カレンダー
	 * @return
	 */
	private ItemBeanOther getDividendCalendar() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_dividend_calendar));
		item.setMenuTitle(res.getString(R.string.dividend_calendar));
		dividendCalendarPos = pos++;
		return item;
	}

	/**
	 * リスト:経済指標カレンダー
	 * @return
	 */
	private ItemBeanOther getCalendar() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_calendar));
		item.setMenuTitle(res.getString(R.string.economic_indicators_calendar));
		calendarPos = pos++;
		return item;
	}

	/**
	 * リスト:通知
	 * @return
	 */
	private ItemBeanOther getAlart() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_alart));
		item.setMenuTitle(res.getString(R.string.notification));
		alartPos = pos++;
		return item;
	}

	/**
	 * リスト:設定
	 * @return
	 */
	private ItemBeanOther getSetting() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_setup));
		item.setMenuTitle(res.getString(R.string.setting));
		settingPos = pos++;
		return item;
	}

	/**
	 * リスト:パスワード変更
	 * @return
	 */
	private ItemBeanOther getPassChange() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_pw_setting));
		item.setMenuTitle(res.getString(R.string.pass_change));
		passChangePos = pos++;
		return item;
	}


	/**
	 * リスト:入金
	 * @return
	 */
	private ItemBeanOther getNyukin() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_deposit));
		item.setMenuTitle(res.getString(R.string.nyukin));
		nyukinPos = pos++;
		return item;
	}

	/**
	 * リスト:出金
	 * @return
	 */
	private ItemBeanOther getSyukin() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_withdrawal));
		item.setMenuTitle(res.getString(R.string.syukin));
		syukinPos = pos++;
		return item;
	}

	/**
	 * リスト:ヘルプ
	 * @return
	 */
	private ItemBeanOther getHelp() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_help));
		item.setMenuTitle(res.getString(R.string.manual));
		helpPos = pos++;
		return item;
	}

	/**
	 * リスト:FX情報
	 * @return
	 */
	private ItemBeanOther getBlogUrl() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_blog));
		item.setMenuTitle(res.getString(R.string.fx_info));
		blogPos = pos++;
		return item;
	}

	/**
	 * リスト:ホームページ
	 * @return
	 */
	private ItemBeanOther getHomePage() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_homepage));
		item.setMenuTitle(res.getString(R.string.homepage));
		homePagePos = pos++;
		return item;
	}

	/**
	 * リスト：ご意見、ご要望
	 * @return
	 */
	private ItemBeanOther getWarning() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_goyiken));
		item.setMenuTitle(res.getString(R.string.comment));
		warningPos = pos++;
		return item;
	}

	/**
	 * リスト:ログアウト
	 * @return
	 */
	private ItemBeanOther getLogout() {
		ItemBeanOther item = new ItemBeanOther();
		item.setMenuImage(ContextCompat.getDrawable(activity, R.drawable.icon_logout));
		item.setMenuTitle(res.getString(R.string.logout));
		logoutPos = pos++;
		return item;
	}

	/**
	 * クリック処理
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each stored index is unique because pos only grows, so at most one branch
					// matches a tap.
					if (position == newsPos) {
					// ニュース
					startActivity(NewsActivity.class);
				} else if (position == blogPos) {
					showUrl(FxApplicationInfo.getInstance().getBlogUrl());
				} else if (position == dividendCalendarPos) {
					showUrl(FxApplicationInfo.getInstance().getDividendCalendarUrl());
				} else if (position == calendarPos) {
					//最重要指標カレンダー
					showUrl(FxApplicationInfo.getInstance().getCalendarUrl());
				} else if (position == alartPos) {
					//通知
					startActivity(NotificationActivity.class);
				} else if (position == settingPos) {
					// 設定
					startActivity(SettingActivity.class);
				} else if (position == passChangePos) {
					// パスワード変更
					startActivity(ChangePasswordActivity.class);
				} else if (position == nyukinPos) {
					// 入金
					String strUrl = FxApplicationInfo.getInstance().getWithdrawalUrl();
					// The deposit row reuses the URL from getWithdrawalUrl, does nothing when it
					// is empty, and otherwise adds a fixed query string and route before opening
					// it.
					if (StringUtil.isEmptyIgnoreNull(strUrl)) {
						return;
					}
					showUrl(strUrl + "?hidePayment=true&hideClose=true&type=CFD#/deposits-withdrawals/payment");
				} else if (position == syukinPos) {
					// 出金
					startActivity(SyukinActivity.class);
				} else if (position == helpPos) {
					// ヘルプ
					showUrl(FxApplicationInfo.getInstance().getManualUrl());
				} else if (position == warningPos) {
					// ご意見、ご要望
					startActivity(CommentDemandActivity.class);
				} else if (position == homePagePos) {
					// ホームページを見る
					showUrl(FxApplicationInfo.getInstance().getHomePageUrl());
				} else if (position == logoutPos) {
					//ログアウト
					BaseUtil.logoutFromMenu(activity);
				}
	}

	/**
	 * Url Show
	 * @param strUrl
	 */
	private void showUrl(final String strUrl) {
		// A null or empty URL returns without showing the dialog, as happens when a URL getter has
		// no value.
		if (StringUtil.isEmptyIgnoreNull(strUrl)) {
			return;
		}
		FXCommonUtil.showDialog(null,"Webサイトを開きますか?", null, "Cancel", getActivity(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The URL opens only from the dialog's confirm listener, which captures
						// the final strUrl.
						FXCommonUtil.moveToWeb(getActivity(), strUrl);
					}} , null);
	}

	/**
	 * 画面遷移
	 * @param layoutClass
	 */
	private void startActivity(Class<?> layoutClass){
		// CLEAR_TOP means an instance of the target already in the task is brought forward and the
		// activities above it are closed.
		Intent intent = new Intent(getActivity(), layoutClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Row taps arrive through onItemClick, so this listener has nothing to handle.
	 */
	@Override
	public void onClick(View v) {
	}
}
