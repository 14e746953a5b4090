/*
 * Implements the client agent's notice callback with an empty body, so each notice passed to
 * onNoticeMessage returns at once without being read or stored. Five private keys under the
 * system_notification prefix are held as constants beside it.
 */
package elnenia.com.stock365.mobile.base;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;

/**
 * Receives client agent notice messages and takes no action on any of them.
 */
public class GlobalNoticeHandler implements ClientAgentNoticeMessageHandler {

    private static final String RECONNECT = "system_notification.reconnect";

    private static final String CONCURRENT_LOGIN = "system_notification.concurrentLogin";

    private static final String CONCURRENT_SOCKET = "system_notification.concurrentSocket";

    private static final String LOGIN_EXPIRED = "system_notification.loginInfoExpired";

    private static final String TOO_MANY_REQUEST = "system_notification.tooManyRequest";

    @Override
    public void onNoticeMessage(ClientAgentMessage message) {
    }

}
