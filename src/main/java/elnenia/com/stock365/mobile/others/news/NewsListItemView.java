/*
 * A list row showing one news item's date and headline. The constructor inflates layout_news_list
 * into the FrameLayout itself and keeps its two text views, so a recycled row only needs setData
 * to show a new item.
 */
package elnenia.com.stock365.mobile.others.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;

/**
 * GI24ニュース ListItem
 */
public class NewsListItemView extends FrameLayout {

	// 日付TextView
	private final TextView date;
	// 見出しTextView
	private final TextView headline;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            Context
	 */
	public NewsListItemView(final Context context) {
		super(context);
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		final View layout = layoutInflater.inflate(R.layout.layout_news_list, this);
		date = (TextView) layout.findViewById(R.id.news_date);
		headline = (TextView) layout.findViewById(R.id.news_headline);
	}

	/**
	 * コンテントへのデータ設定
	 *
	 * @param gi24News
	 *            GI24ニュースBean
	 */
	public void setData(final ItemBeanNews gi24News) {
		// A null item leaves the previous texts, which on a recycled row belong to another item.
		if (gi24News != null) {
			date.setText(gi24News.getDate());
			headline.setText(gi24News.getHeadLine());
		}
	}
}
