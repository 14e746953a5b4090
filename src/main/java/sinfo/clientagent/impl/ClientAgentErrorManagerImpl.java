/*
 * Tracks which error types are flagged for which components and decides whether a SystemException
 * reaches the registered error shower. Each errorFlags entry is a bitmask for one error type: bit
 * n marks component n and bit 31 is a global flag. showError walks the exception's cause chain to
 * classify it. It suppresses a network failure already flagged for its component or globally, then
 * suppresses any error whose component:domain:error code is still recorded as shown. Codes stay
 * recorded until notifyErrorAlertDismissed runs, and flags stay set until a clear method runs.
 */
package sinfo.clientagent.impl;

import java.net.BindException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.UnresolvedAddressException;
import java.util.HashSet;
import java.util.Set;

import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorShower;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.common.exceptions.SystemException;

public class ClientAgentErrorManagerImpl implements ClientAgentErrorManager {

	private ClientAgentErrorShower errorShower;
	private int verbose=0;

	/**
	 * One bitmask per error type, indexed by the type's code parsed as an integer, which must lie
	 * between 0 and 7 or the array access throws.
	 */
	protected int[] errorFlags = new int[8];

	/**
	 * Internal error codes currently treated as on screen, guarded by this.
	 */
	private Set<String> errorsBeingShown ;

	public ClientAgentErrorManagerImpl(){
		for (int i =0; i < errorFlags.length; i ++) {
			errorFlags[i] = 0;
		}
		this.errorsBeingShown = new HashSet<String>();
	}

	public void clearErrorForAllComponents(ClientAgentErrorTypeEnum type){

		if (verbose > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("[errorManager]").append("cleared ").append(type.getName()).append(" error flag for all components");
			System.out.println(sb);
		}
		// Zeroes every component bit and the global bit 31 of this type at once.
		int t = Integer.parseInt(type.getCode());
		synchronized(this) {
			errorFlags[t] = 0;
		}
	}

	/**
	 * Clears both the component's bit and the global bit 31, so a global flag is lifted by a clear
	 * for any component.
	 */
	public void clearErrorOfType(ClientAgentErrorTypeEnum type, int componentCode){
		int t = Integer.parseInt(type.getCode());
		synchronized(this) {
			if (verbose > 0) {
				// 0x80000000 is the same bit as 1 << 31.
				if (( this.errorFlags[t] & 0x80000000) != 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("[errorManager]")
						.append("cleared ").append(type.getName())
						.append(" global error flag for all componenets(").append(String.valueOf(31)).append(")");
					System.out.println(sb);
				}
				// Java uses only the low five bits of a shift count, so component codes are
				// expected in 0 to 31; 33 would address bit 1.
				if ((errorFlags[t] & (1 << componentCode)) != 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("[errorManager]")
						.append("cleared ").append(type.getName())
						.append(" error flag for component ").append(String.valueOf(componentCode));
					System.out.println(sb);
				}
			}
			// bit 31 is the global flag shared by all components
			int mask = (1 << 31) | (1  << componentCode);
			errorFlags[t] &= (~mask);
		}
	}

	/**
	 * Unknown domains fall back to 1, the same value as jp.co.sinfo.java; a null domain throws
	 * because equals is called on it.
	 */
	public int getErrorDomainCode(String domain){
		if (domain.equals("jp.co.sinfo.java")) {
			return 1;
		} else if (domain.equals("jp.co.sinfo.database")) {
			return 2;
		} else if (domain.equals("jp.co.sinfo.ClientAgent.ErrorDomain")) {
			return 101;
		} else {
			return 1;
		}
	}

	/**
	 * @return the code in the form component:domain:error
	 */
	public String getInternalErrorCode(SystemException e){
		// For example component 3, domain jp.co.sinfo.database and error 12 give 3:2:12, the key
		// used in errorsBeingShown.
		StringBuilder sb = new StringBuilder();
		sb.append(e.getComponentCode()).append(":");
		sb.append(getErrorDomainCode(e.getDomain())).append(":");
		sb.append(e.getErrorCode());
		return sb.toString();
	}

	public boolean hasErrorOfType(ClientAgentErrorTypeEnum type, int componentCode){
		int t = Integer.parseInt(type.getCode());
		synchronized (this) {
			// True when either the component's bit or global bit 31 is set, so a global flag
			// answers yes for every component.
			return (errorFlags[t] & ((1 << 31) | (1 << componentCode))) != 0;
		}
	}

	public boolean isNetworkFailure(SystemException e){
		// Only index 0, the network-failure result, is used here; the no-route result is
		// discarded.
		boolean[] nret = new boolean[2];
		nret[0] = false;
		nret[1] = false;

		checkNetworkFailure(e, nret);
		return nret[0];
	}

	private void checkNetworkFailure(Exception e, boolean[] nret){
		boolean isFailure = false;
		boolean isNoRouteToHost = false;
		Throwable exc = e;
		// Both flags only ever turn on, so a network cause anywhere in the chain marks the
		// failure.
		while (exc != null) {
			if (exc instanceof SystemException){
				int code = ((SystemException)exc).getErrorCode();
				// A SystemException counts by its error code or by a user-info hint equal to the
				// NETWORK_FAILURE code.
				if (code == 1000 || code == 1
						|| code == 10 || code == 12 || code == 9
						|| (((SystemException) exc).getUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint") != null
								&& ((SystemException) exc).getUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint").equals(ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode()))) {
					isFailure = true;
				}
			} else if (exc instanceof UnknownHostException
					|| exc instanceof SocketTimeoutException
					|| exc instanceof BindException
					|| exc instanceof ConnectException
					|| exc instanceof MalformedURLException
					|| exc instanceof PortUnreachableException
					|| exc instanceof UnknownServiceException
					|| exc instanceof UnresolvedAddressException
					|| exc instanceof AsynchronousCloseException
					|| exc instanceof ClosedChannelException
					|| (exc instanceof SocketException && !(exc instanceof NoRouteToHostException))) {
				isFailure = true;
			} else if (exc instanceof NoRouteToHostException) {
				// NoRouteToHostException is a SocketException, so it is excluded above and handled
				// here to also record the no-route case.
				isFailure = true;
				isNoRouteToHost = true;
			}
			// With both flags set nothing later in the chain can change the result, so the walk
			// stops.
			if (isFailure && isNoRouteToHost) {
				break;
			}
			exc = exc.getCause();
		}

		nret[0] = isFailure;
		nret[1] = isNoRouteToHost;
	}

	public void notifyErrorAlertDismissed(SystemException e){
		String code = getInternalErrorCode(e);
		synchronized (this) {
			this.errorsBeingShown.remove(code);
		}
	}

	public void setErrorOfType(ClientAgentErrorTypeEnum type, int componentCode){
		int t = Integer.parseInt(type.getCode());
		synchronized(this) {
			if (verbose > 0) {
				if ((errorFlags[t] & (1 << componentCode)) == 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("[errorManager]")
						.append("set ").append(type.getName())
						.append(" error flag for component ").append(String.valueOf(componentCode));
					System.out.println(sb);
				}
			}
			// Sets only one bit; showError passes 31 here to raise the global flag.
			errorFlags[t] |= (1 << componentCode);
		}
	}

	public int showError(SystemException e, boolean isGlobal) {

		if (this.verbose > 0) {
			e.printStackTrace();
		}
		boolean[] nret = new boolean[2];
		this.checkNetworkFailure(e, nret);
		boolean isNetwork = nret[0];
		boolean isNoRouteToHost = nret[1];
		int component = e.getComponentCode();
		String vcode = getInternalErrorCode(e);

		ClientAgentErrorTypeEnum errType;
		if (isNetwork) {
			errType = ClientAgentErrorTypeEnum.NETWORK_FAILURE;
			// Repeat network failures for a flagged component, or after a global no-route flag,
			// return 0 until a clear method runs.
			if (this.hasErrorOfType(errType, component)) {
				if (this.verbose > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("[errorManager]")
					.append("ignored network failure ").append(vcode)
					.append(", ").append(e.getDomain()).append(e.getLocalizedMessage());
					System.out.println(sb);
				}
				return 0;
			}
			this.setErrorOfType(errType, component);
			// A no-route cause sets global bit 31, silencing network failures from every component
			// afterwards.
			if (isNoRouteToHost) {
				this.setErrorOfType(errType, 31);
			}
		} else {
			// System errors set no flag and are limited only by the shown-code check below.
			errType = ClientAgentErrorTypeEnum.SYSTEM_ERROR;
		}

		synchronized (this) {
			/**
			 * avoid duplicate error message being shown
			 */
			if (this.errorsBeingShown.contains(vcode)) {
				if (this.verbose > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("[errorManager]")
					.append("ignored error ").append(vcode)
					.append("@").append(e.getDomain())
					.append(", already being shown");
					System.out.println(sb);
				}
				return 0;
			} else {
				// Recorded before the shower runs and even when none is set, so repeats of this
				// code return 0 until notifyErrorAlertDismissed removes it.
				this.errorsBeingShown.add(vcode);
			}
		}

		if (this.errorShower != null) {
			return this.errorShower.showError(this, e, errType, isGlobal);
		}
		return 0;

	}

	/**
	 * @return Returns the errorShower.
	 */
	public ClientAgentErrorShower getErrorShower() {
	    return this.errorShower;
	}

	/**
	 * @param errorShower The errorShower to set.
	 */
	public void setErrorShower(ClientAgentErrorShower errorShower) {
	    this.errorShower = errorShower;
	}

	/**
	 * @return Returns the verbose.
	 */
	public int getVerbose(){
		return verbose;
	}
	/**
	 * @param verbose The verbose to set.
	 */
	public void setVerbose(int verbose){
		this.verbose = verbose;
	}
}
