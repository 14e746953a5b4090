/*
 * ClientAgent listener bound to one activity, through which it reaches GlobalInfo. Only
 * onConnected and onError do anything; every other callback is empty. onConnected acts only after
 * GlobalInfo has been flagged as being unconnected. It then clears that flag, closes the
 * network-error dialog, hides the progress bar, and asks the current screen to send its request
 * again.
 */
package elnenia.com.stock365.mobile.base;

import android.app.Activity;

import java.util.Map;

import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ModalBaseListActivity;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentListener;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.FileDownloadInfo;
import sinfo.clientagent.api.RemoteVersionNumberInfo;
import sinfo.common.exceptions.SystemException;

/**
 * ClientAgentリスナ
 */
public class ClientAgentListenerImpl implements ClientAgentListener {

    // 画面
    private final Activity activity;

    public ClientAgentListenerImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAllStartupProcessCompleted(ClientAgent clientAgent, Map<String, Object> map) {
    }

    @Override
    public void onConnected(ClientAgent clientAgent) {
        GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
        boolean unconnectedOld = globalInfo.isBeingUnconnected();
        // If the flag was never set, a connection does nothing here, so the first normal start
        // does not re-request.
        if (unconnectedOld) {
            globalInfo.setBeingUnconnected(false);
            // Only the dialog's display is closed. The reference stays in GlobalInfo until
            // closeAllDialog clears it.
            BaseUtil.dismissDialog(globalInfo.getNetworkErrDialog());
            BaseUtil.displayProgressBar(activity, false);
            Activity currentAct = ((GlobalInfo) activity.getApplication()).getCurrentActivity();
            // 現在の画面の再リクエスト
            if (currentAct instanceof TabScreenActivity) {
                TabScreenActivity tabActivity = (TabScreenActivity) currentAct;
                tabActivity.reRequest();
            } else if (currentAct instanceof ModalBaseActivity) {
                ModalBaseActivity modalActivity = (ModalBaseActivity) currentAct;
                modalActivity.reRequest();
            } else if (currentAct instanceof ModalBaseListActivity) {
                ModalBaseListActivity modalListActivity = (ModalBaseListActivity) currentAct;
                modalListActivity.reRequest();
            }
        }
    }

    @Override
    public void onError(ClientAgent clientAgent, SystemException e) {
        // Errors are handed to the ClientAgent error manager to be shown.
        ClientAgentContainer.getInstance().getErrorManager().showError(e, false);
    }

    @Override
    public void onFileDownloaded(ClientAgent clientAgent, FileDownloadInfo downloadRequest, byte[] data, int downloadedBytes, int progressPercent) {
    }

    // STOPPED
    @Override
    public void onStopped(ClientAgent clientAgent, SystemException e) {
    }

    @Override
    public void onLoginReplyMessage(ClientAgent clientAgent, ClientAgentMessage loginReply, boolean loginMessageRecordTypeCorrect, String upgradedSuffix, String attached) {
    }

    @Override
    public void onRemoteVersionNumberInfoReceived(ClientAgent clientAgent, RemoteVersionNumberInfo remoteVersionNumberInfo, SystemException e) {
    }

}
