package sinfo.clientagent.api;

/**
 * Writes messages as json; the CommonGW converter keeps one per thread.
 */
public class JsonMessageSerializer {
}
