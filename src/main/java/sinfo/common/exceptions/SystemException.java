/*
 * Each error carries a numeric component code, a domain string and a numeric error code, plus a
 * userInfo map for extra keyed values such as a type hint set by callers.
 */
package sinfo.common.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * システム例外です.<br>
 * コンポーネントコード、エラードメイン、エラーコードと、付加情報(userInfo)を持ちます.
 */
public class SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	private int componentCode;

	private String domain;

	private int errorCode;

	/**
	 * Created per instance and never null; setUserInfo with an existing key replaces its value.
	 */
	private final Map<String, Object> userInfo = new HashMap<String, Object>();

	/**
	 * These two constructors leave componentCode and errorCode at 0 and domain null.
	 */
	public SystemException(String message) {
		super(message);
	}

	public SystemException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * cause may be null, as in the duplicate-definition errors of the message definitions.
	 */
	public SystemException(int componentCode, String domain, int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.componentCode = componentCode;
		this.domain = domain;
		this.errorCode = errorCode;
	}

	public int getComponentCode() {
		return componentCode;
	}

	/**
	 * The codes can be changed after construction, but domain has no setter and keeps its
	 * constructed value.
	 */
	public void setComponentCode(int componentCode) {
		this.componentCode = componentCode;
	}

	public String getDomain() {
		return domain;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Gives null for a key that was never set.
	 */
	public Object getUserInfo(String key) {
		return userInfo.get(key);
	}

	public void setUserInfo(String key, Object value) {
		userInfo.put(key, value);
	}
}
