/*
 * Click listener shared by the app's common dialogs. It picks an action by comparing the clicked
 * dialog with the references stored in GlobalInfo, so a dialog not stored there gets no action.
 * Low-memory and finish-app dialogs end the app, the back-to-login dialog logs out and closes
 * screens, and the network-error dialog either retries the connection or ends the app.
 */
package elnenia.com.stock365.mobile.base;

import android.app.Activity;
import android.content.DialogInterface;

import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.impl.ClientAgentErrorManagerImpl;

/**
 * 共通ダイアログ クリック
 */
public class DialogOnClickHandler implements DialogInterface.OnClickListener {

    // 画面
    private final Activity activity;

    public DialogOnClickHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
        // 低メモリダイアログ
        if (dialog == globalInfo.getLowMemoryDialog()) {
            BaseUtil.finishApp(activity);
            // ログイン画面リターンダイアログ
        } else if (dialog == globalInfo.getNeedBackToLoginDialog()) {
            BaseUtil.logout(activity, true);
            // ネットワークエラーダイアログ
        } else if (dialog == globalInfo.getNetworkErrDialog()) {
            // Retry signals the error shower that its dialog was dismissed, then shows the
            // progress bar and restarts the agent asynchronously. When the being-unconnected flag
            // is set, ClientAgentListenerImpl.onConnected hides the bar again.
            if (which == DialogInterface.BUTTON_POSITIVE) {// リトライ
                ((FXErrorShower) ((ClientAgentErrorManagerImpl) ClientAgentContainer.getInstance().getErrorManager())
                        .getErrorShower()).onDismiss(dialog);
                BaseUtil.displayProgressBar(activity, true);
                // 非同期クライアントエージェント開始
                ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
                clientAgent.asyncStart();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // The negative button carries the "app finish" label set by showNetworkErrDialog.
                BaseUtil.finishApp(activity);
            }
        } else if (dialog == globalInfo.getNeedFinishAppDialog()) {
            BaseUtil.finishApp(activity);
        }
    }

}
