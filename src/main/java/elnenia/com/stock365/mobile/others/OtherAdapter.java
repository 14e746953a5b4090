/*
 * Turns a list of ItemBeanOther into rows of layout_other_list, writing each item's title and icon
 * into the row's text and image views. Recycled row views are reused, and a new row is inflated
 * only when none is supplied.
 */
package elnenia.com.stock365.mobile.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;

/**
 * その他リスト用アダプタクラス
 *
 */
public class OtherAdapter extends ArrayAdapter<ItemBeanOther> {

    private final LayoutInflater mInflater;

    public OtherAdapter(Context pContext, List<ItemBeanOther> list) {
        // Resource id 0 is passed because getView inflates rows itself and never uses
        // ArrayAdapter's default row creation.
        super(pContext, 0, list);
        mInflater = (LayoutInflater)pContext. getSystemService (
                Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        View listView = convertView;
        if (null == listView) {
            // The parent gives the row its layout params, while false leaves attaching to the
            // ListView.
            listView = mInflater.inflate(R.layout.layout_other_list, parent, false);
            view = listView;
        } else {
            view = listView;
        }

        ItemBeanOther item = getItem(position);
        // A null item leaves a recycled row showing its previous contents.
        if (item != null) {
            TextView textName = (TextView)view.findViewById(R.id.other_title);
            ImageView imgView = (ImageView)view.findViewById(R.id.other_img);

            // アイテム名を一覧に設定
            textName.setText(item.getMenuTitle());

            // アイテムのアイコンを一覧に設定
            imgView.setBackground(item.getMenuImage());
        }
        return view;
    }
}
