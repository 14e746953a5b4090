/*
 * Feeds the execution list by binding each YakujoInfo to a YakujoListItemView, reusing a recycled
 * row view when one is passed in.
 */
package elnenia.com.stock365.mobile.accountInfo.executionList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 約定一覧のアダプタ
 */
public class YakujoListAdapter extends ArrayAdapter<YakujoInfo> {

    /**
     * コンストラクタ.
     * 
     * @param context
     *            画面のコンテキスト
     * @param entries
     *            約定一覧のデータ
     */
    public YakujoListAdapter(Context context, List<YakujoInfo> entries) {
        // Resource id 0 is passed because getView always builds its own row view and never uses
        // ArrayAdapter's default inflation.
        super(context, 0, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view came from this adapter. Only a null convertView
        // causes a new row to be created.
        YakujoListItemView itemView = (YakujoListItemView) convertView;
        if (itemView == null) {
            itemView = new YakujoListItemView(getContext());
        }
        itemView.setData(getItem(position), position);
        return itemView;
    }
}
