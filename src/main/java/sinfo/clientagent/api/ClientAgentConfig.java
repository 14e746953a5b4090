package sinfo.clientagent.api;

import sinfo.clientagent.impl.SimplePropertySet;

/**
 * Configuration properties handed to ClientAgent.initialize.
 */
public class ClientAgentConfig extends SimplePropertySet {
}
