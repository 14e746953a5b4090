/*
 * Writes the time picked in a TimePickerDialog into the Button given at construction, as
 * zero-padded HH:mm. For example, hourOfDay 9 and minute 5 become "09:05".
 * OrderUtil.showTimePickerDialog reads back two hour digits, a separator and the minutes, so this
 * text can seed the next dialog.
 */
package elnenia.com.stock365.mobile.order.common;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import sinfo.common.util.StringUtil;

public class OnOrderTimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    /** Button */
    private final Button button;

    /**
     * コンストラクタ
     * 
     * @param button
     *            Button
     */
    public OnOrderTimeSetListener(Button button)
    {
        this.button = button;
    }

    /**
     * @see TimePickerDialog.OnTimeSetListener#onTimeSet(TimePicker, int, int)
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        // 時刻を設定
        String time = StringUtil.leftPadString(String.valueOf(hourOfDay), '0',
            2)
            + ":"
            + StringUtil.leftPadString(String.valueOf(minute), '0', 2);
        // The picked value is kept only as this button's text.
        button.setText(time);
    }
}
