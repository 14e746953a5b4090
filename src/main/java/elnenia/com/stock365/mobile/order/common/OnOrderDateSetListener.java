/*
 * Writes the date picked in a DatePickerDialog into the Button given at construction, in
 * year/MM/dd form. The month is shifted by one because the picker's months are zero-based. For
 * example, monthOfYear 2 and dayOfMonth 5 become "/03/05". OrderUtil.showDatePickerDialog parses
 * this same form, so the button's text can seed the next dialog.
 */
package elnenia.com.stock365.mobile.order.common;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import sinfo.common.util.StringUtil;

public class OnOrderDateSetListener implements DatePickerDialog.OnDateSetListener
{

    /** Button */
    private final Button button;

    /**
     * コンストラクタ
     * 
     * @param button
     *            Button
     */
    public OnOrderDateSetListener(Button button)
    {
        this.button = button;
    }

    /**
     * @see DatePickerDialog.OnDateSetListener#onDateSet(DatePicker, int, int,
     *      int)
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // 日付を設定
        String date = year + "/"
            + StringUtil.leftPadString(String.valueOf(monthOfYear + 1), '0', 2)
            + "/" + StringUtil.leftPadString(String.valueOf(dayOfMonth), '0', 2);
        // The button text is the only place the choice is stored.
        button.setText(date);
    }

}
