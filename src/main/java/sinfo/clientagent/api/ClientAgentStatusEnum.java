/*
 * Life-cycle state of a client agent: stopped, starting or started.
 */
package sinfo.clientagent.api;

public enum ClientAgentStatusEnum {
	STOPPED, STARTING, STARTED
}
