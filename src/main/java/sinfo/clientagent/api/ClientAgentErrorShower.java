package sinfo.clientagent.api;

import sinfo.common.exceptions.SystemException;

/**
 * Shows an error to the user.
 */
public interface ClientAgentErrorShower {

	int showError(ClientAgentErrorManager errorManager, SystemException e, ClientAgentErrorTypeEnum type, boolean isGlobal);
}
