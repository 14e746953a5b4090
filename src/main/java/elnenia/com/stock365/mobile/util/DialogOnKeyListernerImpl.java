/*
 * Consumes the search, back, D-pad center and four D-pad direction keys while a dialog is shown,
 * so they neither close nor move through it. Every other key goes on to the dialog's default
 * handling.
 */
package elnenia.com.stock365.mobile.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * ダイアログでのキー操作対応
 */
public class DialogOnKeyListernerImpl implements DialogInterface.OnKeyListener {
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		// 検索キー、戻るキー、決定キー、上下左右キーの場合、イベントを消費する
		if (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode ||
			KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_DPAD_DOWN == keyCode ||
			KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode || 
			KeyEvent.KEYCODE_DPAD_UP == keyCode) {
			
			return true;
		}
		
		return false;
	}
}
