/*
 * Shows errors reported by the client agent as Android dialogs and tells the error manager when
 * each alert is finished. showError picks a path in order. It returns 0 while the low-memory
 * dialog is up, or acknowledges at once when no dialog can be shown. Code 29 stops the agent and
 * shows the low-memory dialog, and a redirect status brings up a maintenance dialog. Code 20 is
 * acknowledged silently. Any other error gets a message dialog. Only dialogs from that last path
 * are mapped to their exception, and onDismiss looks the exception up, reports it through the
 * container's error manager and drops the entry. showError returns 1 when it has asked for a
 * dialog and 0 otherwise.
 */
package elnenia.com.stock365.mobile.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorShower;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.common.exceptions.SystemException;

public class FXErrorShower implements ClientAgentErrorShower, DialogInterface.OnDismissListener {
    private final Activity activity;
    /**
     * Holds dialogs awaiting dismissal. An entry is added only after a dialog was created and is
     * removed right after its exception is reported, so each mapped exception is reported once.
     */
    private final Map<AlertDialog, SystemException> systemExceptionMap = new HashMap<>();

    public FXErrorShower(Activity context) {
        activity = context;
    }

    @Override
    public int showError(ClientAgentErrorManager errorManager, SystemException systemException, ClientAgentErrorTypeEnum type, boolean cancelAll) {
        GlobalInfo app = (GlobalInfo) this.activity.getApplication();
        AlertDialog dlg = app.getLowMemoryDialog();
        // While the low-memory dialog is showing, the error is neither shown nor acknowledged, so
        // no second alert is stacked over it.
        if (dlg != null && dlg.isShowing()) {
            return 0;
        }
        Activity currentActivity = app.getCurrentActivity();
        if (!BaseUtil.canShowDialog(currentActivity)) {
            // No dialog means no dismiss callback will ever arrive, so the error is acknowledged
            // here.
            errorManager.notifyErrorAlertDismissed(systemException);
            return 0;
        } else {
            // No map entry is made for the low-memory dialog, so its dismissal is not reported
            // through this class.
            if (systemException.getErrorCode() == 29) {
                ClientAgentContainer.getInstance().getDefaultClientAgent().stop();
                BaseUtil.showLowMemoryDialog(currentActivity);
                return 1;
            } else if ("jp.co.sinfo.ClientAgent.ErrorDomain".equals(systemException.getDomain()) && systemException.getErrorCode() == 3 && Integer.parseInt((String) systemException.getUserInfo("statusCode")) == HttpURLConnection.HTTP_MOVED_TEMP) {
                AlertDialog needFinishAppDialog = BaseUtil.showNeedFinishAppDialog(currentActivity, FXCommonUtil.getShowMessage(currentActivity, "system_maintenance"));
                app.setNeedFinishAppDialog(needFinishAppDialog);
                return 1;
            } else if ("jp.co.sinfo.ClientAgent.ErrorDomain".equals(systemException.getDomain()) && systemException.getErrorCode() == 20) {
                errorManager.notifyErrorAlertDismissed(systemException);
                return 0;
            } else {
                // The message depends only on the error type, not on which branch below shows it.
                String errorMsg = getErrorMessage(type);
                AlertDialog dialog = null;
                if (errorManager.isNetworkFailure(systemException)) {
                    ClientAgentContainer.getInstance().getDefaultClientAgent().stop();
                    // On the login screen a plain dialog is used and the unconnected flag is left
                    // untouched.
                    if (currentActivity instanceof FxLoginActivity) {
                        dialog = FXCommonUtil.showDialog(null, errorMsg, null, null, currentActivity, null, null);
                    } else {
                        dialog = BaseUtil.showNetworkErrDialog(currentActivity, errorMsg);
                        if (dialog != null) {
                            // The unconnected flag is set only when the network error dialog was
                            // actually created.
                            app.setBeingUnconnected(true);
                        } else {
                            // No network dialog was created, so nothing will be dismissed later
                            // and the error is acknowledged now.
                            errorManager.notifyErrorAlertDismissed(systemException);
                        }
                    }
                } else {
                    dialog = FXCommonUtil.showDialog(null, errorMsg, null, null, currentActivity, null, null);
                }

                if (dialog != null) {
                    // The listener and map entry are set before returning 1, so the dismissal will
                    // find this exception.
                    dialog.setOnDismissListener(this);
                    systemExceptionMap.put(dialog, systemException);
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * NETWORK_FAILURE maps to message E999901 and every other type to E999910. The text is looked
     * up with the activity given to the constructor, not the current one.
     */
    private String getErrorMessage(ClientAgentErrorTypeEnum type) {
        final String messageId = type == ClientAgentErrorTypeEnum.NETWORK_FAILURE ? "E999901" : "E999910";
        return FXCommonUtil.getShowMessage(activity, messageId);
    }

    /**
     * Null dialogs, non-AlertDialogs and dialogs not in the map are ignored.
     */
    private void removeError(DialogInterface dialog) {
        if (dialog == null) {
            return;
        }
        if (dialog instanceof AlertDialog) {
            SystemException ex = systemExceptionMap.get(dialog);
            if(ex != null) {
                ClientAgentContainer.getInstance().getErrorManager().notifyErrorAlertDismissed(ex);
                systemExceptionMap.remove(dialog);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        removeError(dialog);
    }
}
