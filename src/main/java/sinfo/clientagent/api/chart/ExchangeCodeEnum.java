/*
 * Exchanges that chart symbols can belong to; only one is defined.
 */
package sinfo.clientagent.api.chart;

public enum ExchangeCodeEnum {
	CLICK365
}
