/*
 * Shows a modal screen whose text view holds a tappable mail link built from an HTML anchor. The
 * close button carries the R.string.other label, and any click on it finishes the activity.
 * reRequest has nothing to reload.
 */
package elnenia.com.stock365.mobile.others;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;

public class CommentDemandActivity extends ModalBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment);
		Button close = (Button)findViewById(R.id.btn_back);
		// 閉じる
		close.setText(getString(R.string.other));
		close.setOnClickListener(this);

		TextView textView = (TextView)findViewById(R.id.send_mail_txt);
		String appLabel = "Androidアプリ";
		// The subject text is built around appLabel. Legacy HTML parsing plus
		// LinkMovementMethod make the anchor tappable.
		String linkMailUrl = "<a href=\"mailto:feedback@mail.example?subject=" + "ご意見・ご要望（" + appLabel + "）" + "\">" + "ご意見・ご要望はこちら" + "</a>";
		// Without the movement method set below, the anchor would show as a link but taps would
		// not open it.
		CharSequence charSequence = HtmlCompat.fromHtml(linkMailUrl, HtmlCompat.FROM_HTML_MODE_LEGACY);
		textView.setText(charSequence);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		System.out.println();
	}

	/**
	 * ボタンクリック イベントリスナー処理
	 */
	@Override
	public void onClick(View view) {
		// Only the close button has this listener, so any click here ends the screen.
		finish();
	}

	@Override
	public void reRequest() {
	}
}
