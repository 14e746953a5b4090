/*
 * The ListActivity version of the modal base, with the same bookkeeping in GlobalInfo. Creation
 * stops early when super.onCreate throws (which kills the process), when the global low-memory
 * flag is already set, or when BaseUtil.onCreateCheck fails. Only screens that pass all three
 * checks are added to the modal list. After that, onResume marks the screen current, finish passes
 * current to the previous modal or to the tab screen, and onDestroy removes the entry. All of
 * these steps are skipped when hasEnoughMem is false.
 */
package elnenia.com.stock365.mobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import elnenia.com.stock365.mobile.base.BaseUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

/**
 * モーダル画面の基底クラス。
 */
public abstract class ModalBaseListActivity extends ListActivity {
    /**
     * Dialogs set by subclasses; onDestroy dismisses whichever one is still showing.
     */
    private AlertDialog dialog;
    private AlertDialog progressBarDialog;


    /**
     * False whenever creation was cut short. Lifecycle methods then leave the GlobalInfo list and
     * current screen alone.
     */
    public boolean hasEnoughMem = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application must be a GlobalInfo, or this cast throws.
        GlobalInfo globalInfo = (GlobalInfo) this.getApplication();
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception error) {
            // Records low memory globally, so screens created later in the same application object
            // also abort.
            hasEnoughMem = false;
            globalInfo.setHasEnoughMem(false);
            finish();
            Process.killProcess(Process.myPid());
            return;
        }

        if (!globalInfo.isHasEnoughMem()) {
            hasEnoughMem = false;
            finish();
            return;
        }

        // On failure the screen is neither registered nor finished here.
        if (!BaseUtil.onCreateCheck(this, savedInstanceState)) {
            hasEnoughMem = false;
            return;
        }

        globalInfo.getModalActivityList().add(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 再生成時の判定用フラグを保存する。
        super.onSaveInstanceState(outState);
        // Always written, so any recreation passes this flag in its savedInstanceState to
        // BaseUtil.onCreateCheck.
        outState.putBoolean("lowMemory", true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hasEnoughMem) {
            ((GlobalInfo) this.getApplication()).setCurrentActivity(this);
        }
    }

    public abstract void reRequest();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through back(), which subclasses may override.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes with RESULT_CANCELED, so the caller's onActivityResult sees a cancel.
     */
    protected void back() {
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        // The most recently added other modal screen becomes current, otherwise the tab screen.
        // This screen's own entry is still in the list until onDestroy runs.
        super.finish();
        GlobalInfo globalInfo = (GlobalInfo) this.getApplication();
        if (hasEnoughMem) {
            List<Activity> modalActivityList = globalInfo.getModalActivityList();
            int            size              = modalActivityList.size();
            // For example, list [A, B] with B finishing gives size 1, so A becomes current. If A
            // finishes while B is last, B becomes current. A list holding only this screen falls
            // back to the tab screen, if there is one.
            if (size > 0 && modalActivityList.get(size - 1) == this) {
                size--;
            }
            if (size > 0) {
                globalInfo.setCurrentActivity(modalActivityList.get(size - 1));
            } else if (globalInfo.getTabScreenActivity() != null) {
                globalInfo.setCurrentActivity(globalInfo.getTabScreenActivity());
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (progressBarDialog != null && progressBarDialog.isShowing()) {
            progressBarDialog.dismiss();
        }
        // The entry is removed only for screens that were added in onCreate.
        if (hasEnoughMem) {
            ((GlobalInfo) this.getApplication()).getModalActivityList().remove(this);
        }
        super.onDestroy();
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball input is consumed without action.
        return true;
    }

    public AlertDialog getProgressBarDialog() {
        return progressBarDialog;
    }

    public void setProgressBarDialog(AlertDialog progressBarDialog) {
        this.progressBarDialog = progressBarDialog;
    }
}
