/*
 * Parses JSON bytes into either a ClientAgentMessage or a plain map by passing a SimpleJsonHandler
 * to JsonUtil.parseOneObject. JsonMessageHandler is event driven. Each begin event pushes a
 * ParsingInfo frame holding a list for an array or a record for an object. Value events write into
 * the top frame under the last field name, and each end event pops a frame and attaches its
 * content to the frame below. The first object becomes the MappedMessage. When autoMappingHeader
 * is set, an object stored directly under the root with that field name fills the message header
 * instead.
 */
package sinfo.clientagent.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.clientagent.impl.SimpleObjectCache;
import sinfo.clientagent.util.DefaultJsonHandler;
import sinfo.clientagent.util.JsonUtil;
import sinfo.clientagent.util.SimpleJsonHandler;
import sinfo.common.exceptions.SystemException;

public class JsonMessageParser
{
	/**
	 * Passed to parseOneObject for message parsing and into DefaultJsonHandler; field names and
	 * string values are resolved through it.
	 */
	private SimpleObjectCache cache;
	private String autoMappingHeader;
	
	public JsonMessageParser(SimpleObjectCache cache)
	{
		this.cache = cache;
	}
	
	public ClientAgentMessage parseJsonMessage(final byte[] data, final int startIndex, final int length, final int parseOption)
		throws SystemException
	{
		// A new handler per call keeps parse state separate between calls; the header name is
		// captured as it is at this moment.
		JsonMessageHandler messageHandler = new JsonMessageHandler(autoMappingHeader);
		JsonUtil.parseOneObject(data, startIndex, length, messageHandler, cache, parseOption);
		// Stays null if the parse produced no begin-object event.
		return messageHandler.msg;
	}
	
	public Map<String, Object> jsonTextToMap(final byte[] content, final int startIndex, final int length, final int parseOption) 
		throws SystemException
	{
		DefaultJsonHandler dh = new DefaultJsonHandler(cache);
		// Here parseOneObject gets null as its cache argument, while the handler receives the
		// cache through its constructor.
		JsonUtil.parseOneObject(content, startIndex, length, dh, null, parseOption);
		return dh.getResult();
	}


	public String getAutoMappingHeader()
	{
		return autoMappingHeader;
	}


	public void setAutoMappingHeader(final String autoMappingHeader)
	{
		this.autoMappingHeader = autoMappingHeader;
	}

	private static class JsonMessageHandler implements SimpleJsonHandler
	{
		/**
		 * Open containers, innermost last; 16 is only an initial capacity.
		 */
		private List<ParsingInfo> stack;
		private ClientAgentMessage msg;
		private String autoMappingHeader;
		
		public JsonMessageHandler(final String autoMappingHeader)
		{
			this.autoMappingHeader = autoMappingHeader;
			msg = null;
			stack = new ArrayList<ParsingInfo>(16);
		}

		@Override
		public void onBeginArray(Object cache)
		{
			ParsingInfo pi = new ParsingInfo();
			// Array frames have list set and rec null; value and end events test list first to
			// tell the container kind.
			pi.list = new ArrayList<Object>();
			stack.add(pi);
		}

		@Override
		public void onBeginObject(Object cache)
		{
			ParsingInfo pi, upperPi;
			pi = new ParsingInfo();
			
			// The first object seen becomes the message, whatever its nesting.
			if(msg == null)
			{
				pi.rec = msg = new MappedMessage();
				stack.add(pi);
			}
			else if(stack.size() == 1 && autoMappingHeader != null && autoMappingHeader.equals((upperPi=stack.get(stack.size()-1)).fieldName))
			{
				pi.rec = msg.getHeader();
				stack.add(pi);
			}
			else
			{
				pi.rec = new MappedRecordData();
				stack.add(pi);
			}
		}

		@Override
		public void onBooleanValue(Object cache, boolean value)
		{
			ParsingInfo pi = stack.get(stack.size()-1);
			// Booleans are stored as the strings "true" or "false".
			if(pi.list != null)
				pi.list.add(String.valueOf(value));
			else
				pi.rec.setFieldValue(pi.fieldName, String.valueOf(value));
		}

		@Override
		public void onEndArray(Object cache)
		{
			ParsingInfo pi = stack.get(stack.size()-1);
			// The frame is popped before attaching; if nothing remains, the array was top level
			// and its list is not kept.
			stack.remove(stack.size()-1);
			if(!stack.isEmpty())
			{
				ParsingInfo upperPi = stack.get(stack.size()-1);
				if(upperPi.list != null)
					upperPi.list.add(pi.list);
				else
					upperPi.rec.setFieldValue(upperPi.fieldName, pi.list);
			}
		}

		@Override
		public void onEndObject(Object cache)
		{
			ParsingInfo pi = stack.get(stack.size()-1);
			stack.remove(stack.size()-1);
			if(!stack.isEmpty())
			{
				ParsingInfo upperPi = stack.get(stack.size()-1);
				if(upperPi.list != null)
					upperPi.list.add(pi.rec);
				else if(stack.size() == 1 && autoMappingHeader != null && upperPi.fieldName.equals(autoMappingHeader))
				{
					msg.getHeader().setMessageTypeId(pi.rec.getFieldValue("service").toString());
					msg.getHeader().setRequestId(pi.rec.hasField("sequenceNum") ? pi.rec.getFieldValue("sequenceNum").toString() : null);
				}
				else
					upperPi.rec.setFieldValue(upperPi.fieldName, pi.rec);
			}
		}

		@Override
		public void onFieldName(Object cache, int hash, byte[] data, int pos, int length)
		{
			ParsingInfo pi = stack.get(stack.size()-1);
			try 
			{
				// If the cache lookup throws, the exception is swallowed and fieldName keeps its
				// previous value.
				pi.fieldName = (String)((SimpleObjectCache)cache).cachedObject(hash, data, pos, length);
			}catch(Exception e){
			}
		}

		/**
		 * Nulls add nothing: no list element is added and no record field is set.
		 */
		@Override
		public void onNullValue(Object cache)
		{
		}

		@Override
		public void onNumberValue(Object cache, byte[] data, int pos, int length)
		{
			ParsingInfo pi = stack.get(stack.size()-1);
			// Numbers stay as their raw text, decoded with the platform default charset.
			String str = new String(data, pos, length);
			if(pi.list != null)
				pi.list.add(str);
			else
				pi.rec.setFieldValue(pi.fieldName, str);
		}

		@Override
		public void onStringValue(Object cache, int hash, byte[] data, int pos, int length)
		{
			ParsingInfo pi = stack.get(stack.size()-1);
			try 
			{
				String str = (String)((SimpleObjectCache)cache).cachedObject(hash, data, pos, length);
				if(pi.list != null)
					pi.list.add(str);
				else
					pi.rec.setFieldValue(pi.fieldName, str);
			}catch(Exception e){
			}
		}
		
	}
	
	/**
	 * Each frame sets exactly one of list or rec; fieldName holds the latest key read inside an
	 * object frame.
	 */
	private static class ParsingInfo
	{
		private List<Object> list;
		private String fieldName;
		private RecordData rec;
	}
}
