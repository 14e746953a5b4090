package sinfo.clientagent.api;

/**
 * Error types. The code is a number in 0..7, because the error manager indexes its flags with it.
 */
public enum ClientAgentErrorTypeEnum {
	NETWORK_FAILURE("0", "network failure"),
	SYSTEM_ERROR("1", "system error");

	private final String code;
	private final String name;

	private ClientAgentErrorTypeEnum(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
