package sinfo.clientagent.api;

import java.lang.reflect.Method;

/**
 * Runs calls on the application's chosen thread (the main thread on Android).
 */
public interface InvocationHandler {

	void invoke(InvocationOriginator originator, Object userObject, Object receiver, Method method, Object... args);

	void invokeAfterDelay(int delayedMillis, InvocationOriginator originator, Object userObject, Object receiver, Method method, Object... args);

	void invoke(Runnable runnable);

	void invokeAfterDelay(int delayedMillis, Runnable runnable);
}
