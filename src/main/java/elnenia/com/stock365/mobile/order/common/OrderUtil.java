/*
 * Converts order expiry categories between ChumonYukoKigenKbnEnum codes and positions 0 to 3 of an
 * expiry spinner. It also opens date and time pickers seeded from text defaults.
 * getYukokigenSelectedIndex and getYukoKigen share one order: TODAY 0, WEEKEND 1, NO_LIMIT 2,
 * SPECIFY_TIME 3. The spinner's entries must follow that order. The pickers parse the year/MM/dd
 * and HH:mm text that OnOrderDateSetListener and OnOrderTimeSetListener write. Both dialogs get
 * their buttons restyled by FXCommonUtil once shown.
 */
package elnenia.com.stock365.mobile.order.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.Spinner;

import java.util.Calendar;

import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

public class OrderUtil
{
    /**
     * The private constructor leaves only the static helpers usable.
     */
    private OrderUtil()
    {
        super();
    }

    /**
     * 注文有効期限区分をスピナーのインデックスに変換
     * 
     * @param yukoKigenKbn
     *            注文有効期限区分
     * @return 0：本日中 1：サイクル指定 2：無期限 3：期日指定
     */
    public static int getYukokigenSelectedIndex(String yukoKigenKbn)
    {
        // Any code not matched below, including the TODAY code, stays at index 0; for example, the
        // NO_LIMIT code yields 2.
        int index = 0;

        if (yukoKigenKbn == null)
        {
            return 0;
        }

        if (StringUtil.equals(yukoKigenKbn,
            ChumonYukoKigenKbnEnum.WEEKEND.getCode()))
        {
            index = 1;
        }
        else if (StringUtil.equals(yukoKigenKbn,
            ChumonYukoKigenKbnEnum.NO_LIMIT.getCode()))
        {
            index = 2;
        }
        else if (StringUtil.equals(yukoKigenKbn,
            ChumonYukoKigenKbnEnum.SPECIFY_TIME.getCode()))
        {
            index = 3;
        }

        return index;
    }

    /**
     * 注文有効期限を取得<br>
     * 選択されたインデックスによって、注文の有効期限を判断
     * 
     * @param activity
     *            画面
     * @param orderInfoYukoKigen
     *            注文有効期限スピナー
     * @return 注文有効期限区分
     */
    public static ChumonYukoKigenKbnEnum getYukoKigen(Activity activity,
        Spinner orderInfoYukoKigen)
    {
        // 現在選択されている位置
        int selected = orderInfoYukoKigen.getSelectedItemPosition();

        // A position outside 0 to 3, such as -1 when nothing is selected, leaves this null, so
        // callers must handle a null result.
        ChumonYukoKigenKbnEnum yukoKigenEnum = null;

        // 本日中
        if (selected == 0)
        {
            yukoKigenEnum = ChumonYukoKigenKbnEnum.TODAY;
        }
        // サイクル指定
        else if (selected == 1)
        {
            yukoKigenEnum = ChumonYukoKigenKbnEnum.WEEKEND;
        }
        // 無期限
        else if (selected == 2)
        {
            yukoKigenEnum = ChumonYukoKigenKbnEnum.NO_LIMIT;
        }
        // 期日指定
        else if (selected == 3)
        {
            yukoKigenEnum = ChumonYukoKigenKbnEnum.SPECIFY_TIME;
        }

        return yukoKigenEnum;
    }

    /**
     * DatePickerを表示
     * 
     * @param activity
     *            Activity
     * @param onDateSetListener
     *            OnDateSetListener
     * @param defaultDate
     *            初期表示日付
     */
    public static void showDatePickerDialog(Activity activity,
        DatePickerDialog.OnDateSetListener onDateSetListener, String defaultDate)
    {
        // デフォルト値を設定
        int year;
        int month;
        int day;
        // With a null or empty default the picker starts on the current date. Calendar.MONTH is
        // zero-based, as DatePickerDialog expects.
        if (StringUtil.isEmptyIgnoreNull(defaultDate))
        {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        else
        {
            // The default is taken by fixed offsets, so it must be a four-digit year, separator,
            // two-digit month, separator, then the day. Any other shape throws a parsing or index
            // exception.
            year = Integer.parseInt(defaultDate.substring(0, 4));
            // The month is shifted back to zero-based, so "03" becomes 2.
            month = Integer.parseInt(defaultDate.substring(5, 7)) - 1;
            day = Integer.parseInt(defaultDate.substring(8));
        }

        // DatePickerDialogを作成（テーマ指定なし）
        DatePickerDialog datePickerDialog = new DatePickerDialog(
            activity, onDateSetListener,
            year, month, day);
        // Picker text is enlarged to 30 dip before showing.
        FXCommonUtil.setDatePickerDialogTextSize(datePickerDialog,
            TypedValue.COMPLEX_UNIT_DIP,
            30.0F);

        // Button restyling waits for the show callback because the dialog's buttons are set up as
        // it is shown.
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                if (dialogInterface != null)
                {
                    // The cast holds because DatePickerDialog and TimePickerDialog are AlertDialog
                    // subclasses.
                    FXCommonUtil.setCustomDialogButton((AlertDialog)dialogInterface);
                }
            }
        });

        // ダイアログ表示
        datePickerDialog.show();
    }

    /**
     * TimePickerを表示
     * 
     * @param activity
     *            Activity
     * @param onOrderTimeSetListener
     *            OnTimeSetListener
     * @param defaultTime
     *            初期表示時刻
     */
    public static void showTimePickerDialog(Activity activity,
        TimePickerDialog.OnTimeSetListener onOrderTimeSetListener, String defaultTime)
    {
        // デフォルト値を設定
        int hour;
        int minute;
        // With no default the picker starts at the current hour and minute. The dialog opens in
        // 24-hour mode to match HH:mm text.
        if (StringUtil.isEmptyIgnoreNull(defaultTime))
        {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        else
        {
            // The first two characters are the hour and everything after the separator is the
            // minute, so "09:05" gives hour 9 and minute 5. A shorter or non-numeric string
            // throws.
            hour = Integer.parseInt(defaultTime.substring(0, 2));
            minute = Integer.parseInt(defaultTime.substring(3));
        }

        // TimePickerを作成
        TimePickerDialog timePickerDialog = new TimePickerDialog(
            activity, onOrderTimeSetListener,
            hour, minute, true);

        // This restyles the buttons in the same way as for the date dialog.
        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                if (dialogInterface != null)
                {
                    FXCommonUtil.setCustomDialogButton((AlertDialog)dialogInterface);
                }
            }
        });

        // ダイアログ表示
        timePickerDialog.show();
    }
}
