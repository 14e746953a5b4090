/*
 * Shows one news article whose date, headline and body arrive as intent extras, under the
 * NewsConstants keys that NewsActivity fills from the detail reply. The texts are bound once in
 * onCreate. Nothing is fetched here, so reRequest is left empty, and the back button just finishes
 * the activity to return to the list.
 */
package elnenia.com.stock365.mobile.others.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;

/**
 * テロップニュース詳細表示画面
 *
 */
public class NewsReadActivity extends ModalBaseActivity implements View.OnClickListener {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_read);

		final Intent intent = getIntent();

		//アクティビティ上のでデータとバインド
		final TextView date = (TextView) findViewById(R.id.news_syosai_date);
		final TextView headline = (TextView) findViewById(R.id.news_syosai_headline);
		final TextView comment = (TextView) findViewById(R.id.news_syosai_comment);
		// A missing extra yields null, which shows as empty text.
		date.setText(intent.getStringExtra(NewsConstants.NEWS_ELEMENT_DATE));
		headline.setText(intent.getStringExtra(NewsConstants.NEWS_ATTRIBUTE_HEADLINE));
		comment.setText(intent.getStringExtra(NewsConstants.NEWS_ELEMENT_COMMENT));

		//戻るボタン
		final Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setText(getString(R.string.news));
		backButton.setOnClickListener(this);
	}

	@Override
	public void reRequest() {
		//詳細画面での再通信は無し
	}

	@Override
	public void onClick(final View view) {
		//戻るボタン選択時はアクティビティを終了する
		switch (view.getId()) {
        //戻るボタン
        case R.id.btn_back:
            // Returns to NewsActivity, whose onResume restarts the timer and re-enables its back
            // button.
            finish();
            break;
        }
	}
}
