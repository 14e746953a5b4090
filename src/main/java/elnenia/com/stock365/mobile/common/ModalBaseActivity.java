/*
 * A base Activity for modal screens that records each live screen in the application-wide
 * GlobalInfo list and marks the visible one as current. onCreate sets hasEnoughMem to false on any
 * of three problems: super.onCreate throws, a low-memory flag is already set, or
 * BaseUtil.onCreateCheck fails. Only a screen that passes all three joins the modal list.
 * onResume, finish and onDestroy change shared state only when hasEnoughMem is true: onResume
 * marks this screen current, finish passes current to the screen beneath, and onDestroy removes
 * the list entry.
 */
package elnenia.com.stock365.mobile.common;

import android.app.Activity;
import android.app.AlertDialog;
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
public abstract class ModalBaseActivity extends Activity {
    /**
     * Subclasses store the dialogs they show here, so onDestroy can dismiss any that are still
     * showing.
     */
    private AlertDialog dialog;
    private AlertDialog progressBarDialog;

    public boolean hasEnoughMem = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requires the application object to be a GlobalInfo; any other application class throws
        // ClassCastException here.
        GlobalInfo globalInfo = (GlobalInfo) this.getApplication();
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception error) {
            // A failure inside super.onCreate sets the global low-memory flag before the process
            // is killed.
            hasEnoughMem = false;
            globalInfo.setHasEnoughMem(false);
            finish();
            Process.killProcess(Process.myPid());
            return;
        }

        // A flag set earlier by another screen stops this one before it registers.
        if (!globalInfo.isHasEnoughMem()) {
            hasEnoughMem = false;
            finish();
            return;
        }

        // When the check fails, the screen stays unregistered and this method does not call
        // finish.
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
        // Every saved state carries this flag. A recreated instance receives it in the
        // savedInstanceState passed to BaseUtil.onCreateCheck.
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
        // Back is consumed here and always goes through back(), so subclasses can override back()
        // to change what closing does.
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

    protected void back() {
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        // Control passes to the most recently added modal screen other than this one, or to the
        // tab screen when there is none. This screen's own entry is removed only later, in
        // onDestroy.
        super.finish();
        GlobalInfo globalInfo = (GlobalInfo) this.getApplication();
        if (hasEnoughMem) {
            List<Activity> modalActivityList = globalInfo.getModalActivityList();
            int            size              = modalActivityList.size();
            // For example, with list [A, B] and B finishing, size becomes 1 and A becomes current.
            // If A finishes while B is last, size stays 2 and B stays current. With only [B], the
            // tab screen becomes current if it exists; otherwise current is left as it is.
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
        // Unregistered screens have no entry, so removal is skipped for them.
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
        // Trackball events are consumed so they never reach the views.
        return true;
    }

    public AlertDialog getProgressBarDialog() {
        return progressBarDialog;
    }

    public void setProgressBarDialog(AlertDialog progressBarDialog) {
        this.progressBarDialog = progressBarDialog;
    }
}
