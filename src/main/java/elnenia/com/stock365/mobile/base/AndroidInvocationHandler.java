/*
 * Android Handler that runs reflective calls and runnables on the thread of the Looper passed to
 * its constructor. invoke and invokeAfterDelay pack the originator, user object, receiver, method
 * and arguments into an InvocationInfo carried in a Message's obj. handleMessage later unpacks it
 * on the Looper thread, calls the method and reports the result or the thrown error back to the
 * originator. The Runnable variants go straight to post and postDelayed.
 */
package elnenia.com.stock365.mobile.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Method;

import sinfo.clientagent.api.InvocationHandler;
import sinfo.clientagent.api.InvocationOriginator;

/**
 * Implementation of InvocationHandler for Android
 */
public class AndroidInvocationHandler extends Handler implements InvocationHandler {
	
	/**
	 * Holds one pending reflective call while it passes from the sending thread to the Looper
	 * thread.
	 */
	private static class InvocationInfo {
		private Object userObject;
		private InvocationOriginator originator;
		private Object receiver;
		private Method method;
		private Object[] args;
	}
	
	public AndroidInvocationHandler(Looper looper){
		super(looper);
	}
	
	@Override
	public void invoke(InvocationOriginator originator, Object userObject, Object receiver, Method method, Object...args){
		sendMessage(internalCreateMessage(originator, userObject, receiver, method, args));
	}
	
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		// These null checks only log; execution still continues.
		if(msg.obj == null){
			System.err.println("InvocationHandler#handleMessage: info is null");
		}
		// Messages whose obj is not an InvocationInfo get only the base handling.
		if(msg.obj instanceof InvocationInfo){
			InvocationInfo info = (InvocationInfo)msg.obj;
			try {
				if(info.method == null) {
					System.err.println("InvocationHandler#handleMessage: info.method is null");
				}
				if(info.receiver == null){
					System.err.println("InvocationHandler#handleMessage: receiver is null");
				}
				if(info.args == null){
					System.err.println("InvocationHandler#handleMessage: args is null");
				}
				// A null method, or a null receiver for an instance method, makes this throw, and
				// the catch below reports it like any other failure. Exceptions thrown by the
				// called method arrive wrapped in InvocationTargetException.
				Object result = info.method.invoke(info.receiver, info.args);
				if(info.originator != null){
					// Success is reported with a null error; when there is no originator, the
					// result is dropped.
					info.originator.invocationCompleted(this, info.userObject, result, null, info.receiver, info.args);
				}
			} catch (Throwable ex) {
				if(info.originator != null){
					info.originator.invocationCompleted(this, info.userObject, null, ex, info.receiver, info.args);
				}
				else {
					// With no originator to notify, the failure is only printed.
					ex.printStackTrace();
				}
			}
		}
	}
	@Override
	public void invokeAfterDelay(int delayedMillis, InvocationOriginator originator, Object userObject, Object receiver, Method method, Object...args){
		// The same message as invoke, queued to run delayedMillis milliseconds from now.
		sendMessageDelayed(internalCreateMessage(originator, userObject, receiver, method, args), delayedMillis);
	}
	
	@Override
	public void invoke(Runnable runnable){
		post(runnable);
	}
	
	@Override
	public void invokeAfterDelay(int delayedMillis, Runnable runnable){
		postDelayed(runnable, delayedMillis);
	}
	
	private static Message internalCreateMessage(InvocationOriginator originator, Object userObject, Object receiver, Method method, Object...args){
		InvocationInfo info = new InvocationInfo();
		info.userObject = userObject;
		info.originator = originator;
		info.receiver = receiver;
		info.method = method;
		info.args = args;
		Message msg = new Message();
		msg.obj = info;
		return msg;
	}
}
