/*
 * Draws each ImportantDocData as a list row with its reading start date, apply date and category
 * name, plus a confirm button. When a document can be read, a click forwards the row's button and
 * document id to the hosting ImportantDocConfirmActivity's doConfirm; otherwise the button is
 * disabled. Rows alternate background by position.
 */
package elnenia.com.stock365.mobile.base.docConfirm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;

public class ImportantDocAdapter extends ArrayAdapter<ImportantDocData> {

	private final LayoutInflater inflater;
	private final int layoutId;
	/**
	 * Set only when the adapter is built with an ImportantDocConfirmActivity as its context; the
	 * click listener calls into it.
	 */
	private ImportantDocConfirmActivity activity;

	public ImportantDocAdapter(Context context, int resLayoutId, List<ImportantDocData> list) {
		super(context, resLayoutId, list);
		layoutId = resLayoutId;
		inflater = LayoutInflater.from(context);
		if (context instanceof ImportantDocConfirmActivity) {
			activity = (ImportantDocConfirmActivity) context;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImportantDocData data = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			Button newBtn = (Button) convertView.findViewById(R.id.btn_confirm);
			newBtn.setTag(newBtn.getText());
		}

		if (data != null) {
			((TextView) convertView.findViewById(R.id.read_start_day)).setText(data.getReadingStartDate());
			((TextView) convertView.findViewById(R.id.apply_day)).setText(data.getApplyDate());
			((TextView) convertView.findViewById(R.id.important_doc)).setText(data.getAgreementCategoryName());
			Button btnConfirm = (Button) convertView.findViewById(R.id.btn_confirm);
			btnConfirm.setText((CharSequence) btnConfirm.getTag());
			// The listener is set or cleared on every bind because a recycled view still carries
			// the previous row's listener.
			if (data.isCanStartRead()) {
				btnConfirm.setEnabled(true);
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.doConfirm(btnConfirm, data.getAgreementDocId());
					}
				});
			} else {
				btnConfirm.setEnabled(false);
				btnConfirm.setOnClickListener(null);
			}
			// 偶数or奇数行で色を変える。
			if (position % 2 == 0) {
				// 偶数行の背景色
				convertView.setBackgroundResource(R.drawable.list_even_background_color);
			} else {
				// 奇数行の背景色
				convertView.setBackgroundResource(R.drawable.list_odd_background_color);
			}
		}
		return convertView;
	}
}
