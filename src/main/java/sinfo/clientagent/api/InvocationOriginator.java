package sinfo.clientagent.api;

/**
 * Told when a call queued on an InvocationHandler has run.
 */
public interface InvocationOriginator {

	void invocationCompleted(InvocationHandler handler, Object userObject, Object result, Throwable ex, Object receiver, Object[] args);
}
