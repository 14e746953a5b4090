/*
 * Kind of a message: request, its reply, or a notice.
 */
package sinfo.clientagent.api;

public enum MessageKindEnum {
	REQUEST, REPLY, NOTICE
}
