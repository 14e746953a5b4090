/*
 * Keeps error flags keyed by error type and integer component code, and can set, test or clear
 * them for one component or all of them. It also classifies a SystemException and shows it either
 * globally or not.
 */
package sinfo.clientagent.api;

import sinfo.common.exceptions.SystemException;

/**
 * Keeps the error flags of each component and decides which errors are shown.
 */
public interface ClientAgentErrorManager {

	void clearErrorForAllComponents(ClientAgentErrorTypeEnum type);

	void clearErrorOfType(ClientAgentErrorTypeEnum type, int componentCode);

	int getErrorDomainCode(String domain);

	String getInternalErrorCode(SystemException e);

	boolean hasErrorOfType(ClientAgentErrorTypeEnum type, int componentCode);

	boolean isNetworkFailure(SystemException e);

	void notifyErrorAlertDismissed(SystemException e);

	void setErrorOfType(ClientAgentErrorTypeEnum type, int componentCode);

	int showError(SystemException e, boolean isGlobal);
}
