package elnenia.com.stock365.mobile.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Symbol spinner adapter. Both the closed view and the drop-down rows are TextView roots: the
 * closed view shows the name, a drop-down row shows the image, the name and the check mark.
 */
public class SymbolSpinnerAdapter extends ArrayAdapter<SymbolSpinnerEntity> {

    private final List<SymbolSpinnerEntity> items;

    public SymbolSpinnerAdapter(Activity activity, int layoutRes, List<SymbolSpinnerEntity> items) {
        super(activity, layoutRes, items);
        this.items = items;
    }

    public List<SymbolSpinnerEntity> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getStrSymbol());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        SymbolSpinnerEntity entity = getItem(position);
        view.setText(entity.getStrSymbol());
        view.setCompoundDrawablesWithIntrinsicBounds(entity.getImageSymbol(), null, entity.getImageCheck(), null);
        return view;
    }
}
