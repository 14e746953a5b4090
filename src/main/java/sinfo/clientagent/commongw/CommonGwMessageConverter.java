/*
 * Converts between ClientAgentMessage objects and a CommonGW wire format in which names and values
 * alternate as tab-terminated tokens, with repeating data sent as an iteratorBase token followed
 * by a list header, column names and rows. loadMessageDef feeds JSON type declarations through
 * MessageDefParserJsonHandler into a MessageDefManager, and it must succeed before
 * parseFixedFormatMessage or objectToRawMessage, which look definitions up by message type id.
 * parseRawMessage needs no definitions: readMessageHead takes the leading header pairs and
 * readRecord takes the rest as the body. Per-thread caches turn byte ranges into Strings, so each
 * thread has its own cache and JSON parser.
 */
package sinfo.clientagent.commongw;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.JsonMessageParser;
import sinfo.clientagent.api.JsonMessageSerializer;
import sinfo.clientagent.api.PropertySet;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.commongw.api.IoBlock;
import sinfo.clientagent.commongw.api.MessageConverter;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.clientagent.impl.SimpleObjectCache;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.clientagent.util.JsonUtil;
import sinfo.clientagent.util.SimpleJsonHandler;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StreamUtil;
import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.FieldDef;
import sinfo.messagedef.ListDataTypeDef;
import sinfo.messagedef.MessageDef;
import sinfo.messagedef.MessageDefManager;
import sinfo.messagedef.RecordTypeDef;
import sinfo.messagedef.SimpleTypeDef;
import sinfo.messagedef.impl.FieldDefImpl;
import sinfo.messagedef.impl.ListDataTypeDefImpl;
import sinfo.messagedef.impl.ListElementFieldDefImpl;
import sinfo.messagedef.impl.MessageDefImpl;
import sinfo.messagedef.impl.MessageDefManagerImpl;
import sinfo.messagedef.impl.RecordTypeDefImpl;
import sinfo.messagedef.impl.SimpleTypeDefImpl;

/**
 * MessageConverter for the tab-delimited CommonGW protocol; message definitions are loaded from json.
 */
public class CommonGwMessageConverter implements MessageConverter {
	
	/**
	 * Field delimiter (tab).
	 */
	public static char FIELD_DELIMITER = 0x09;
	
	/**
	 * Created on the first loadMessageDef call and reused by later calls, so definitions from
	 * several streams accumulate in one manager; it stays null until then.
	 */
	private MessageDefManager msgMan;
	
    /**
     * Each thread gets its own cache, whose converter decodes a byte range as UTF-8 when given the
     * bytes together with a hash of them; UTF-8 is a standard charset, so the null branch is not
     * reached in practice.
     */
    private static ThreadLocal<SimpleObjectCache> caches = new ThreadLocal<SimpleObjectCache>() {
    	@Override
    	protected SimpleObjectCache initialValue() {
			return new SimpleObjectCache(
		    		new SimpleObjectCache.RawDataToObjectConverter() {
						public Object rawDataToObject(byte[] buf, int offset, int size) {
							try {
								return new String(buf, offset, size, "UTF-8");
							}
							catch (java.io.UnsupportedEncodingException e) {
								return null;
							}
						}
					},
					SimpleObjectCache.LARGER_OBJECT_CACHE_SIZE);
    	}
    };
    
    /**
     * Built lazily per thread on top of that thread's cache, so parseJsonMessage uses the same
     * String cache as the tab-format readers running on that thread.
     */
    private static ThreadLocal<JsonMessageParser> parsers = new ThreadLocal<JsonMessageParser>() {
    	@Override
    	protected JsonMessageParser initialValue() {
    		return new JsonMessageParser(caches.get());
    	}
    };
    
    private static ThreadLocal<JsonMessageSerializer> serializers = new ThreadLocal<JsonMessageSerializer>() {
    	@Override
    	protected JsonMessageSerializer initialValue() {
    		return new JsonMessageSerializer();
    	}
    };
    
    
    /**
     * Set by loadMessageDef from the definition named commonRequestHead; objectToRawMessage writes
     * these fields, taken from the message header, ahead of every body.
     */
    private MessageDef commonRequestHeadDef;
    
    /**
     * Set by loadMessageDef from commonResponseHead; loading fails when that definition is absent.
     */
    private MessageDef commonResponseHeadDef;
    
    /**
     * When true, parseJsonMessage and parseFixedFormatMessage also store the whole input decoded
     * as UTF-8 under __raw__body__; parseFixedFormatMessage stores it anyway when the type has no
     * definition.
     */
    private boolean createRawBodyField = false;
    
	/**
	 * Parses with unquoted keys allowed; the raw copy is added only to a non-null result, and the
	 * catch is empty because every Java platform must support UTF-8.
	 */
	public ClientAgentMessage parseJsonMessage(byte[] jsonBuf, int offset, int len)
		throws SystemException {
		JsonMessageParser parser = parsers.get();
		ClientAgentMessage imsg = parser.parseJsonMessage(jsonBuf, offset, len, JsonUtil.PARSE_OPTION_UNQUOTED_KEYS);
		if (createRawBodyField && imsg != null) {
			try {
				imsg.setFieldValue("__raw__body__", new String(jsonBuf, offset, len, "UTF-8"));
			}
			catch (java.io.UnsupportedEncodingException e) {
			}
		}
		return imsg;
	}

	public boolean createRawBodyField() {
		return createRawBodyField;
	}
	
	public void setCreateRawBodyField(boolean createRawBodyField) {
		this.createRawBodyField = createRawBodyField;
	}

	/**
	 * Receives callbacks from JsonUtil.parseObjectFields and builds message, record and list type
	 * definitions, keeping one stack entry per open object or array. Objects opened while the
	 * stack is empty become notice messages, nested objects become records and arrays become
	 * lists, each named by the enclosing entry's current key. Failures are thrown as
	 * RuntimeException so they leave the parser, and a SystemException behind one is also kept in
	 * exception for loadMessageDef.
	 */
	private static class MessageDefParserJsonHandler implements SimpleJsonHandler {
		
		/**
		 * The top entry is the type being filled; its fieldName is the most recent key read inside
		 * it, so a nested object or array takes that key as its name.
		 */
		private List<InternalJsonMessageParsingInfo> stack;
		
		/**
		 * Last key read while the stack was empty; it becomes the name and id of the next message
		 * definition.
		 */
		private String fieldName;
		
		/**
		 * Matches a sized type such as "string[10]", capturing the type name and the size digits,
		 * with spaces allowed around each part.
		 */
		private Pattern fieldRegex;
		
		private MessageDefManagerImpl msgMan;
		
		/**
		 * Per-thread String cache handed in by loadMessageDef, used to decode keys and string
		 * values.
		 */
		private SimpleObjectCache cache;
		
		/**
		 * Holds the SystemException from a rejected definition before it is wrapped and thrown.
		 */
		private SystemException exception;
		
		public MessageDefParserJsonHandler(MessageDefManagerImpl msgMan, SimpleObjectCache cache) {
			this.msgMan = msgMan;
			this.cache = cache;
			init();
		}
		
		private void init() {
			stack = new ArrayList<InternalJsonMessageParsingInfo>(4);
			fieldRegex = Pattern.compile("^\\s*(\\w*)\\s*\\[\\s*(\\d*)\\s*\\]\\s*$");
		}
		
		/* (non-Javadoc)
		 * @see sinfo.clientagent.util.SimpleJsonHandler#onBeginObject(java.lang.Object)
		 */
		@Override
		public void onBeginObject(Object context) {
			DataTypeDef typedef = null;
			// With nothing open, the object is a message named by the last root-level key; e.g.
			// the key commonRequestHead followed by an object yields a notice message named
			// commonRequestHead.
			if (stack.isEmpty()) {
				MessageDefImpl defImpl = new MessageDefImpl(fieldName, fieldName, "");
				defImpl.setMessageId(fieldName);
				defImpl.setMessageKind("notice");
				typedef = defImpl;
			}
			else {
				// A list holds one element type, so a second object inside a list whose element
				// type is set is rejected; otherwise the record takes its name from the key just
				// read in the enclosing entry.
				InternalJsonMessageParsingInfo pinfo = stack.get(stack.size()-1);
				if (pinfo.dataType instanceof ListDataTypeDef) {
					ListDataTypeDef listdef = (ListDataTypeDef)pinfo.dataType;
					if (listdef.getElementTypeDef() != null) {
						String errMsg = String.format("unexpected json object: duplicated element type definition for list field %s", listdef.getName());
						throw new RuntimeException(errMsg);
					}
				}
				typedef = new RecordTypeDefImpl(pinfo.fieldName, "", "");
			}
			InternalJsonMessageParsingInfo pinfo = new InternalJsonMessageParsingInfo();
			pinfo.dataType = typedef;
			stack.add(pinfo);
		}

		/* (non-Javadoc)
		 * @see sinfo.clientagent.util.SimpleJsonHandler#onEndObject(java.lang.Object)
		 */
		@Override
		public void onEndObject(Object context) {
			// Message definitions are records too, so this cast covers both the root message and
			// nested records.
			InternalJsonMessageParsingInfo pinfo = stack.get(stack.size()-1);
			RecordTypeDef def = (RecordTypeDef) pinfo.dataType;
			stack.remove(stack.size()-1);
			
			// An empty stack after the pop means a whole message was closed, so it is registered;
			// a SystemException from addMessageType is kept and rethrown wrapped.
			if (stack.isEmpty()) {
				try {
					msgMan.addMessageType((MessageDef)def);
				}
				catch (SystemException e) {
					exception = e;
					String errMsg = String.format("duplicated message definition %s", def.getName());
					throw new RuntimeException(errMsg, e);
				}
				return;
			}
			
			// Otherwise the finished record becomes either a field of the enclosing record, named
			// by that record's current key, or the element type of the enclosing list.
			pinfo = stack.get(stack.size()-1);
			if (pinfo.dataType instanceof RecordTypeDef) {
				RecordTypeDefImpl defImpl = (RecordTypeDefImpl)pinfo.dataType;
				FieldDefImpl fieldDef = new FieldDefImpl(defImpl, pinfo.fieldName, def);
				try {
					defImpl.addFieldDef(fieldDef);
				}
				catch (SystemException e) {
					exception = e;
					String errMsg = String.format("duplicated field %s", fieldDef.getQualifiedName());
					throw new RuntimeException(errMsg, e);
				}
			}
			else {
				ListDataTypeDefImpl listdef = (ListDataTypeDefImpl)pinfo.dataType;
				listdef.setElementTypeDef(def);
			}
		}

		/* (non-Javadoc)
		 * @see sinfo.clientagent.util.SimpleJsonHandler#onBeginArray(java.lang.Object)
		 */
		@Override
		public void onBeginArray(Object context) {
			// Arrays are only allowed as field values or list elements, never as a message; a
			// second array in a list whose element type is already set is rejected.
			String listFieldName = fieldName;
			if (stack.isEmpty()) {
				String errMsg = String.format("unexpected json array %s: an object json value is expected", listFieldName);
				throw new RuntimeException(errMsg);
			}
			InternalJsonMessageParsingInfo pinfo = stack.get(stack.size()-1);
			if (pinfo.dataType instanceof ListDataTypeDef) {
				ListDataTypeDef listdef = (ListDataTypeDef)pinfo.dataType;
				if (listdef.getElementTypeDef() != null) {
					String errMsg = String.format("unexpected json array: duplicated element type definition for list field %s", listdef.getName());
					throw new RuntimeException(errMsg);
				}
			}
			// The list and its element field both start with the enclosing entry's current key;
			// the element field name is overwritten with the list entry's own current key when a
			// string or nested array declares the element type.
			ListDataTypeDefImpl typedef = new ListDataTypeDefImpl(pinfo.fieldName, pinfo.fieldName, "");
			typedef.setElementFieldName(pinfo.fieldName);
			pinfo = new InternalJsonMessageParsingInfo();
			pinfo.dataType = typedef;
			stack.add(pinfo);
		}

		/* (non-Javadoc)
		 * @see sinfo.clientagent.util.SimpleJsonHandler#onEndArray(java.lang.Object)
		 */
		@Override
		public void onEndArray(Object context) {
			String listFieldName = fieldName;
			InternalJsonMessageParsingInfo pinfo = stack.get(stack.size()-1);
			ListDataTypeDef def = (ListDataTypeDef) pinfo.dataType;
			stack.remove(stack.size()-1);
			if (stack.isEmpty()) {
				String errMsg = String.format("unexpected json array %s: an object json value is expected", listFieldName);
				throw new RuntimeException(errMsg);
			}
			// Like onEndObject, the finished list becomes a field of the enclosing record or the
			// element type of an enclosing list; for a nested list the element type name and
			// element field name are set as well.
			pinfo = stack.get(stack.size()-1);
			if (pinfo.dataType instanceof RecordTypeDef) {
				RecordTypeDefImpl defImpl = (RecordTypeDefImpl)pinfo.dataType;
				FieldDefImpl fieldDef = new FieldDefImpl(defImpl, pinfo.fieldName, def);
				try {
					defImpl.addFieldDef(fieldDef);
				}
				catch (SystemException e) {
					exception = e;
					String errMsg = String.format("duplicated field %s", fieldDef.getQualifiedName());
					throw new RuntimeException(errMsg, e);
				}
			}
			else {
				ListDataTypeDefImpl listdef = (ListDataTypeDefImpl)pinfo.dataType;
				listdef.setElementTypeDef(def);
				listdef.setElementTypeName(def.getName());
				listdef.setElementFieldName(pinfo.fieldName);
			}
		}

		/* (non-Javadoc)
		 * @see sinfo.clientagent.util.SimpleJsonHandler#onFieldName(java.lang.Object, int, byte[], int, int)
		 */
		@Override
		public void onFieldName(Object context, int hash, byte[] buf, int offset, int size) {
			String name = (String) cache.cachedObject(hash, buf, offset, size);
			// Root-level keys name messages; a nested key sets the current key of the open entry,
			// and a key inside a list whose element type is already set is rejected.
			if (stack.isEmpty()) {
				fieldName = name;
				return;
			}
			InternalJsonMessageParsingInfo pinfo = stack.get(stack.size()-1);
			if (pinfo.dataType instanceof ListDataTypeDef) {
				ListDataTypeDef listdef = (ListDataTypeDef)pinfo.dataType;
				if (listdef.getElementTypeDef() != null) {
					String errMsg = String.format("unexpected json field name %s for list type %s: duplicated element type definition", name, listdef.getName());
					throw new RuntimeException(errMsg);
				}
			}
			pinfo.fieldName = name;
		}

		/* (non-Javadoc)
		 * @see sinfo.clientagent.util.SimpleJsonHandler#onStringValue(java.lang.Object, int, byte[], int, int)
		 */
		@Override
		public void onStringValue(Object context, int hash, byte[] buf, int offset, int size) {
			String _value = (String) cache.cachedObject(hash, buf, offset, size);
			if (stack.isEmpty()) {
				String errMsg = String.format("unexpected root level string value <%s>", _value);
				throw new RuntimeException(errMsg);
			}
			
			InternalJsonMessageParsingInfo pinfo = stack.get(stack.size()-1);
			
			// a type is written as "string", "number" or with a size, e.g. "string[10]"
			String typename = null;
	        int length = -1;
			// For "string[10]" the regex gives typename string and length 10; a plain "number"
			// fails the regex and keeps length -1, meaning no fixed size. Brackets without digits
			// still match with an empty group, which Integer.parseInt rejects with
			// NumberFormatException.
			Matcher m = fieldRegex.matcher(_value);
			if (m.matches()) {
				typename = m.group(1);
				length = Integer.parseInt(m.group(2));
			}
			else {
				typename = _value.trim();
			}
			
			SimpleTypeDef stdef = null;
			// Only string and number are accepted, mapped to the shared string and decimal simple
			// types; any other name, including an empty one from "[10]", stops loading.
			if (typename.equals("string")) {
				stdef = SimpleTypeDefImpl.STRING_TYPE;
			}
			else if (typename.equals("number")) {
				stdef = SimpleTypeDefImpl.DECIMAL_TYPE;
			}
			else {
				String errMsg = String.format("unexpected type name %s for %s", typename, pinfo.fieldName);
				throw new RuntimeException(errMsg);
			}
			
			// Inside a list the simple type becomes the element type, and only once; inside a
			// record it becomes a field whose max size is the bracket number or -1.
			if (pinfo.dataType instanceof ListDataTypeDef) {
				ListDataTypeDefImpl listdef = (ListDataTypeDefImpl)pinfo.dataType;
				if (listdef.getElementTypeDef() != null) {
					String errMsg = String.format("unexpected json string value %s: type for the enclosing list type %s has already been defined", _value, listdef.getName());
					throw new RuntimeException(errMsg);
				}
				listdef.setElementTypeDef(stdef);
				listdef.setElementTypeName(stdef.getName());
				listdef.setElementFieldName(pinfo.fieldName);
			}
			else {
				RecordTypeDefImpl defImpl = (RecordTypeDefImpl)pinfo.dataType;
				FieldDefImpl fieldDef = new FieldDefImpl(defImpl, pinfo.fieldName, stdef);
				// readOneFieldValueWithFixedFormat refuses a simple field whose max size is
				// negative, so every simple field of a message read in fixed format needs a size.
				fieldDef.setMaxSize(length);
				try {
					defImpl.addFieldDef(fieldDef);
				}
				catch (SystemException e) {
					exception = e;
					String errMsg = String.format("duplicated field %s", fieldDef.getQualifiedName());
					throw new RuntimeException(errMsg, e);
				}
			}
		}

		/* (non-Javadoc)
		 * @see sinfo.clientagent.util.SimpleJsonHandler#onBooleanValue(java.lang.Object, boolean)
		 */
		@Override
		public void onBooleanValue(Object context, boolean value) {
			// Booleans, nulls and numbers are never valid type declarations, so this handler and
			// the next two always throw, naming the field when an entry is open.
			if (stack.isEmpty()) {
				String errMsg = String.format("unexpected root boolean value %s", value ? "true" : "false");
				throw new RuntimeException(errMsg);
			}
			InternalJsonMessageParsingInfo pinfo = stack.get(stack.size()-1);
			String errMsg = String.format("unexpected boolean value %s for field %s", value ? "true" : "false", pinfo.fieldName);
			throw new RuntimeException(errMsg);
		}

		/* (non-Javadoc)
		 * @see sinfo.clientagent.util.SimpleJsonHandler#onNullValue(java.lang.Object)
		 */
		@Override
		public void onNullValue(Object context) {
			if (stack.isEmpty()) {
				String errMsg = String.format("unexpected root null value");
				throw new RuntimeException(errMsg);
			}
			InternalJsonMessageParsingInfo pinfo = stack.get(stack.size()-1);
			String errMsg = String.format("unexpected null for field %s", pinfo.fieldName);
			throw new RuntimeException(errMsg);
		}

		/* (non-Javadoc)
		 * @see sinfo.clientagent.util.SimpleJsonHandler#onNumberValue(java.lang.Object, byte[], int, int)
		 */
		@Override
		public void onNumberValue(Object context, byte[] buf, int offset, int size) {
			// Decoded with the platform default charset, only to quote the value in the error
			// message.
			String valueStr = new String(buf, offset, size);
			if (stack.isEmpty()) {
				String errMsg = String.format("unexpected root number value %s", valueStr);
				throw new RuntimeException(errMsg);
			}
			InternalJsonMessageParsingInfo pinfo = stack.get(stack.size()-1);
			String errMsg = String.format("unexpected number value %s for field %s", valueStr, pinfo.fieldName);
			throw new RuntimeException(errMsg);
		}
		
		/**
		 * loadMessageDef checks this after parsing returns, in addition to unwrapping any
		 * RuntimeException that reaches it.
		 */
		public SystemException getException() {
			return exception;
		}

		/**
		 * One stack entry: the type under construction and the last key read inside it.
		 */
		private static class InternalJsonMessageParsingInfo {
			public DataTypeDef dataType;
			public String fieldName;
		}
	}
	
	/**
	 * Reads the whole stream into memory and feeds it to the handler in extended JSON mode; keys
	 * at the root level name messages, e.g. {"commonRequestHead": {"loginId": "string[10]"}}
	 * defines one message with a 10-byte string field.
	 */
	public void loadMessageDef(String msgDefUrl, InputStream is)
		throws SystemException {
		// The manager is created only once, so repeated calls add to the same set of definitions.
		if (msgMan == null) {
			msgMan = new MessageDefManagerImpl();
		}
		ByteBuffer bb = null;
		try {
			bb = StreamUtil.readStreamDataUntillEOF(is, 4096);
		} 
		catch (java.io.IOException e) {
			throw ClientAgentUtil.wrapException(e);
		}
		SimpleObjectCache cache = caches.get();
		// The cast holds because msgMan is only assigned a MessageDefManagerImpl in this class.
		MessageDefParserJsonHandler handler = new MessageDefParserJsonHandler((MessageDefManagerImpl)msgMan, cache);
		try {
			JsonUtil.parseObjectFields(bb.array(), bb.arrayOffset(), bb.remaining(), handler, null, JsonUtil.PARSE_OPTION_EXTENED_JSON);
		}
		catch (RuntimeException e) {
			if (e.getCause() instanceof SystemException) {
				throw (SystemException)e.getCause();
			}
			throw ClientAgentUtil.wrapException(e);
		}
		if (handler.getException() != null) {
			throw handler.getException();
		}
		// Both common head definitions must exist once this stream has been added, otherwise
		// loading fails with code 16; the definitions parsed from the stream stay registered in
		// msgMan even then.
		commonRequestHeadDef = msgMan.getMessageDefByName("commonRequestHead"); 
		if (commonRequestHeadDef == null) {
			throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
					16, "common request head definition not found", null);
		}
		commonResponseHeadDef = msgMan.getMessageDefByName("commonResponseHead");
		if (commonResponseHeadDef == null) {
			throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain", 16,
					"common response head definition not found", null);
		}
	}

	/**
	 * Reads one field at offset, puts its value in obj[0] and returns the bytes it used. Records
	 * and lists are created here and filled by the record or list readers, which call back into
	 * this method; a simple field takes exactly its max size, e.g. a string[10] field with 12
	 * bytes left yields a 10-byte String and returns 10. The bytes are decoded as UTF-8 without
	 * trimming, so padding stays in the value.
	 */
	private int readOneFieldValueWithFixedFormat(byte[] buf, int offset, int len, String qname, FieldDef def, Object[] obj) 
		throws SystemException {
		DataTypeDef dtdef = def.getType();
		if (dtdef instanceof RecordTypeDef) {
			RecordData record = new MappedRecordData();
			obj[0] = record;
			return readRecordFieldValueWithFixedFormat(buf, offset, len, qname, def, record);
		}
		else if (dtdef instanceof ListDataTypeDef) {
			List<Object> list = new ArrayList<Object>();
			obj[0] = list;
			return readListFieldValueWithFixedFormat(buf, offset, len, qname, def, list);
		}
		// A negative size means the definition gave no [n], so the width is unknown and reading
		// stops with code 7, marked as a system error.
		int fieldSize = def.getMaxSize();
		if (fieldSize < 0) {
			String errMsg = String.format("field size not defined for field %s", qname);
			SystemException se = new SystemException(
					1, "jp.co.sinfo.ClientAgent.ErrorDomain", 
					7, errMsg, null);
			se.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
			throw se;
		}
		// Fewer bytes left than the declared width is also a code 7 system error rather than a
		// short read.
		if (len < fieldSize) {
			String errMsg = String.format("data size check error for field %s: data size(%d) < expected field size(%d)", qname, len, fieldSize);
			SystemException se = new SystemException(
					1, "jp.co.sinfo.ClientAgent.ErrorDomain", 
					7, errMsg, null);
			se.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
			throw se;
		}
		
		int _hash = SimpleObjectCache.hashCode(buf, offset, fieldSize);
		obj[0] = caches.get().cachedObject(_hash, buf, offset, fieldSize);
		return fieldSize;
	}

	/**
	 * Reads the record's fields in definition order from consecutive positions and returns the
	 * record's width. A field named in angle brackets is read but its width is not added, so the
	 * next field starts at the same offset; e.g. "<kind>" of size 2 followed by "code" of size 5
	 * both read from the record's first byte, and the width counts only the 5.
	 */
	private int readRecordFieldValueWithFixedFormat(byte[] buf, int offset, int len, String qname, FieldDef def, RecordData record) 
		throws SystemException {
		int readSize = 0;
		RecordTypeDef recordDef = (RecordTypeDef)def.getType();
		for (FieldDef _def: recordDef.getFieldDefList()) {
			String fieldName = _def.getName();
			// Qualified names are slash-joined paths used only in error messages, e.g.
			// /items[2]/code.
			String qFieldName = qname + "/" + fieldName;
			Object[] obj = new Object[] { null };
			int delta = readOneFieldValueWithFixedFormat(buf, offset+readSize, len-readSize, qFieldName, _def, obj);
			// fields named like "<foo>" do not consume data
			if (!(fieldName.startsWith("<") && fieldName.endsWith(">"))) {
				readSize += delta;
			}
			// Only a simple value can be null here, when decoding gave null; such a field is left
			// unset.
			if (obj[0] != null) {
				record.setFieldValue(fieldName, obj[0]);
			}
		}
		return readSize;
	}
	
	/**
	 * Parses a count prefix of getLengthOfCount bytes as a decimal number in the platform default
	 * charset, then reads that many elements and returns the sum of their widths. The count text
	 * is not trimmed, so " 3" fails as an invalid element count, and a negative count gives an
	 * empty list.
	 */
	private int readListFieldValueWithFixedFormat(byte[] buf, int offset, int len, String qname, FieldDef def, List<Object> list) 
		throws SystemException {
		ListDataTypeDef listDef = (ListDataTypeDef)def.getType();
		int countLen = listDef.getLengthOfCount();
		if (len < countLen) {
			String errMsg = String.format("data size check error for list field %s: data size(%d) < size of list count(%d)", 
					qname, len, countLen);
			SystemException se = new SystemException(
					1, "jp.co.sinfo.ClientAgent.ErrorDomain", 
					7, errMsg, null);
			se.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
			throw se;
		}
		String countStr = new String(buf, offset, countLen);
		int elementCount = 0;
		String listFieldName = qname;
		try {
			elementCount = Integer.parseInt(countStr);
		}
		catch (NumberFormatException e) {
			String errMsg = String.format("invalid element count %s for list field %s", countStr, listFieldName);
			SystemException se = new SystemException(
					1, "jp.co.sinfo.ClientAgent.ErrorDomain", 
					7, errMsg, e);
			se.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
			throw se;
		}
		
		int readSize = 0;
		// One element definition is reused and re-indexed for each element, which works because
		// each element is fully read before setIndex is called again.
		ListElementFieldDefImpl fdef = new ListElementFieldDefImpl(def, listDef);
		for (int i = 0; i < elementCount; ++i) {
			fdef.setIndex(i);
			String qFieldName = String.format("%s[%d]", qname, i);
			Object[] obj = new Object[] { null };
			int delta = readOneFieldValueWithFixedFormat(buf, offset+readSize, len-readSize, qFieldName, fdef, obj);
			readSize += delta;
			list.add(obj[0]);
		}
		return readSize;
	}
	
	/**
	 * Builds a message from fixed-width body data using the definition named msgTypeId; with no
	 * definition the body is kept only as __raw__body__ text and nothing is parsed.
	 */
	public ClientAgentMessage parseFixedFormatMessage(String msgTypeId, byte[] buf,
			int offset, int len) 
		throws SystemException {
		ClientAgentMessage imsg = new MappedMessage();
		imsg.getHeader().setMessageTypeId(msgTypeId);
		MessageDef mdef = msgMan.getMessageDefByName(msgTypeId);
		if (mdef == null) {
			try {
				imsg.setFieldValue("__raw__body__", new String(buf, offset, len, "UTF-8"));
			}
			catch (java.io.UnsupportedEncodingException e) {
			}
			return imsg;
		}
		if (createRawBodyField) {
			try {
				imsg.setFieldValue("__raw__body__", new String(buf, offset, len, "UTF-8"));
			}
			catch (java.io.UnsupportedEncodingException e) {
			}
		}
		// The message itself is the record being filled, wrapped in a synthetic body field so the
		// record reader can take the definition from it; qualified names therefore start with a
		// slash.
		int delta = readRecordFieldValueWithFixedFormat(buf, offset, len, "", new FieldDefImpl(null, "body", mdef), imsg);
		// Bytes past the defined fields are kept as text, e.g. with 100 bytes and 90 consumed the
		// last 10 are stored under __extra_raw__body__.
		if (delta < len) {
			try {
				imsg.setFieldValue("__extra_raw__body__", new String(buf, offset+delta, len-delta, "UTF-8"));
			}
			catch (java.io.UnsupportedEncodingException e) {
			}
		}
		return imsg;
	}
	
	
	/**
	 * Null until loadMessageDef has run.
	 */
	public MessageDefManager getMsgMan() {
		return msgMan;
	}

	/**
	 * Names of request head fields; isRequestHeadField matches them exactly and case-sensitively.
	 */
	private static String[] requestHeadFields = { 
		"fxAccountId", "accountId", "loginId", "serialNo", "requestDateTime"
	};
	
	public static boolean isRequestHeadField(String fname) {
		for (int i = 0; i < requestHeadFields.length; ++i) {
			if (requestHeadFields[i].equals(fname)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Names readMessageHead accepts as header fields; loginId appears in both this set and the
	 * request set.
	 */
	private static String[] responseHeadFields = {
		"status", "responseDateTime", "loginId", "isNotTarget"	
	};
	
	public static boolean isResponseHeadField(String fname) {
		for (int i = 0; i < responseHeadFields.length; ++i) {
			if (responseHeadFields[i].equals(fname)) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see sinfo.clientagent.commongw.api.MessageConverter#parseRawMessage(java.lang.String, byte[], int, int, sinfo.clientagent.api.ClientAgentMessage[])
	 */
	@Override
	public int parseRawMessage(String msgTypeId, byte[] rawBuf, int offset,
			int len, ClientAgentMessage[] imsgs) 
		throws SystemException {
		// Fills imsgs[0], which must have room for one message, and returns the bytes used by head
		// and body together. The head reader stops before the first name it does not take, and the
		// body reader consumes everything left, so a successful call returns len.
		int readLen = 0;
		ClientAgentMessage imsg = new MappedMessage();
		ClientAgentMessageHeader hdr = imsg.getHeader();
		hdr.setMessageTypeId(msgTypeId);
		
		readLen += readMessageHead(msgTypeId, rawBuf, offset+readLen, len-readLen, hdr);
		
		readLen += readRecord(msgTypeId, rawBuf, offset+readLen, len-readLen, imsg);
		
		imsgs[0] = imsg;
		return readLen;
	}
	
	/**
	 * Reads leading name/value pairs whose names are response head fields into hdr and returns the
	 * bytes they used, stopping before the first other name without consuming it. E.g.
	 * status<tab>0<tab>responseDateTime<tab>X<tab>price<tab>10 puts status and responseDateTime in
	 * the header and returns the length up to price.
	 */
	private int readMessageHead(String msgTypeId, byte[] buf, int offset, int len, ClientAgentMessageHeader hdr) 
		throws SystemException {
		int readLen = 0;
		while (readLen < len) {
			String[] fname = new String[] { null };
			int delta = cachedReadSimpleValue(buf, offset+readLen, len-readLen, fname);
			if ("iteratorBase".equals(fname[0])) {
				int _readLen1 = readLen + delta;
				if (_readLen1 < len) {
					// only an errorInfoList belongs to the head; any other list starts the body
					String probe = "errorInfoList";
					byte[] probeBuf = probe.getBytes();
					// A probe needs the full name plus at least one more byte after the
					// iteratorBase token; with less data the head ends before iteratorBase and the
					// body reader handles it.
					if (probeBuf.length + _readLen1 >= len) {
						break;
					}
					int k = 0;
					while (k < probeBuf.length) {
						// A mismatch returns the length before iteratorBase, leaving the whole
						// list to the body; the comparison is a byte prefix, so any list name
						// beginning with errorInfoList is taken as the head's.
						if (buf[offset+_readLen1+k] != probeBuf[k]) {
							return readLen;
						}
						++k;
					}
				}
				else {
					// An iteratorBase as the last token is an error because its list header is
					// missing.
					String errMsg = String.format("unexpected end of record for %s.%s near position %d", msgTypeId, fname[0], offset+readLen);
		        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
		        			16, errMsg, null);
				}
				
				String[] _fname_list = new String[] { null };
				List<String> _field_list = new ArrayList<String>();
				List[] _detail_list = new List[]{ null }; 
				delta = readListField(msgTypeId, buf, offset+_readLen1, len-_readLen1, _fname_list, _field_list, _detail_list);
				// The list is stored under the name from its own header, not under iteratorBase.
				hdr.setFieldValue(_fname_list[0], _detail_list[0]);
				
				readLen = _readLen1 + delta;
			}
			else if (isResponseHeadField(fname[0])) {
				int _readLen1 = readLen+delta;
				if (_readLen1 <= len) {
					String[] fval = new String[] { null };
					delta = cachedReadSimpleValue(buf, offset+readLen+delta, len-readLen-delta, fval);
					// A name with no data left after it stores "" because the reader gives null at
					// the end of data.
					hdr.setFieldValue(fname[0], fval[0] == null ? "" : fval[0]);
					readLen = _readLen1 + delta;
				}
				else {
					String errMsg = String.format("unexpected end of record for %s.%s near position %d", msgTypeId, fname[0], offset+readLen);
		        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
		        			16, errMsg, null);
				}
			}
			else {
				break;
			}
		}
		return readLen;
	}
	
	/**
	 * Reads name/value pairs and lists until the end of the data, so every token after the head
	 * belongs to the body. A name that is the last token gets "", e.g. a trailing memo<tab> stores
	 * memo as empty, while an iteratorBase with nothing after it is an error.
	 */
	private int readRecord(String msgTypeId, byte[] buf, int offset, int len, RecordData data) 
		throws SystemException {
		int readLen = 0;
		while (readLen < len) {
			String[] fname = new String[] { null };
			int delta = cachedReadSimpleValue(buf, offset+readLen, len-readLen, fname);
			if ("iteratorBase".equals(fname[0])) {
				if (readLen+delta < len) {
					String[] _fname_list = new String[] { null };
					List<String> fieldList = new ArrayList<String>();
					List[] detailList = new List[]{ null }; 
					int listDelta = readListField(msgTypeId, buf, offset+readLen+delta, len-readLen-delta, _fname_list, fieldList, detailList);
					data.setFieldValue(_fname_list[0], detailList[0]);
					readLen += delta + listDelta;
				}
				else {
					String errMsg = String.format("unexpected end of record for %s.iteratorBase %s near position %d", msgTypeId, fname[0], offset+readLen);
		        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
		        			16, errMsg, null);
				}
			}
			else {
				if (readLen+delta < len) {
					String[] fval = new String[] { null };
					int valDelta = cachedReadSimpleValue(buf, offset+readLen+delta, len-readLen-delta, fval);
					data.setFieldValue(fname[0], fval[0] == null ? "" : fval[0]);
					readLen += delta + valDelta;
				}
				else {
					// Setting readLen to len ends the loop; this covers a final name with or
					// without its delimiter.
					data.setFieldValue(fname[0], "");
					readLen = len;
				}
			}
		}
		return readLen;
	}
	
	/**
	 * Decodes at most 256 bytes as UTF-8 to quote the data in error messages; a multi-byte
	 * character cut at the limit is replaced by the decoder rather than failing.
	 */
	private static String getPartialData(byte[] buf, int offset, int len) {
		int _len = len < 256 ? len : 256;
		String partial = null;
		try {
			partial = new String(buf, offset, _len, "UTF-8");	
		}
		catch (java.io.UnsupportedEncodingException e) {
			partial = new String(buf, offset, _len);
		}
		return partial;
	}
	
	/**
	 * Reads one list after its iteratorBase token: a header token name,fieldCount,detailCount,
	 * then fieldCount column-name tokens, then detailCount rows of fieldCount value tokens, each
	 * row becoming a MappedRecordData. E.g. items,2,1<tab>code<tab>name<tab>A1<tab>Apple gives
	 * name items and one record with code A1 and name Apple. Results go to fname[0], fieldList and
	 * detailList[0], and the return value is the bytes consumed.
	 */
	private int readListField(String msgTypeId, byte[] buf, int offset, int len, String[] fname, List<String> fieldList, List[] detailList) 
		throws SystemException {
		String[] fval = new String[] { null };
		int delta = cachedReadSimpleValue(buf, offset, len, fval);
		// Null means no bytes were left, so the list header is missing.
		if (fval[0] == null) {
			String errMsg = String.format("invalid list data near position %d<%s...>", offset, getPartialData(buf, offset, len));
        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
        			16, errMsg, null);
		}
		// list header: <name>,<field count>,<details count>
		String[] parts = fval[0].split(",");
		// Comma parts beyond the third are ignored, and each part is trimmed, so counts may carry
		// spaces.
		if (parts.length < 3) {
			String errMsg = String.format("invalid list data near position %d<%s...>", offset, getPartialData(buf, offset, len));
        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
        			16, errMsg, null);
		}
		
		fname[0] = parts[0].trim();
		int fieldCount = 0;
		try {
			fieldCount = Integer.parseInt(parts[1].trim());
		}
		catch (NumberFormatException e) {
			String errMsg = String.format("invalid field count for list data near position %d<%s...>", offset, getPartialData(buf, offset, len));
        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
        			16, errMsg, null);
		}
		int detailCount = 0;
		try {
			detailCount = Integer.parseInt(parts[2].trim());
		}
		catch (NumberFormatException e) {
			String errMsg = String.format("invalid details count for list data near position %d<%s...>", offset, getPartialData(buf, offset, len));
        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
        			16, errMsg, null);
		}
		if (detailCount < 0) {
			String errMsg = String.format("invalid details count for list data near position %d<%s...>", offset, getPartialData(buf, offset, len));
        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
        			16, errMsg, null);
		}
		// The initial capacity is the declared row count capped by the bytes left, so an oversized
		// count cannot force a large allocation before any row is read.
		detailList[0] = new ArrayList<RecordData>(Math.min(detailCount, Math.max(len - delta, 0)));
		int readLen = delta;
		for (int i = 0; i < fieldCount; ++i) {
			// Each column name must start before the end of the data.
			if (readLen >= len) {
				String errMsg = String.format("invalid field names for list data near position %d<%s...>", offset, getPartialData(buf, offset, len));
	        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
	        			16, errMsg, null);
			}
			String[] _fname = new String[] { null };
			int _delta = cachedReadSimpleValue(buf, offset+readLen, len-readLen, _fname);
			readLen += _delta;
			fieldList.add(_fname[0]);
		}
		int k = 0;
		while (k < detailCount) {
			int pos = offset + readLen;
			String qname = String.format("%s.%s[%d]", msgTypeId, fname[0], k);
			RecordData rdata = new MappedRecordData();
			int i = 0;
			while (i < fieldCount) {
				String fname1 = fieldList.get(i);
				if (readLen > len) {
					String errMsg = String.format("invalid data for element %s(%s) near position %d<%s...>", qname, fname1, pos, getPartialData(buf, pos, offset+len-pos));
		        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
		        			16, errMsg, null);
				}
				// Only the last field of a row may be missing at the end of the data, becoming "";
				// running out earlier in a row is an error. With one field per row, every
				// remaining row then holds "".
				if (readLen == len && (i+1) < fieldCount) {
					String errMsg = String.format("invalid data for element %s(%s) near position %d<%s...>", qname, fname1, pos, getPartialData(buf, pos, offset+len-pos));
		        	throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
		        			16, errMsg, null);
				}
				String[] _fval = new String[] { null };
				int _delta = cachedReadSimpleValue(buf, offset+readLen, len-readLen, _fval);
				rdata.setFieldValue(fname1, _fval[0] == null ? "" : _fval[0]);
				readLen += _delta;
				++i;
			}
			detailList[0].add(rdata);
			++k;
		}
		return readLen;
	}
	
	/**
	 * Reads one delimiter-terminated value; returns the bytes consumed, including the delimiter.
	 */
	private int cachedReadSimpleValue(byte[] buf, int offset, int len, String[] val) {
		// The hash of the token bytes is built during the scan and handed to the cache with them.
		// Two adjacent delimiters give "" and 1; data without a delimiter gives all remaining
		// bytes as the value and their count; no bytes at all give null and 0, which callers use
		// to detect the end of data. E.g. ab<tab>c gives ab and 3.
		int i;
		int _hash = SimpleObjectCache.HASH_CODE_INITIAL_VALUE;
		for (i = 0; i < len; ++i) {
        	byte b = buf[offset+i];
        	if (b == FIELD_DELIMITER) {
        		int totalLen = i+1; 
        		if (totalLen > 1) {
            		val[0] = (String) caches.get().cachedObject(_hash, buf, offset, totalLen-1);
        		}
        		else {
        			val[0] = "";
        		}
        		return totalLen;
        	}
        	_hash = SimpleObjectCache.nextHash(_hash, b);
        }
		if (i == 0) {
			val[0] = null;
		}
		else {
    		val[0] = (String) caches.get().cachedObject(_hash, buf, offset, i);
		}
		return i;
	}
	
	/**
	 * Push notifications are not handled by this converter; always returns 0.
	 */
	@Override
	public int parseRawNoticeMessage(String serverKey, byte[] rawBuf, int offset, int len,
			ClientAgentMessage[] imsgs) throws SystemException {
		// imsgs is left untouched.
		return 0;
	}

	/**
	 * Create a wire-format message instance (an IoBlock instance) from the logic message instance.
	 * 
	 * @param imsg A internal message instance that will be sent.
	 * @return the IoBlock holding the wire format message.
	 * @throws SystemException
	 */
	@Override
	public IoBlock objectToRawMessage(ClientAgentMessage imsg) throws SystemException {
		// Writes the header fields named in commonRequestHeadDef, then the body fields of the
		// message's definition, as one tab-separated text; loadMessageDef must have succeeded
		// first. The text is then form URL-encoded as UTF-8, so a tab becomes %09 and a space +,
		// and sent as the single parameter requestParameter.
		ClientAgentMessageHeader hdr = imsg.getHeader();
		String msgTypeId = hdr.getMessageTypeId();
		StringBuilder buf = new StringBuilder(1024);
		writeRecordField("commonRequestHead", commonRequestHeadDef, hdr, buf);
		// The header has already been written when a missing body definition is detected; the
		// buffer is simply dropped with the exception.
		MessageDef mdef = msgMan.getMessageDefByName(msgTypeId); 
		if (mdef == null) {
			String errMsg = String.format("no message definition found for %s", msgTypeId);
			throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
					16, errMsg, null);
		}
		writeRecordField(msgTypeId, mdef, imsg, buf);
		
		try {
			String postData = URLEncoder.encode(buf.toString(), "UTF-8");
			byte[] arr = ("requestParameter=" + postData).getBytes("UTF-8");
			return new IoBlock(arr);
		}
		catch (java.io.UnsupportedEncodingException e) {
			String errMsg = String.format("%s message data contains invalid utf8 characters", msgTypeId);
			throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
					16, errMsg, null);
		}
	}

	/**
	 * Writes each defined field in definition order, taking its value from rdata by name, so
	 * values without a definition are not sent. A tab goes before every field except the first in
	 * the buffer, so header and body join seamlessly; e.g. loginId=u1 then a null serialNo gives
	 * loginId<tab>u1<tab>serialNo<tab>, which readRecord reads back with serialNo empty.
	 */
	private static void writeRecordField(String msgTypeId, RecordTypeDef rtdef, RecordData rdata, StringBuilder buf) 
		throws SystemException {
		for (FieldDef def : rtdef.getFieldDefList()) {
			String fname = def.getName();
			Object value = rdata.getFieldValue(fname);
			String qualifiedName = String.format("%s.%s", msgTypeId, fname);
			if (buf.length() != 0) {
				buf.append(FIELD_DELIMITER);
			}
			writeOneField(qualifiedName, fname, value, buf);
		}
	}
	
	/**
	 * Writes one field as tokens: null as the name with an empty value, a String or Number as name
	 * and value, and a List as iteratorBase followed by the list header, column names and rows
	 * that readListField parses back. The first element decides the list layout.
	 */
	private static void writeOneField(String qualifiedName, String fname, Object value, StringBuilder buf)
		throws SystemException {
		if (value == null) {
			buf.append(fname).append(FIELD_DELIMITER);
		}
		else if (value instanceof List) {
			List list = (List) value;
			// An empty list writes its header with zero columns and zero rows.
			if (list.isEmpty()) {
				buf.append("iteratorBase").append(FIELD_DELIMITER);
				buf.append(fname).append(",0,0");
			}
			else {
				Object elem0 = list.get(0);
				buf.append("iteratorBase").append(FIELD_DELIMITER);
				buf.append(fname);
				// A list of simple values is written as one column whose name drops a trailing
				// List, e.g. codeList [A, B] gives
				// iteratorBase<tab>codeList,1,2<tab>code<tab>A<tab>B; a null element writes an
				// empty value.
				if (elem0 instanceof String || elem0 instanceof Number) {
					buf.append(",").append("1").append(",").append(String.valueOf(list.size()));
					buf.append(FIELD_DELIMITER);
					if (fname.endsWith("List")) {
						String _fname = fname.substring(0, fname.length() - 4);
						buf.append(_fname);
					}
					else {
						buf.append(fname);
					}
					for (int i = 0; i < list.size(); ++i) {
						Object element = list.get(i);
						buf.append(FIELD_DELIMITER);
						String fqName = String.format("%s.%s[%d]", qualifiedName, fname, i);
						if (element instanceof String || element instanceof Number) {
							buf.append(element.toString());
						}
						else if (element != null) {
							String errMsg = String.format("invalid element value for %s", fqName);
							throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
									16, errMsg, null);
						}
					}
				}
				else if (elem0 instanceof RecordData) {
					// Record elements take their column names and count from the first element,
					// and every row writes those columns in that order with "" for a missing
					// value; e.g. two records with code and name give items,2,2, then code and
					// name, then four values.
					RecordData rdata = (RecordData) elem0;
					int _fc = rdata.getFieldCount();
					if (_fc == 0) {
						String errMsg = String.format("invalid record value for 1-th element of %s.%s", qualifiedName, fname);
						throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain", 
								16, errMsg, null);
					}
					buf.append(",").append(rdata.getFieldCount()).append(",").append(list.size());
					List<String> fieldNames = rdata.getFieldNames();
					for (int i = 0; i < _fc; ++i) {
						String fname1 = fieldNames.get(i);
						buf.append(FIELD_DELIMITER).append(fname1);
					}
					for (int i = 0; i < list.size(); ++i) {
						Object rel = list.get(i);
						String fqName = String.format("%s.%s[%d]", qualifiedName, fname, i);
						if (rel instanceof RecordData) {
							RecordData rdata1 = (RecordData) rel;
							for (int j = 0; j < fieldNames.size(); ++j) {
								Object rvalue = rdata1.getFieldValue(fieldNames.get(j));
								buf.append(FIELD_DELIMITER);
								buf.append(rvalue == null ? "" : rvalue.toString());
							}
						}
						else {
							String errMsg = String.format("invalid element value for %s", fqName);
							throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
									16, errMsg, null);
						}
					}
				}
				else if (elem0 instanceof Map) {
					// Map elements work the same way, with columns in the first map's iteration
					// order, which depends on the map implementation; keys are cast to String.
					Map rdata = (Map) elem0;
					int _fc = rdata.size();
					if (_fc == 0) {
						String errMsg = String.format("invalid record value for 1-th element of %s/%s", qualifiedName, fname);
						throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain", 
								16, errMsg, null);
					}
					buf.append(",").append(_fc).append(",").append(list.size());
					List<String> fieldNames = new ArrayList<String>();
					for (Object o : rdata.entrySet()) {
						Map.Entry<String, Object> e = (Map.Entry) o;
						String fname1 = e.getKey();
						buf.append(FIELD_DELIMITER).append(fname1);
						fieldNames.add(fname1);
					}
					for (int i = 0; i < list.size(); ++i) {
						Object rel = list.get(i);
						String fqName = String.format("%s.%s[%d]", qualifiedName, fname, i);
						if (rel instanceof Map) {
							Map rdata1 = (Map) rel;
							for (int j = 0; j < fieldNames.size(); ++j) {
								Object rvalue = rdata1.get(fieldNames.get(j));
								buf.append(FIELD_DELIMITER);
								buf.append(rvalue == null ? "" : rvalue.toString());
							}
						}
						else {
							String errMsg = String.format("invalid element value for %s", fqName);
							throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
									16, errMsg, null);
						}
					}
				}
			}
		}
		else if (value instanceof String || value instanceof Number) {
			buf.append(fname).append(FIELD_DELIMITER).append(value.toString());
		}
		else {
			String errMsg = String.format("invalid value for %s.%s: unknown data type", qualifiedName, fname);
			throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
					16, errMsg, null);
		}
	}

	/* (non-Javadoc)
	 * @see sinfo.clientagent.commongw.api.MessageConverter#initialize(sinfo.clientagent.api.PropertySet)
	 */
	@Override
	public void initialize(PropertySet props) 
		throws SystemException {
		
	}
}
