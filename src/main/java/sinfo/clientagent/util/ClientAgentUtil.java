package sinfo.clientagent.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedMessageHeader;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * A set of utility functions for Client Agent business implementation.
 */
public final class ClientAgentUtil {
    /**
     * Do nothing constructors.
     */
    private ClientAgentUtil() {
    }

    /**
     * Dump one simple (Number,String) field to string builder.
     * 
     * @param name the field name.
     * @param value the field value.
     * @param indent the indentation spaces.
     * @param out the output string builder.
     */
    private static void dumpSimpleField(String name, Object value, int indent, StringBuilder out) {
        // With indent 2, name "a" and value "x" this writes "  a=<x>" and a newline.
        out.append(StringUtil.stringByRepeatingCharacter(' ', indent)).append(name).append("=");
        if (value instanceof String) {
            out.append("<").append((String) value).append(">\n");
        } else if (value instanceof Number) {
            out.append("<").append(value.toString()).append(">\n");
        } else {
            // Other values are printed through toString without brackets, so value must be
            // non-null here.
            out.append("<object>").append(value.toString()).append("\n");
        }
    }

    /**
     * Dump one pair of a field for a record or message into string buffer.
     * 
     * @param name the field name.
     * @param value the pair value.
     * @param indent the indent spaces to add before the dump display.
     * @param out the output string builder.
     */
    private static void dumpOneField(String name, Object value, int indent, StringBuilder out) {
        // RecordData is tested before Map, so a value that is both is printed through its field
        // names.
        if (value instanceof RecordData) {
            dumpRecord(name, (RecordData) value, indent, out);
            return;
        }
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, ?> map = (Map<String, ?>) value;
            dumpRecord(name, map, indent, out);
            return;
        }
        if (value instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) value;
            String n = StringUtil.stringByRepeatingCharacter(' ', indent);
            // A list prints its size, then each element one level deeper under the name "[i]".
            out.append(n).append(name).append("=List(").append(list.size()).append(")[").append("\n");
            for (int i = 0; i < list.size(); ++i) {
                Object one = list.get(i);
                String itemName = "[" + String.valueOf(i) + "]";
                dumpOneField(itemName, one, indent + 1, out);
            }
            out.append(n).append("]\n");
            return;
        }
        // instanceof is false for null, so null values arrive here. They are handled before
        // dumpSimpleField would call toString on them.
        if (value == null) {
            out.append(StringUtil.stringByRepeatingCharacter(' ', indent)).append(name).append("=null\n");
            return;
        }
        dumpSimpleField(name, value, indent, out);
    }

    /**
     * Dump an extend message instance's field contents to the given print stream. The dump is in multileveled with indentation
     * format.
     * 
     * @param msg the message instance to display.
     * @param point a type tag for this message content, this field's value might be a conversion point name.
     * @param ps the destination print stream to display the filed contents.
     */
    public static void dumpMessage(ClientAgentMessage msg, String point, PrintStream ps) {
        String now = DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis());
        StringBuilder buf = new StringBuilder();
        // Header and message are both passed to the RecordData overload of dumpRecord, so both
        // must be RecordData.
        buf.append("[").append(now).append("][").append(point).append("]messageId=").append(msg.getHeader().getMessageTypeId())
                .append("\n");
        dumpRecord("header", msg.getHeader(), 0, buf);

        dumpRecord("body", msg, 0, buf);
        ps.append(buf.toString());
        // The buffer already ends in a newline, so println leaves a blank line between successive
        // dumps.
        ps.println();
    }

    /**
     * Dump a record contents to the given string buffer with indent level indicated.
     * 
     * @param name the record name.
     * @param record the record instance to dump.
     * @param indent the indentation spaces to indent the record contents.
     * @param out the outpu string builder.
     */
    private static void dumpRecord(String name, RecordData record, int indent, StringBuilder out) {
        String n = StringUtil.stringByRepeatingCharacter(' ', indent);
        out.append(n).append(name).append("=").append("{\n");
        // Fields print in the order getFieldNames returns them.
        for (String fn : record.getFieldNames()) {
            Object fv = record.getFieldValue(fn);
            dumpOneField(fn, fv, indent + 1, out);
        }
        out.append(n).append("}\n");
    }

    /**
     * Dump a map contents to the given string buffer with indent level indicated.
     * 
     * @param name the record name.
     * @param map the map instance to dump.
     * @param indent the indentation spaces to indent the record contents.
     * @param out the outpu string builder.
     */
    private static void dumpRecord(String name, Map<String, ?> map, int indent, StringBuilder out) {
        String n = StringUtil.stringByRepeatingCharacter(' ', indent);
        out.append(n).append(name).append("=").append("{\n");
        // Entries print in the map's own iteration order.
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            dumpOneField(entry.getKey(), entry.getValue(), indent + 1, out);
        }
        out.append(n).append("}\n");
    }

    /**
     * Utility to dump an HTTP request for debugging purpose.
     * <p>
     * The method dump the request properties from the given URL connection and the data that is written before by the
     * caller.
     * </p>
     * 
     * @param connDesc display string describing the URL connection.
     * @param conn the URL connection instance.
     * @param buffer the buffer that contain the request binary data.
     * @param offset the starting offset of the data in the buffer.
     * @param length the size of the data in the buffer.
     */
    public static void dumpRequestInfo(String connDesc, URLConnection conn, byte[] buffer, int offset, int length) {
        StringBuilder out = new StringBuilder("[");
        out.append(Thread.currentThread().getName()).append(" ").append(DateTimeUtil.formatDisplayTime(System.currentTimeMillis()))
                .append("]requesting ").append(connDesc).append("=").append(conn.getURL().toString());
        if (conn instanceof HttpURLConnection) {
            HttpURLConnection httpc = (HttpURLConnection) conn;
            out.append(", httpMethod=").append(httpc.getRequestMethod());
        }
        out.append("\n");
        // Each property prints on its own line, with multiple values joined by ";".
        for (Map.Entry<String, List<String>> hitem : conn.getRequestProperties().entrySet()) {
            String hname = hitem.getKey();
            List<String> hval = hitem.getValue();
            out.append(hname).append(":");
            for (int i = 0; i < hval.size(); ++i) {
                if (i != 0) {
                    out.append(";");
                }
                out.append(hval.get(i));
            }
            out.append("\n");
        }
        // A length of zero or less skips the body and leaves buffer untouched.
        if (length > 0) {
            // The platform default charset is used, so non-text bodies may print garbled.
            String body = new String(buffer, offset, length);
            out.append("requestBody=\n").append(body).append("\n");
        }
        System.out.println(out.toString());
    }

    /**
     * Utility to dump an HTTP response information for debugging purpose.
     * <p>
     * The method dump the http headers, response information, from the given URL connection and the data that is read from
     * the response.
     * </p>
     * 
     * @param connDesc display string describing the URL connection.
     * @param conn the URL connection instance.
     * @param buffer the buffer that contain the response binary data.
     * @param offset the starting offset of the data in the buffer.
     * @param length the size of the data in the buffer.
     */
    public static void dumpResponseInfo(String connDesc, URLConnection conn, byte[] buffer, int offset, int length) {
        StringBuilder out = new StringBuilder("[");
        out.append(Thread.currentThread().getName()).append(" ").append(DateTimeUtil.formatSimpleDisplayTime(System.currentTimeMillis()))
                .append("]response ").append(connDesc).append("=").append(conn.getURL().toString());
        if (conn instanceof HttpURLConnection) {
            HttpURLConnection httpc = (HttpURLConnection) conn;
            out.append(";httpMethod=").append(httpc.getRequestMethod());
        }
        out.append("\n");
        // HttpURLConnection reports the status line under a null key, which prints as "null:".
        for (Map.Entry<String, List<String>> hitem : conn.getHeaderFields().entrySet()) {
            String hname = hitem.getKey();
            List<String> hval = hitem.getValue();
            out.append(hname).append(":");
            for (int i = 0; i < hval.size(); ++i) {
                if (i != 0) {
                    out.append(";");
                }
                out.append(hval.get(i));
            }
            out.append("\n");
        }
        if (length > 0) {
            out.append(String.valueOf(length)).append(" bytes response data=\n");
            out.append(new String(buffer, offset, length));
        }
        System.out.println(out.toString());
    }

    /**
     * Extract the nested {@link SystemException} from the given {@link Throwable} and return it. Otherwise, create a new
     * SystemException and return it.
     * 
     * @param exc the Thrown exception.
     * @return the extracted 'SystemException' or a newly created instance.
     */
    public static SystemException wrapException(Throwable exc) {
        Throwable err = exc;
        // The cause chain is walked from the outside in. The first SystemException found is
        // returned as is, so it is never wrapped twice.
        while (err != null) {
            if (err instanceof SystemException) {
                return (SystemException) err;
            }
            err = err.getCause();
        }
        // The message comes from the outermost exception, which is also kept as the cause.
        return new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", -1,
                "unexpected exception: " + exc.getLocalizedMessage(), exc);
    }

    /**
     * Unsubscribe a subscription request on another thread with a delay of some milliseconds.
     * 
     * @param delayInMilli the number in milliseconds to wait until unsubscribe the suscription.
     * @param agent the agent that subscribe the contents.
     * @param dest the subscription's dest.
     * @param id the subscription's id.
     */
    public static void unsubscribeAfterDelay(int delayInMilli, final ClientAgent agent, final String dest, final String id) {
        // The container's invocation handler decides when and on which thread this runs. The
        // parameters are final so the anonymous class can capture them.
        ClientAgentContainer.getInstance().getInvocationHandler().invokeAfterDelay(delayInMilli, new Runnable() {
            @Override
            public void run() {
                agent.unsubscribe(dest, id);
            }
        });
    }

    /**
     * Copy a {@link ClientAgentMessage} instance contents into a new instance of the same message. The copy is deep except for
     * binary types.
     * 
     * @param model the message model instance to copy from.
     * @return the new instance (with copied contents).
     */
    public static ClientAgentMessage copyMessage(ClientAgentMessage model) {
        // The header is copied first, then every field value through copyField.
        ClientAgentMessage newMsg = new MappedMessage(ClientAgentUtil.copyMessageHeader(model.getHeader()));
        for (String fname : model.getFieldNames()) {
            Object val = copyField(model.getFieldValue(fname));
            newMsg.setFieldValue(fname, val);
        }
        return newMsg;
    }

    /**
     * Copy a message header into a new instance with same field names and values. Deep copy except for binary values.
     * 
     * @param model the model to copy from.
     * @return the new instance.
     */
    public static ClientAgentMessageHeader copyMessageHeader(ClientAgentMessageHeader model) {
        ClientAgentMessageHeader newHdr = new MappedMessageHeader();
        newHdr.setMessageKind(model.getMessageKind());
        newHdr.setMessageTypeId(model.getMessageTypeId());
        newHdr.setRequestId(model.getRequestId());
        // Header field values are set as they are, so nested objects stay shared with the model.
        for (String fname : model.getFieldNames()) {
            Object fval = model.getFieldValue(fname);
            newHdr.setFieldValue(fname, fval);
        }
        return newHdr;
    }

    /**
     * Copy one field value instance(recursively except binary data).
     * 
     * @param model the field value to copy from.
     * @return the new instance.
     */
    public static Object copyField(Object model) {
        // Header and message are checked before RecordData because both are RecordData. Otherwise
        // they would be copied as a plain MappedRecordData, losing their type and header.
        if (model instanceof ClientAgentMessageHeader) {
            return copyMessageHeader((ClientAgentMessageHeader) model);
        }
        if (model instanceof ClientAgentMessage) {
            return copyMessage((ClientAgentMessage) model);
        }
        if (model instanceof RecordData) {
            RecordData ret = new MappedRecordData();
            for (String fn : ((RecordData) model).getFieldNames()) {
                Object ov = copyField(((RecordData) model).getFieldValue(fn));
                // Record field values are copied recursively through copyField.
                ret.setFieldValue(fn, ov);
            }
            return ret;
        }
        if (model instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<Object> model2 = (List<Object>) model;
            // The list is presized to the model's size, and each element goes through copyField,
            // so nested lists become new lists.
            List<Object> ret = new ArrayList<Object>(model2.size());
            for (Object o : model2) {
                Object ov = copyField(o);
                ret.add(ov);
            }
            return ret;
        }
        // Maps, byte arrays, strings, numbers and null are returned as the same reference.
        return model;
    }

    /**
     * Get the stack trace of the given Throwable as a String for debugging purposes.
     * 
     * @param exc the Throwable to display stack trace.
     * @return the stack trace String.
     */
    public static String getStatckTraceString(Throwable exc) {
        StringWriter strw = new StringWriter(1024);
        // PrintWriter adds no buffer of its own over a Writer, so the trace reaches strw without a
        // flush.
        PrintWriter pw = new PrintWriter(strw, false);
        exc.printStackTrace(pw);
        return strw.toString();
    }
}
