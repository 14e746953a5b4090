package sinfo.clientagent.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentConfig;
import sinfo.clientagent.api.ClientAgentListener;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.api.ClientAgentStatusEnum;
import sinfo.clientagent.api.PropertySet;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;

/**
 * Base for client agents. It keeps handler registrations, reference-counted subscriptions,
 * listeners and properties, and leaves the transport work to doSubscribe, doUnsubscribe and the
 * request methods of subclasses.
 */
abstract public class AbstractClientAgent implements ClientAgent{

	protected ClientAgentConfig config;

	protected ClientAgentStatusEnum status;

	protected int timeout;

	/**
	 * Keyed by the subject code from createSubjectCode, or by the bare type for the
	 * single-argument handler methods. A two-argument call with null additional data lands on the
	 * same key, so both forms share one list. Guarded by getSyncObject().
	 */
	private Map<String, List<ClientAgentNoticeMessageHandler>> msgHandlers = new HashMap<String, List<ClientAgentNoticeMessageHandler>>();

	/**
	 * Maps a subject code to its reference count. Entries stay after the count drops to zero, so a
	 * later subscribe finds count 0 and subscribes again.
	 */
	protected Map<String, SubscriptionInfo> subscriptions = new HashMap<String, SubscriptionInfo>();

	protected PropertySet propSet = new SimplePropertySet();

	protected List<ClientAgentListener> listeners = new CopyOnWriteArrayList<ClientAgentListener>();
	
	/**
	 * Add the message-handler to the specified message-type.
	 *
	 * @param type - the type of messages to accept as <code>ClientAgentMessage.type</code>
	 * @param handler - the handler to handle the specified message-type.
	 */
	public void addMessageHandler(String type, ClientAgentNoticeMessageHandler handler){
		synchronized (getSyncObject()) {
			List<ClientAgentNoticeMessageHandler> handlers = this.msgHandlers
					.get(type);
			if (handlers == null) {
				handlers = new ArrayList<ClientAgentNoticeMessageHandler>();
				this.msgHandlers.put(type, handlers);
			}
			// Duplicates are kept, so the same handler added twice is stored and called twice.
			handlers.add(handler);
		}
	}
	/**
	 * Asynchronous request with timeout specified by
	 * {@link #getTimeout()} property.
	 *
	 * @param message
	 *            the message to send
	 * @param replyHandler
	 *            the reply handler
	 * @param userData
	 *            the user data to pass to the reply handler
	 * @return
	 */
	public AsyncRequestOperation asyncRequest(ClientAgentMessage message,
			AsyncReplyHandler replyHandler, Object userData) {
		return asyncRequest(message, this.getTimeout(), replyHandler , userData);
	}
	/**
	 * Create the subscription code of specified type and additional data.
	 *
	 * @param type
	 *            the type
	 * @param additionalData
	 *            the additional data to further specify a message subject
	 * @return combined subject code
	 */
	public String createSubjectCode(String type, String additionalData) {
		// Null additional data yields the type alone: ("QUOTE", null) gives "QUOTE" and ("QUOTE",
		// "7203") gives "QUOTE-7203". An empty string still adds the dash.
		return additionalData == null ? type : type + "-" + additionalData;
	}


	/**
	 * Add the specified listener to the client agent. Duplicate listeners are allowed.
	 * 
	 * @param listener
	 */
	public void addClientAgentListener(ClientAgentListener listener){
		// Not guarded by getSyncObject(), unlike the handler map.
		this.listeners.add(listener);
	}
	public List<ClientAgentListener> getClientAgentListeners(){
		// Returns a copy, so callers can add or remove listeners while iterating the result.
		return new ArrayList<ClientAgentListener>(this.listeners);
	}
	/**
	 * Check whether the specific listener is registered as a listener. 
	 */
	public boolean hasClientAgentListener(ClientAgentListener listener){
		for(ClientAgentListener l : listeners){
			// Compares by identity, whereas removeClientAgentListener removes the first element
			// equal to the argument.
			if(l == listener){
				return true;
			}
		}
		return false;
	}	
	/**
	 * Unregister the specific listener as a listener. It has no effect for 
	 * non register listener.
	 * 
	 * @param listener
	 */
	public void removeClientAgentListener(ClientAgentListener listener){
		this.listeners.remove(listener);
	}	
	/**
	 * @return Returns the config.
	 */
	public ClientAgentConfig getConfig() {
		return this.config;
	}
	/**
	 * Get the list of message-handlers on requested type. 
	 * 
	 * @param type
	 * @return
	 */
	public List<ClientAgentNoticeMessageHandler> getMessageHandlers(String type){
		synchronized (getSyncObject()) {
			List<ClientAgentNoticeMessageHandler> handlers = this.msgHandlers
					.get(type);
			if (handlers != null) {
				// Returns a copy so callers can iterate and dispatch without holding the lock
				// while handlers are added or removed.
				return new ArrayList<ClientAgentNoticeMessageHandler>(handlers);
			}
		}
		// A type with no list gives an immutable empty list.
		return Collections.emptyList();
	}
	/**
	 * @return Returns the status.
	 */
	public ClientAgentStatusEnum getStatus() {
		return this.status;
	}

	/**
	 * Check if there is an active subscription with 
	 * the specified message <code>type</code> and <code>additionalData</code>
	 *
	 * @param type
	 * @param additionalData
	 * @return
	 */
	public boolean hasSubscription(String type, String additionalData) {
		String subjectCode = createSubjectCode(type, additionalData);
		synchronized (getSyncObject()) {
			SubscriptionInfo info = this.subscriptions.get(subjectCode);
			return info != null && info.count > 0;
		}
	}

	/**
	 * Initialize the client agent with specified configuration settings.
	 *
	 * @param config
	 *            the configuration data used to initialize the client agent
	 * @exception SystemException
	 */
	public void initialize(ClientAgentConfig config) throws SystemException {
		// The config is stored before merging. Its properties go through mergeProperties, not
		// addProperties.
		this.config = config;
		this.mergeProperties(config.allProperties());
	}

	/**
	 * Log out of the client agent.
	 *
	 */
	public void logout() {
		doLogout();
	}

	abstract protected void doLogout();

	/**
	 * Remove all message-handlers of all types.
	 */
	public void removeAllMessageHandlers(){
		synchronized (getSyncObject()) {
			this.msgHandlers.clear();
		}
	}

	/**
	 * Remove the message handler with request message type of
	 * <code>type</code> from agent
	 *
	 * @param type
	 * @param handler
	 */
	public void removeMessageHandler(String type, ClientAgentNoticeMessageHandler handler){
		synchronized (getSyncObject()) {
			List<ClientAgentNoticeMessageHandler> handlers = this.msgHandlers
					.get(type);
			if (handlers != null) {
				// List.remove compares with equals and removes only the first occurrence, so a
				// handler registered twice remains once.
				handlers.remove(handler);
			}
		}
	}

	/**
	 * Remove specified message handler from all message types
	 *
	 * @param handler
	 * @return the number of removed registrations
	 */
	public int removeMessageHandlersForAllTypes(ClientAgentNoticeMessageHandler handler){
		synchronized (getSyncObject()) {
			Iterator<Map.Entry<String, List<ClientAgentNoticeMessageHandler>>> it = this.msgHandlers
					.entrySet().iterator();
			int removed = 0;
			while (it.hasNext()) {
				Map.Entry<String, List<ClientAgentNoticeMessageHandler>> entry = it.next();
				Iterator<ClientAgentNoticeMessageHandler> hit = entry.getValue().iterator();
				while (hit.hasNext()) {
					// Compares by identity and removes every occurrence, so the returned count
					// includes duplicate registrations.
					if (hit.next() == handler) {
						hit.remove();
						removed++;
					}
				}
				// drop types that no longer have any handler
				if (entry.getValue().isEmpty()) {
					it.remove();
				}
			}
			return removed;
		}
	}
	/**
	 * Check whether particular message handler exists for type
	 * 
	 * @param type
	 * @param handler
	 * @return <code>true</code> if the handler exists else <code>false</code>
	 */
	public boolean isExistMessageHandler(String type, ClientAgentNoticeMessageHandler handler){
		synchronized (getSyncObject()) {
			List<ClientAgentNoticeMessageHandler> handlers = this.msgHandlers
					.get(type);
			if (handlers == null) {
				return false;
			}
			for (ClientAgentNoticeMessageHandler h : handlers) {
				if (handler == h) {
					return true;
				}
			}
			return false;
		}
	}
	/**
	 * Remove all message handlers registered for the specified code.
	 *
	 * @param type
	 */
	public void removeMessageHandlersByCode(String type){
		synchronized (getSyncObject()) {
			this.msgHandlers.remove(type);
		}
	}
	/**
	 * Synchronous method for sending message and waiting for response, with
	 * timeout specified by {@link #getTimeout()} property.
	 *
	 * @param message
	 *            the message to send
	 * @return reply message
	 * @exception SystemException
	 */
	public ClientAgentMessage request(ClientAgentMessage message) throws SystemException {

		return request(message, this.getTimeout());
	}
	/**
	 *
	 * @param type
	 * @param additionalData
	 * @exception SystemException
	 */
	public void subscribe(String type, String additionalData) throws SystemException {

		// create subscription
		String subjectCode = createSubjectCode(type, additionalData);

		// Decided under the lock but acted on after it, so only one caller sees the transition
		// from zero.
		boolean subscribe = false;
		synchronized (getSyncObject()) {
			SubscriptionInfo info = this.subscriptions.get(subjectCode);
			if (info == null) {
				info = new SubscriptionInfo();
				info.type = type;
				info.additionalData = additionalData;
				info.count = 1;
				this.subscriptions.put(subjectCode, info);
				subscribe = true;
			} else {
				// Only the transition from zero triggers doSubscribe. With count 2, a third
				// subscribe just raises it to 3.
				subscribe = info.count == 0;
				info.count ++;
			}
		}

		// Runs after the lock is released, so doSubscribe never executes while holding
		// getSyncObject().
		if (subscribe){
			try {
				doSubscribe(type, additionalData);
			} catch (SystemException e) {
				synchronized (getSyncObject()) {
					this.subscriptions.get(subjectCode).count --;
				}
				throw e;
			}
		}

	}


	/**
	 * Subscribe message according to the parameters.
	 * @param type
	 * @param additionalData
	 * @throws SystemException
	 */
	abstract protected void doSubscribe(String type, String additionalData) throws SystemException;

	/**
	 *
	 * @param type
	 * @param additionalData
	 */
	public void unsubscribe(String type, String additionalData) {

		// remove subscription
		String subjectCode = createSubjectCode(type, additionalData);

		boolean unsubscribe = false;
		synchronized (getSyncObject()) {
			SubscriptionInfo info = this.subscriptions.get(subjectCode);
			// Subject codes that were never subscribed are ignored.
			if (info != null){
				info.count --;
				// Only the call that brings the count to zero triggers doUnsubscribe. After two
				// subscribes, the first unsubscribe leaves 1 and makes no remote call.
				if (info.count == 0){
					unsubscribe = true;
				} else if (info.count < 0){
					// A count below zero is reported on standard error and left as it is.
					StringBuilder sb = new StringBuilder();
					sb.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]")
						.append("[ERROR]unexpected unsubscribe for <").append(subjectCode)
						.append(">: already unsubscribed, current subscription count is ")
						.append(String.valueOf(info.count));
					System.err.println(sb);
				}
			}
		}

		// Called outside the lock, as in subscribe.
		if (unsubscribe){
			doUnsubscribe(type, additionalData);
		}
	}

	/**
	 * @param type
	 * @param additionalData
	 */
	abstract protected void doUnsubscribe(String type, String additionalData);

	/**
	 * @return Returns timeout.
	 */
	protected int getTimeout() {
		  return this.timeout;
	}

	/**
	 * Set all properties on the object.
	 *
	 * @param properties
	 *            String map of properties to set all on object.
	 */
	public void addProperties(Map<String, String> properties) {
	  this.propSet.addProperties(properties);
	}

	/**
	 * Get a property on the object.
	 *
	 * @param key
	 * @return object property
	 */
	public String getProperty(String key) {
	  return this.propSet.getProperty(key);
	}

	/**
	 * Check if contains a property on the object.
	 *
	 * @param key
	 * @return object property
	 */
	public boolean hasProperty(String key) {
	  return this.propSet.hasProperty(key);
	}

	/**
	 * Merge properties, no action if the property already exists.
	 *
	 * @param properties
	 *            String map of properties to set all on object.
	 */
	public void mergeProperties(Map<String, String> properties) {
	  this.propSet.mergeProperties(properties);
	}

	/**
	 * Remove a property on the object.
	 *
	 * @param key
	 */
	public void removeProperty(String key) {
	  this.propSet.removeProperty(key);
	}

	/**
	 * Set a property on the object.
	 *
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, String value) {
	  this.propSet.setProperty(key, value);
	}

	/**
	 * Returns all properties.
	 *
	 * @return Returns all properties.
	 */
	public Map<String, String> allProperties() {
	  return this.propSet.allProperties();
	}
	/**
	 * Add the message-handler to the specified message-type.
	 *
	 * @param type - the type of messages to accept as <code>ClientAgentMessage.type</code>
	 * @param additionalData - the additional data specifying the message type
	 * @param handler - the handler to handle the specified message-subject.
	 */
	public void addMessageHandler(String type, String additionalData, ClientAgentNoticeMessageHandler handler){
		String subjectCode = createSubjectCode(type, additionalData);
		synchronized (getSyncObject()) {
			List<ClientAgentNoticeMessageHandler> handlers = this.msgHandlers
					.get(subjectCode);
			if (handlers == null) {
				handlers = new ArrayList<ClientAgentNoticeMessageHandler>();
				this.msgHandlers.put(subjectCode, handlers);
			}
			handlers.add(handler);
		}		
	}
	/**
	 * Remove the message handler with request message type of
	 * <code>type</code> from agent
	 *
	 * @param type - the type of messages to accept as <code>ClientAgentMessage.type</code>
	 * @param additionalData - the additional data specifying the message type
	 * @param handler
	 */
	public void removeMessageHandler(String type, String additionalData, ClientAgentNoticeMessageHandler handler){

		String subjectCode = createSubjectCode(type, additionalData);
		synchronized (getSyncObject()) {
			List<ClientAgentNoticeMessageHandler> handlers = this.msgHandlers
					.get(subjectCode);
			if (handlers != null) {
				handlers.remove(handler);
			}
		}
	}
	/**
	 * Check whether particular message handler exists for type
	 * 
	 * @param type
	 * @param handler
	 * @return <code>true</code> if the handler exists else <code>false</code>
	 */
	public boolean hasMessageHandler(String type, ClientAgentNoticeMessageHandler handler){
		synchronized (getSyncObject()) {
			List<ClientAgentNoticeMessageHandler> handlers = this.msgHandlers
					.get(type);
			if (handlers == null) {
				return false;
			}
			for (ClientAgentNoticeMessageHandler h : handlers) {
				if (handler == h) {
					return true;
				}
			}
			return false;
		}

	}
	
	/**
	 * Check whether particular message handler exists for required type and
	 * additional data
	 * 
	 * @param type
	 * @param additionalData
	 * @param handler
	 * @return <code>true</code> if the handler exists else <code>false</code>
	 */
	public boolean hasMessageHandler(String type, String additionalData, 
			ClientAgentNoticeMessageHandler handler){
		
		String subjectCode = createSubjectCode(type, additionalData);
		synchronized (getSyncObject()) {
			List<ClientAgentNoticeMessageHandler> handlers = this.msgHandlers
					.get(subjectCode);
			if (handlers == null) {
				return false;
			}
			for (ClientAgentNoticeMessageHandler h : handlers) {
				if (handler == h) {
					return true;
				}
			}
			return false;
		}
	}	
	/**
	 * All handlers are removed for required type and additional data.
	 * 
	 * @param type
	 */
	public void removeAllMessageHandlersBy(String type, String additionalData){
		String subjectCode = createSubjectCode(type, additionalData);
		synchronized (getSyncObject()) {
			this.msgHandlers.remove(subjectCode);
		}		
	}
	/**
	 * Get a copy of the message-handlers for required type and additional data.
	 *
	 * @param type
	 * @return
	 */
	public List<ClientAgentNoticeMessageHandler> getMessageHandlers(String type, String additionalData){
		String subjectCode = createSubjectCode(type, additionalData);
		synchronized (getSyncObject()) {
			List<ClientAgentNoticeMessageHandler> handlers = this.msgHandlers
					.get(subjectCode);
			if (handlers == null) {
				return Collections.emptyList();
			} else {
				return new ArrayList<ClientAgentNoticeMessageHandler>(handlers);
			}
		}
	}	
	/**
	 * @return the object used to synchronize access to handlers and subscriptions
	 */
	public Object getSyncObject(){
		// The agent itself is the lock for handlers and subscriptions. An override must return the
		// same object on every call, or the synchronized blocks stop excluding each other.
		return this;
	}

	/**
	 * Per-subject record. Count is the number of subscribe calls not yet matched by unsubscribe.
	 */
	public static class SubscriptionInfo{

		public int count;

		public String type;

		/**
		 * The additional data to further specify a message subject.
		 */
	    private String additionalData;


		public SubscriptionInfo() {
			this.count = 0;
		}

		/**
		 * construct the subject info based on the message type and the specified
		 * subject data
		 *
		 * @param type
		 *            the type of the message on the specified subject.
		 * @param additionalData
		 *            the additional data to further specify a message
		 *            subject.
		 */
		public SubscriptionInfo(String type, String additionalData) {
		    // Leaves count at zero.
		    super();
		    this.type = type;
		    this.additionalData = additionalData;
		}

		/**
		 * @return Returns the type.
		 */
		public String getType() {
		    return type;
		}

		/**
		 * @param type The type to set.
		 */
		public void setType(String type) {
		    this.type = type;
		}

		/**
		 * @return Returns the additional data.
		 */
		public String getAdditionalData() {
		    return additionalData;
		}

		/**
		 * @param additionalData The additional data to set.
		 */
		public void setAdditionalData(String additionalData) {
		    this.additionalData = additionalData;
		}

		/**
		 * @return Returns the count.
		 */
		public int getCount() {
		    return count;
		}

		/**
		 * @param count The count to set.
		 */
		public void setCount(int count) {
		    this.count = count;
		}
	}

}
