/*
 * Parses JSON held as bytes in a push style, calling a SimpleJsonHandler for each object or array
 * start and end, field name and scalar value, and also escapes Java text for JSON output. Each
 * public parse method builds a fresh JsonParsingContext holding the buffer, a cursor, the
 * exclusive end bound, the option bits and a scratch byte array, then hands it to
 * recursive-descent helpers that all advance the same cursor. Strings and numbers are decoded into
 * the scratch array from index 0 and given to the handler as array, offset and length, with
 * strings and keys also carrying a multiply-by-33 hash of their decoded bytes. Every parse method
 * returns how many bytes the cursor moved, so callers can continue from pos plus the result.
 * Malformed input is reported as a SystemException whose message includes the position and up to
 * 256 following bytes.
 */
package sinfo.clientagent.util;

import sinfo.clientagent.impl.SimpleObjectCache;
import sinfo.common.exceptions.SystemException;

/**
 * <p>
 * <b> FOR INTERNAL USE ONLY </b>
 * </p>
 * <p>
 * JSON utilities
 * </p>
 * 
 */
public final class JsonUtil {

    /**
     * No instances are made; every member is static.
     */
    private JsonUtil(){
    }

    // options for serialization

    /**
     * Options for serialization.
     * Human readable output.
     * 
     */
    public final static int SERIALIZE_OPTION_HUMAN_READABLE = 0x01;
    /**
     * Options for serialization.
     * If enabled, forward slashes ('/') will be escaped (with a backslash
     * character).
     * 
     */
    public final static int SERIALIZE_OPTION_ESCAPE_FORWARD_SLASHES = 0x04;
    /**
     * Options for serialization.
     * Keys are written without quotes. This option violates JSON standards.
     * 
     */
    public final static int SERIALIZE_OPTION_UNQUOTED_KEYS = 0x08;

    /**
     * Options for parsing. Parse with strict JSON specification.
     * 
     */
    public final static int PARSE_OPTION_STRICT = 0x01;
    /**
     * Options for parsing. Allows line comments begin with "//".
     * 
     */
    public final static int PARSE_OPTION_DOUBLE_SLASH_COMMENTS = 0x02;
    /**
     * Options for parsing. Allows line comments begin with "#".
     * 
     */
    public final static int PARSE_OPTION_SHARP_LINE_COMMENTS = 0x04;
    /**
     * Options for parsing. Equals
     * ({@link #PARSE_OPTION_DOUBLE_SLASH_COMMENTS} |
     * {@link #PARSE_OPTION_SHARP_LINE_COMMENTS}).
     * 
     */
    public final static int PARSE_OPTION_COMMENTS = 0x06;
    /**
     * Options for parsing. Allows keys which are not quoted.
     * 
     */
    public final static int PARSE_OPTION_UNQUOTED_KEYS = 0x08;
    /**
     * Options for parsing. Combines comments, unquoted keys and trailing
     * commas (0x02 | 0x04 | 0x08 | 0x10).
     * 
     */
    public final static int PARSE_OPTION_EXTENED_JSON = 0x1E;
    /**
     * Options for parsing. Has the same value as
     * {@link #PARSE_OPTION_TRAILING_COMMAS}.
     * 
     */
    public final static int PARSE_OPTION_UNICODE_NEW_LINES = 0x10;
    /**
     * Options for parsing. Allows the last element to have a comma.
     * 
     */
    public final static int PARSE_OPTION_TRAILING_COMMAS = 0x10;

    /**
     * Writes <code>str</code> to <code>out</code> in JSON string style.
     * 
     * @param str
     *            the string.
     * @param out
     *            the builder to receive characters.
     * @param option
     *            options.
     * 
     */
    public static void writeUnquotedJsonStringValue(CharSequence str, StringBuilder out, int option) {
        // Walks the input one UTF-16 char at a time and appends to out without adding surrounding
        // quotes, so the caller writes those. Only the SERIALIZE_OPTION_ESCAPE_FORWARD_SLASHES bit
        // of option is read here. Example: a"b/c with that bit set becomes a\"b\/c, and without it
        // a\"b/c.
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (c == '"') {
                out.append('\\');
                out.append('"');
            } else if (c == '\\') {
                out.append('\\');
                out.append('\\');
            } else if (c == '/') {
                // A slash needs no escaping in JSON, so it is escaped only on request.
                if ((option & SERIALIZE_OPTION_ESCAPE_FORWARD_SLASHES) != 0) {
                    out.append('\\');
                    out.append('/');
                } else {
                    out.append('/');
                }
            } else if (c == '\n') {
                out.append('\\');
                out.append('n');
            } else if (c == '\r') {
                out.append('\\');
                out.append('r');
            } else if (c == '\t') {
                out.append('\\');
                out.append('t');
            } else if (c == '\f') {
                out.append('\\');
                out.append('f');
            } else if (c == '\b') {
                out.append('\\');
                out.append('b');
            } else if (Character.isHighSurrogate(c)) {
                out.append('\\');
                out.append('u');
                int codePoint = c;
                out.append(String.format("%04x", codePoint));
            } else if (Character.isLowSurrogate(c)) {
                out.append('\\');
                out.append('u');
                int codePoint = c;
                out.append(String.format("%04x", codePoint));
            } else if (c <= 0x1F) {
                out.append('\\');
                out.append('u');
                int codePoint = c;
                out.append(String.format("%04x", codePoint));
            } else {
                // Everything else, including DEL and non-ASCII characters of the Basic
                // Multilingual Plane, is appended unchanged.
                out.append(c);
            }
        }
    }

    /**
     * Parses until an object is completed.
     * The completed object must begin with '{' and end with '}'.
     * 
     * 
     * @param buf
     *            the buffer which contains JSON data.
     * @param pos
     *            the offset of data.
     * @param len
     *            the count of valid bytes.
     * @param handler
     *            the callback receiver.
     * @param handlerArg
     *            additional argument passed to <code>handler</code>.
     * @param parseOption
     *            JSON parse options.
     * @return how many bytes are consumed.
     * @throws SystemException
     *             if any.
     */
    public static int parseOneObject(byte[] buf, int pos, int len,
            SimpleJsonHandler handler, Object handlerArg, int parseOption) throws SystemException {
        // Each call gets its own context, so separate calls share no parsing state; handler and
        // handlerArg are passed along to every callback.
        JsonParsingContext env = new JsonParsingContext();
        env.options = parseOption;
        env.handler = handler;
        env.userObj = handlerArg;
        env.buf = buf;
        env.pos = pos;
        env.len = len;
        // end is the exclusive bound; the helpers compare the cursor against end rather than
        // against buf.length.
        env.end = pos + len;
        env.startPos = pos;
        env.str = new byte[len]; // 文字列の途中の状態を一時退避するバッファを生成
        // Leading whitespace, and comments when enabled, is skipped and counted in the returned
        // total.
        JsonUtil.skipWhiteSpaces(env);
        // matchTag verifies the opening brace and moves past it; the next line steps back so
        // matchOneJsonValue sees '{' and emits onBeginObject itself. Without the step back the
        // body would be read as a bare value instead of as fields.
        matchTag(env, '{');
        env.pos--;
        matchOneJsonValue(env);
        // The count runs from the original pos to just after the closing '}'; whitespace after it
        // is not consumed. Example: "  {}" starting at pos 0 returns 4.
        return env.pos - pos;
    }

    /**
     * Parses JSON object fields.
     * This function does not expect the braces enclosing the fields.
     * 
     * 
     * @param buf
     *            the buffer which contains JSON data.
     * @param pos
     *            the offset of data.
     * @param len
     *            the count of valid bytes.
     * @param handler
     *            the callback receiver.
     * @param handlerArg
     *            additional argument passed to <code>handler</code>.
     * @param parseOption
     *            JSON option.
     * @return how many bytes are consumed.
     * @throws SystemException
     *             if any.
     */
    public static int parseObjectFields(byte[] buf, int pos, int len,
            SimpleJsonHandler handler, Object handlerArg, int parseOption) throws SystemException {
        // Same context setup as parseOneObject; the scratch array again has len bytes so any
        // decoded key or value fits.
        JsonParsingContext env = new JsonParsingContext();
        env.options = parseOption;
        env.handler = handler;
        env.userObj = handlerArg;
        env.buf = buf;
        env.pos = pos;
        env.len = len;
        env.end = pos + len;
        env.startPos = pos;
        env.str = new byte[len];
        JsonUtil.skipWhiteSpaces(env);
        // Only the fields are parsed: no onBeginObject or onEndObject is sent, and parsing stops
        // without error either at end of data or at a '}' that is left unconsumed and uncounted.
        // Example: "a":1 with no braces calls onFieldName then onNumberValue and returns 5.
        matchObjectFields(env);
        return env.pos - pos;
    }

    /**
     * Parses until an JSON array is completed.
     * The completed array must begin with '[' and end with ']'.
     * 
     * 
     * @param buf
     *            the buffer which contains JSON data.
     * @param pos
     *            the offset of data.
     * @param len
     *            the count of valid bytes.
     * @param handler
     *            the callback receiver.
     * @param handlerArg
     *            additional argument passed to <code>handler</code>.
     * @param parseOption
     *            JSON option.
     * @return how many bytes are consumed.
     * @throws SystemException
     *             if any.
     */
    public static int parseOneArray(byte[] buf, int pos, int len,
            SimpleJsonHandler handler, Object handlerArg, int parseOption) throws SystemException {
        JsonParsingContext env = new JsonParsingContext();
        env.options = parseOption;
        env.handler = handler;
        env.userObj = handlerArg;
        env.buf = buf;
        env.pos = pos;
        env.startPos = pos;
        env.len = len;
        env.end = pos + len;
        env.str = new byte[len];
        JsonUtil.skipWhiteSpaces(env);

        // As in parseOneObject, the '[' is verified and the cursor then steps back one so
        // matchOneJsonValue emits onBeginArray and reads through the matching ']'.
        matchTag(env, '[');
        env.pos--;
        matchOneJsonValue(env);
        // The result covers any leading whitespace plus the array up to and including its closing
        // ']'.
        return env.pos - pos;
    }

    /**
     * Parses until a single JSON value is completed.
     * The completed value may be an array, an object, a string, null, true,
     * false, or a number.
     * 
     * 
     * @param buf
     *            the buffer which contains JSON data.
     * @param pos
     *            the offset of data.
     * @param len
     *            the count of valid bytes.
     * @param handler
     *            the callback receiver.
     * @param handlerArg
     *            additional argument passed to <code>handler</code>.
     * @param parseOption
     *            JSON option.
     * @return how many bytes are consumed.
     * @throws SystemException
     *             if any.
     */
    public static int parseOneJsonValue(byte[] buf, int pos, int len,
            SimpleJsonHandler handler, Object handlerArg, int parseOption) throws SystemException {
        JsonParsingContext env = new JsonParsingContext();
        env.options = parseOption;
        env.handler = handler;
        env.userObj = handlerArg;
        env.buf = buf;
        env.pos = pos;
        env.startPos = pos;
        env.len = len;
        env.end = pos + len;
        env.str = new byte[len];
        skipWhiteSpaces(env);
        // Any value kind is accepted here. If only whitespace remains, matchOneJsonValue sees end
        // of data and makes no callback, so "   " returns 3 with the handler untouched.
        matchOneJsonValue(env);
        return env.pos - pos;
    }

    /**
     * Dispatches on the first byte at the cursor and recurses for containers: an object goes
     * through matchObjectFields, which calls back into this method for each value, and arrays do
     * the same through matchArrayElements. At end of data it returns without any callback.
     */
    private static void matchOneJsonValue(JsonParsingContext env) throws SystemException {
        if (env.pos >= env.end) {
            return;
        }
        byte c = env.buf[env.pos];
        if (c == '"') {
            // Quoted String value
            ++env.pos;
            // readStringValue leaves the cursor on the closing quote, on a 0 byte, or at end of
            // data, so matchTag below is what rejects an unterminated string.
            int size = readStringValue(env);
            matchTag(env, '"');
            // The handler sees bytes 0 to size-1 of the shared scratch array, and the next string,
            // key or number overwrites them, so a handler must copy what it keeps before
            // returning.
            env.handler.onStringValue(env.userObj, env.hashCode, env.str, 0, size);
        } else if (c == '{') {
            // Begin Object
            ++env.pos; // skip tag
            env.handler.onBeginObject(env.userObj);
            // matchObjectFields stops in front of '}' without consuming it, leaving matchTag to
            // require it; if data ends first, the error is raised here.
            matchObjectFields(env);
            matchTag(env, '}');
            env.handler.onEndObject(env.userObj);
        } else if (c == '[') {
            // Begin Array
            ++env.pos; // skip tag
            env.handler.onBeginArray(env.userObj);
            // The array body stops in front of ']' the same way, and matchTag requires the
            // bracket.
            matchArrayElements(env);
            matchTag(env, ']');
            env.handler.onEndArray(env.userObj);
        } else if (c == 't') {
            // "true"
            matchTrueValue(env);
            // matchTrueValue throws unless the four bytes spell true; the byte after them is not
            // examined, so "truex" reports true and leaves x for whichever step runs next.
            env.handler.onBooleanValue(env.userObj, true);
        } else if (c == 'f') {
            // "false"
            matchFalseValue(env);
            env.handler.onBooleanValue(env.userObj, false);
        } else if (c == 'n') {
            // "null"
            matchNullValue(env);
            env.handler.onNullValue(env.userObj);
        } else {
            // number value
            int size = matchNumberValue(env, env.str, 0); // length of number
            // Any first byte not matched above lands in the number branch, so a stray character is
            // reported as an invalid number. The number is handed over as its text bytes, not
            // converted.
            env.handler.onNumberValue(env.userObj, env.str, 0, size);
        }
    }

    /**
     * Reads name and value pairs until '}' or end of data, emitting onFieldName followed by the
     * value's own callbacks for each pair. nComma counts the fields started: the first needs no
     * leading comma and every later one must be preceded by ','. Example: "a":1,"b":true gives
     * onFieldName, onNumberValue, onFieldName, onBooleanValue.
     */
    private static void matchObjectFields(JsonParsingContext env) throws SystemException {
        byte c;
        boolean isQuoted;
        int keyLen;
        int nComma = 0;

        while (env.pos < env.end) {
            // Skip Whitespaces
            skipWhiteSpaces(env);
            // End of data ends the list without error; an unclosed object is then caught by the
            // caller's matchTag('}').
            if (env.pos == env.end) {
                break;
            }
            c = env.buf[env.pos];
            // The closing brace is left under the cursor for the caller, so an empty object {}
            // produces only the begin and end callbacks.
            if (c == '}') {
                break;
            }

            // Comma
            if (nComma > 0) {
                // Comma before the second and later fields; whitespace was already skipped so the
                // comma may follow spaces or comments.
                matchTag(env, ',');
            }
            ++nComma;

            // Skip Whitespaces
            skipWhiteSpaces(env);
            // With trailing commas allowed, a '}' right after a comma ends the list, so {"a":1,}
            // is accepted. Without the option this position is parsed as a key, and with quoted
            // keys the '}' fails the '"' check.
            if ((env.options & PARSE_OPTION_TRAILING_COMMAS) != 0) {
                if (env.pos < env.end && env.buf[env.pos] == '}') {
                    break;
                }
            }

            // Quote
            if ((env.options & PARSE_OPTION_UNQUOTED_KEYS) != 0) {
                // An unquoted key runs up to ':'; on '"', '\\', '[', '{' or ',' the key is read as a quoted one
                int hashValue = SimpleObjectCache.HASH_CODE_INITIAL_VALUE;
                // The start is kept so that a key found to need quoted parsing can be re-read from
                // its first byte.
                int start = env.pos;
                keyLen = 0;
                isQuoted = false;
                // Unquoted key bytes are copied raw into env.str with no escape processing.
                // Whitespace is not a stop byte, so text between the key and ':' joins the key:
                // abc : 1 yields the 4-byte key "abc ".
                while (env.pos < env.end) {
                    c = env.buf[env.pos];
                    // On a quote, backslash, bracket, brace or comma the bytes copied so far are
                    // dropped and the cursor restored; keyLen is then overwritten by
                    // readStringValue, so the partial copy has no effect.
                    if (c == '"' || c == '\\' || c == '[' || c == '{' || c == ',') {
                        env.pos = start;
                        isQuoted = true;
                        break;
                    }
                    if (c == ':') {
                        break;
                    }
                    env.str[keyLen++] = env.buf[env.pos++];
                    // This is the same multiply-by-33-and-add step readStringValue uses, from the
                    // same initial value, so a key's bytes hash alike whether the key arrived
                    // quoted or not. Bytes are signed, so values 0x80 and above add negative
                    // amounts.
                    hashValue = ((hashValue << 5) + hashValue) + c;
                }
                // This hash is what onFieldName receives for an unquoted key; on the quoted path
                // readStringValue replaces it.
                env.hashCode = hashValue;
            } else {
                keyLen = 0;
                // Without the unquoted-keys option every key must start with a quote.
                isQuoted = true;
            }
            if (isQuoted) {
                // Quoted keys are decoded by readStringValue exactly like string values, escapes
                // included, and the key length comes from its return value.
                matchTag(env, '"');
                keyLen = readStringValue(env);
                matchTag(env, '"');
            }
            // The key is bytes 0 to keyLen-1 of env.str; the value parsed next reuses that array,
            // so the handler must take the key now.
            env.handler.onFieldName(env.userObj, env.hashCode, env.str, 0, keyLen);
            // Skip Whitespaces
            skipWhiteSpaces(env);
            // Colon
            matchTag(env, ':');
            // Skip Whitespaces
            skipWhiteSpaces(env);
            // Value
            matchOneJsonValue(env);
        }
        return;
    }

    /**
     * Reads comma-separated elements until ']' or end of data, using the same comma counting as
     * matchObjectFields; each element goes through matchOneJsonValue. Example: [1, "x"] gives
     * onNumberValue then onStringValue.
     */
    private static void matchArrayElements(JsonParsingContext env) throws SystemException {
        // Read JSON array
        int nComma = 0;
        while (true) {
            // Skip Whitespaces
            skipWhiteSpaces(env);
            // End of data ends the loop; an unclosed array is then rejected by the caller's
            // matchTag(']').
            if (env.pos == env.end) {
                break;
            }
            byte c = env.buf[env.pos];
            // The closing bracket stays under the cursor, so [] yields only the begin and end
            // callbacks.
            if (c == ']') {
                break;
            }

            // Comma
            if (nComma > 0) {
                // Every element after the first needs a preceding comma, so [1 2] fails here with
                // "',' is expected".
                matchTag(env, ',');
            }
            ++nComma;

            // Skip Whitespaces
            skipWhiteSpaces(env);
            // With trailing commas allowed, [1,] is accepted. Without the option,
            // matchOneJsonValue sees ']' and reports it as an invalid number.
            if ((env.options & PARSE_OPTION_TRAILING_COMMAS) != 0) {
                if (env.pos < env.end && env.buf[env.pos] == ']') {
                    break;
                }
            }

            // Value
            matchOneJsonValue(env);
        }
        return;
    }

    private static int utf8Encode(int cp, byte[] buf, int pos) {

        int size;
        // Each branch picks the shortest form whose payload bits hold cp: 7, 11, 16, 21, 26 or 31
        // bits.
        if (cp <= 0x7f) {
            size = 1; // 7bit
            buf[pos] = (byte) (cp);
        } else if (cp <= 0x07ff) {
            size = 2; // UTF8 may take 2 bytes (11 bit)
            buf[pos] = (byte) (0xc0 | ((cp >> 6) & 0x1F));
            buf[pos + 1] = (byte) (0x80 | (cp & 0x3F));
        } else if (cp <= 0xffff) {
            size = 3; // UTF8 may take 3 bytes (16 bit)
            buf[pos] = (byte) (0xe0 | ((cp >> 12) & 0x0F));
            buf[pos + 1] = (byte) (0x80 | ((cp >> 6) & 0x3F));
            buf[pos + 2] = (byte) (0x80 | (cp & 0x3F));
        } else if (cp <= 0x001fffff) {
            size = 4; // UTF8 may take 4 bytes (21 bit)
            buf[pos] = (byte) (0xf0 | ((cp >> 18) & 0x07));
            buf[pos + 1] = (byte) (0x80 | ((cp >> 12) & 0x3F));
            buf[pos + 2] = (byte) (0x80 | ((cp >> 6) & 0x3F));
            buf[pos + 3] = (byte) (0x80 | (cp & 0x3F));
        } else if (cp <= 0x03ffffff) {
            size = 5; // UTF8 may take 5 bytes (26 bit)
            buf[pos] = (byte) (0xf8 | ((cp >> 24) & 0x03));
            buf[pos + 1] = (byte) (0x80 | ((cp >> 18) & 0x3F));
            buf[pos + 2] = (byte) (0x80 | ((cp >> 12) & 0x3F));
            buf[pos + 3] = (byte) (0x80 | ((cp >> 6) & 0x3F));
            buf[pos + 4] = (byte) (0x80 | (cp & 0x3F));
        } else if (cp <= 0x7FFFFFFF) {
            size = 6; // UTF8 may take 6 bytes (31 bit)
            buf[pos] = (byte) (0xfc | ((cp >> 30) & 0x01));
            buf[pos + 1] = (byte) (0x80 | ((cp >> 24) & 0x3F));
            buf[pos + 2] = (byte) (0x80 | ((cp >> 18) & 0x3F));
            buf[pos + 3] = (byte) (0x80 | ((cp >> 12) & 0x3F));
            buf[pos + 4] = (byte) (0x80 | ((cp >> 6) & 0x3F));
            buf[pos + 5] = (byte) (0x80 | (cp & 0x3F));
        } else {
            throw new IllegalArgumentException(String.format("invalid code point %u", cp));
        }
        return size;
    }

    /**
     * Decodes a string body from the cursor into env.str starting at index 0, returns the number
     * of bytes written and sets env.hashCode. It stops without consuming at '"' or at a 0 byte; at
     * end of data it simply returns, leaving the caller's matchTag to fail. Escapes are decoded to
     * UTF-8, while raw multi-byte sequences are copied unchanged.
     */
    private static int readStringValue(JsonParsingContext env) throws SystemException {
        int ch;
        int len;
        // The hash is updated once per output byte as h = h * 33 + b, with b a signed byte, so the
        // same decoded text always gives the same hash.
        int hashValue = SimpleObjectCache.HASH_CODE_INITIAL_VALUE;
        int strIndex = 0;
        while (env.pos < env.end) {
            // startPos lets the two stop cases put the cursor back on the terminating byte.
            int startPos = env.pos;
            ch = (env.buf[env.pos] & 0xFF);
            // An escape needs the backslash plus one more byte; a backslash as the last byte of
            // data throws.
            if (ch == '\\') {
                // escape sequence
                if (env.pos + 1 >= env.end) {
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected end of data(at least 2 bytes expected)", null);
                }
                ch = (env.buf[env.pos + 1] & 0xFF);
                env.pos += 2;
                switch (ch) {
                    case '\\':
                        env.str[strIndex++] = '\\';
                        hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex - 1];
                        break;
                    case 'n':
                        env.str[strIndex++] = '\n';
                        hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex - 1];
                        break;
                    case 'r':
                        env.str[strIndex++] = '\r';
                        hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex - 1];
                        break;
                    case 't':
                        env.str[strIndex++] = '\t';
                        hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex - 1];
                        break;
                    case '"':
                        env.str[strIndex++] = '\"';
                        hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex - 1];
                        break;
                    case '/':
                        env.str[strIndex++] = '/';
                        hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex - 1];
                        break;
                    case 'f':
                        env.str[strIndex++] = '\f';
                        hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex - 1];
                        break;
                    case 'b':
                        // \b decodes to byte 8, the backspace character.
                        env.str[strIndex++] = 8;
                        hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex - 1];
                        break;
                    case 'u': {
                        ch = match4HexChar(env);
                        if (Character.isHighSurrogate((char) ch)) {
                            // surrogate pair, the low surrogate follows as another escape
                            int ch1 = ch;
                            if (env.pos + 1 < env.end && env.buf[env.pos] == '\\' && env.buf[env.pos + 1] == 'u') {
                                env.pos += 2;
                            }
                            int ch2 = match4HexChar(env);
                            // The second unit has to be a low surrogate, otherwise the pair is
                            // rejected.
                            if (Character.isLowSurrogate((char) ch2)) {
                                int cp = Character.toCodePoint((char) ch1, (char) ch2);
                                len = utf8Encode(cp, env.str, strIndex);
                                for (int end = strIndex + len; strIndex < end; ++strIndex) {
                                    hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex];
                                }
                            } else {
                                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                                        "invalid message data near position " + String.valueOf(env.pos)
                                        + ": invalid unicode code surrogate pair", null);
                            }
                        } else {
                            // no surrogate pair
                            len = utf8Encode(ch, env.str, strIndex);
                            // Any other code unit is at most 0xFFFF, so it takes 1 to 3 bytes; the
                            // loop hashes each written byte and leaves strIndex just after them.
                            for (int end = strIndex + len; strIndex < end; ++strIndex) {
                                hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex];
                            }
                        }
                        break;
                    }
                    // An unknown escape letter such as \x throws, with up to 256 bytes of context
                    // in the message.
                    default: {
                        StringBuilder builder = new StringBuilder("invalid message data near position ");
                        builder.append(String.valueOf(env.pos));
                        builder.append(": invalid escape sequence \\").append((char) (byte) ch);
                        builder.append(", data=<%s>...").append(env.getPartialData(env.pos, 256));
                        throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7, builder.toString(),
                                null);
                    }
                }
            } else if (ch == 0x00) {
                // illegal null character
                env.pos = startPos;
                // A 0 byte ends the string like a quote does; the caller's matchTag('"') then
                // rejects it because it is not a quote.
                break;
            } else if (ch == '"') {
                // 引用符
                env.pos = startPos;
                // The closing quote is left under the cursor for the caller to consume.
                break;
            } else if ((ch & 0x80) == 0) {
                // 7bit utf8 1 byte
                env.pos += 1;
                // ASCII bytes are copied as they are and hashed.
                env.str[strIndex++] = (byte) (ch);
                hashValue = ((hashValue << 5) + hashValue) + env.str[strIndex - 1];
            } else if ((ch & 0xE0) == 0xC0) {
                // 110xxxxx utf8 2 bytes
                if (env.pos + 2 > env.end) {
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected end of data(at least 2 bytes expected)", null);
                }
                // Multi-byte sequences are copied byte for byte without decoding, so env.str stays
                // UTF-8 and these characters take as many bytes as in the source.
                byte[] buf = new byte[2];
                buf[0] = (byte) ch;
                buf[1] = env.buf[env.pos + 1];
                env.pos += 2;
                env.str[strIndex++] = buf[0];
                env.str[strIndex++] = buf[1];
                hashValue = ((hashValue << 5) + hashValue) + buf[0];
                hashValue = ((hashValue << 5) + hashValue) + buf[1];
            } else if ((ch & 0xF0) == 0xE0) {
                // 1110xxxx utf8 3 bytes
                if (env.pos + 3 > env.end) {
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected end of data(at least 3 bytes expected)", null);
                }
                // The three-byte form needs three bytes before end; its bytes are copied and
                // hashed in order.
                byte[] buf = new byte[3];
                buf[0] = (byte) ch;
                buf[1] = env.buf[env.pos + 1];
                buf[2] = env.buf[env.pos + 2];
                env.pos += 3;
                env.str[strIndex++] = buf[0];
                env.str[strIndex++] = buf[1];
                env.str[strIndex++] = buf[2];
                hashValue = ((hashValue << 5) + hashValue) + buf[0];
                hashValue = ((hashValue << 5) + hashValue) + buf[1];
                hashValue = ((hashValue << 5) + hashValue) + buf[2];
            } else if ((ch & 0xF8) == 0xF0) {
                // 11110xxx utf8 4 bytes
                if (env.pos + 4 > env.end) {
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected end of data(at least 4 bytes expected)", null);
                }
                // The four-byte form, which holds characters above 0xFFFF, is copied the same way.
                byte[] buf = new byte[4];
                buf[0] = (byte) ch;
                buf[1] = env.buf[env.pos + 1];
                buf[2] = env.buf[env.pos + 2];
                buf[3] = env.buf[env.pos + 3];
                env.pos += 4;
                env.str[strIndex++] = buf[0];
                env.str[strIndex++] = buf[1];
                env.str[strIndex++] = buf[2];
                env.str[strIndex++] = buf[3];
                hashValue = ((hashValue << 5) + hashValue) + buf[0];
                hashValue = ((hashValue << 5) + hashValue) + buf[1];
                hashValue = ((hashValue << 5) + hashValue) + buf[2];
                hashValue = ((hashValue << 5) + hashValue) + buf[3];
            } else if ((ch & 0xFC) == 0xF8) {
                // 111110xx utf8 5 bytes
                if (env.pos + 5 >= env.end) {
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected end of data(at least 5 bytes expected)", null);
                }
                byte[] buf = new byte[5];
                buf[0] = (byte) ch;
                buf[1] = env.buf[env.pos + 1];
                buf[2] = env.buf[env.pos + 2];
                buf[3] = env.buf[env.pos + 3];
                buf[4] = env.buf[env.pos + 4];
                // The 5- and 6-byte forms also require each continuation byte to have the 10xxxxxx
                // pattern.
                if ((buf[1] & 0xC0) != 0x80 || (buf[2] & 0xC0) != 0x80 || (buf[3] & 0xC0) != 0x80 || (buf[4] & 0xC0) != 0x80) {
                    String str = env.getPartialData(env.pos, 256);
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": invalid UTF-8 5-byte sequence, data=<" + str + ">...", null);
                }
                env.pos += 5;
                env.str[strIndex++] = buf[0];
                env.str[strIndex++] = buf[1];
                env.str[strIndex++] = buf[2];
                env.str[strIndex++] = buf[3];
                env.str[strIndex++] = buf[4];
                hashValue = ((hashValue << 5) + hashValue) + buf[0];
                hashValue = ((hashValue << 5) + hashValue) + buf[1];
                hashValue = ((hashValue << 5) + hashValue) + buf[2];
                hashValue = ((hashValue << 5) + hashValue) + buf[3];
                hashValue = ((hashValue << 5) + hashValue) + buf[4];
            } else if ((ch & 0xFE) == 0xFC) {
                // 1111110x utf8 6 bytes
                if (env.pos + 6 >= env.end) {
                    String str = env.getPartialData(env.pos, 256);
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected data(at least 6 bytes expected), data=<" + str + ">...", null);
                }
                byte[] buf = new byte[6];
                buf[0] = (byte) ch;
                buf[1] = env.buf[env.pos + 1];
                buf[2] = env.buf[env.pos + 2];
                buf[3] = env.buf[env.pos + 3];
                buf[4] = env.buf[env.pos + 4];
                buf[5] = env.buf[env.pos + 5];
                if ((buf[1] & 0xC0) != 0x80 || (buf[2] & 0xC0) != 0x80 || (buf[3] & 0xC0) != 0x80 || (buf[4] & 0xC0) != 0x80 || (buf[5] & 0xC0) != 0x80) {
                    String str = env.getPartialData(env.pos, 256);
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": invalid UTF-8 6-byte sequence, data=<" + str + ">...", null);
                }
                env.pos += 6;
                env.str[strIndex++] = buf[0];
                env.str[strIndex++] = buf[1];
                env.str[strIndex++] = buf[2];
                env.str[strIndex++] = buf[3];
                env.str[strIndex++] = buf[4];
                env.str[strIndex++] = buf[5];
                hashValue = ((hashValue << 5) + hashValue) + buf[0];
                hashValue = ((hashValue << 5) + hashValue) + buf[1];
                hashValue = ((hashValue << 5) + hashValue) + buf[2];
                hashValue = ((hashValue << 5) + hashValue) + buf[3];
                hashValue = ((hashValue << 5) + hashValue) + buf[4];
                hashValue = ((hashValue << 5) + hashValue) + buf[5];
            } else {
                // A lead byte in 0x80 to 0xBF, or 0xFE or 0xFF, matches none of the patterns and
                // ends up here.
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": unable to decide UTF-8 character length", null);
            }
        }
        // The hash covers exactly the bytes returned, so an empty string gets the initial value
        // unchanged.
        env.hashCode = hashValue;
        // The result is the number of bytes written to env.str, which can be smaller than the
        // number of source bytes consumed when escapes were present.
        return strIndex;
    }

    /**
     * Reads one UTF-8 sequence at the cursor of env.buf, copies its raw bytes into buf starting at
     * pos, advances the cursor and returns the decoded code point. At end of data it returns 0
     * without touching buf or the cursor; a real 0 byte also returns 0, but moves the cursor by
     * one, which tells the two apart.
     */
    private static int nextUtf8Char(JsonParsingContext env, byte[] buf, int pos) throws SystemException {
        if (env.pos >= env.end) {
            // noop;
        } else {
            int c = (env.buf[env.pos] & 0xFF);
            if ((c & 0x80) == 0) {
                // 7bit utf8 1 byte
                env.pos += 1;
                buf[pos] = (byte) c;
                return (int) c;
            } else if ((c & 0xE0) == 0xC0) {
                // 110xxxxx utf8 2 bytes
                if (env.pos + 2 >= env.end) {
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected end of data(at least 2 bytes expected)", null);
                }
                int b1 = (env.buf[env.pos + 1] & 0xFF);
                // The continuation byte must have the 10xxxxxx pattern, otherwise the sequence is
                // rejected.
                if ((b1 & 0xC0) != 0x80) {
                    String str = env.getPartialData(env.pos, 256);
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": invalid UTF-8 2-byte sequence, data=<" + str + ">...", null);
                }
                env.pos += 2;
                buf[pos] = (byte) c;
                buf[pos + 1] = (byte) b1;
                // Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                return (int) (((c & 0x1F) << 6) | (b1 & 0x3F));
            } else if ((c & 0xF0) == 0xE0) {
                // 1110xxxx utf8 3 bytes
                if (env.pos + 3 >= env.end) {
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected end of data(at least 3 bytes expected)", null);
                }
                int b1 = (env.buf[env.pos + 1] & 0xFF);
                int b2 = (env.buf[env.pos + 2] & 0xFF);
                if ((b1 & 0xC0) != 0x80 || (b2 & 0xC0) != 0x80) {
                    String str = env.getPartialData(env.pos, 256);
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": invalid UTF-8 3-byte sequence, data=<" + str + ">...", null);
                }
                env.pos += 3;
                buf[pos++] = (byte) c;
                buf[pos++] = (byte) b1;
                buf[pos++] = (byte) b2;
                // Example: E3 81 82 gives (3 << 12) | (1 << 6) | 2 = 0x3042.
                return (int) (((c & 0x0F) << 12) | ((b1 & 0x3F) << 6) | (b2 & 0x3F));
            } else if ((c & 0xF8) == 0xF0) {
                // 11110xxx utf8 4 bytes
                if (env.pos + 4 >= env.end) {
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected end of data(at least 4 bytes expected)", null);
                }
                int b1 = (env.buf[env.pos + 1] & 0xFF);
                int b2 = (env.buf[env.pos + 2] & 0xFF);
                int b3 = (env.buf[env.pos + 3] & 0xFF);
                if ((b1 & 0xC0) != 0x80 || (b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80) {
                    String str = env.getPartialData(env.pos, 256);
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": invalid UTF-8 4-byte sequence, data=<" + str + ">...", null);
                }
                env.pos += 4;
                buf[pos++] = (byte) c;
                buf[pos++] = (byte) b1;
                buf[pos++] = (byte) b2;
                buf[pos++] = (byte) b3;
                // Example: F0 9F 98 80 gives (0x1F << 12) | (0x18 << 6) | 0 = 0x1F600.
                return (int) (((c & 0x07) << 18) | ((b1 & 0x3F) << 12) | ((b2 & 0x3F) << 6) | ((b3 & 0x3F)));
            } else if ((c & 0xFC) == 0xF8) {
                // 111110xx utf8 5 bytes
                if (env.pos + 5 >= env.end) {
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected end of data(at least 5 bytes expected)", null);
                }
                int b1 = (env.buf[env.pos + 1] & 0xFF);
                int b2 = (env.buf[env.pos + 2] & 0xFF);
                int b3 = (env.buf[env.pos + 3] & 0xFF);
                int b4 = (env.buf[env.pos + 4] & 0xFF);
                if ((b1 & 0xC0) != 0x80 || (b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80 || (b4 & 0xC0) != 0x80) {
                    String str = env.getPartialData(env.pos, 256);
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": invalid UTF-8 5-byte sequence, data=<" + str + ">...", null);
                }
                env.pos += 5;
                buf[pos++] = (byte) c;
                buf[pos++] = (byte) b1;
                buf[pos++] = (byte) b2;
                buf[pos++] = (byte) b3;
                buf[pos++] = (byte) b4;
                // The five-byte form holds 2 payload bits from the lead byte and 6 from each of
                // four continuation bytes.
                return (int) (((c & 0x03) << 24) | ((b1 & 0x3F) << 18) | ((b2 & 0x3F) << 12) | ((b3 & 0x3F) << 6) | ((b4 & 0x3F)));
            } else if ((c & 0xFE) == 0xFC) {
                // 1111110x utf8 6 bytes
                if (env.pos + 6 >= env.end) {
                    String str = env.getPartialData(env.pos, 256);
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": unexpected data(at least 6 bytes expected), data=<" + str + ">...", null);
                }
                int b1 = (env.buf[env.pos + 1] & 0xFF);
                int b2 = (env.buf[env.pos + 2] & 0xFF);
                int b3 = (env.buf[env.pos + 3] & 0xFF);
                int b4 = (env.buf[env.pos + 4] & 0xFF);
                int b5 = (env.buf[env.pos + 5] & 0xFF);
                if ((b1 & 0xC0) != 0x80 || (b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80 || (b4 & 0xC0) != 0x80 || (b5 & 0xC0) != 0x80) {
                    String str = env.getPartialData(env.pos, 256);
                    throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                            "invalid message data near position " + String.valueOf(env.pos)
                            + ": invalid UTF-8 6-byte sequence, data=<" + str + ">...", null);
                }
                env.pos += 6;
                buf[pos++] = (byte) c;
                buf[pos++] = (byte) b1;
                buf[pos++] = (byte) b2;
                buf[pos++] = (byte) b3;
                buf[pos++] = (byte) b4;
                buf[pos++] = (byte) b5;
                // The six-byte form holds 1 payload bit from the lead byte and 6 from each of five
                // continuation bytes, 31 bits in all.
                return (int) (((c & 0x1) << 30) | ((b1 & 0x3F) << 24) | ((b2 & 0x3F) << 18) | ((b3 & 0x3F) << 12) | (
                        (b4 & 0x3F) << 6) | ((b5 & 0x3F)));
            } else {
                // Lead bytes that fit no pattern, such as a stray continuation byte, throw.
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": unable to decide UTF-8 character length", null);
            }
        }
        // Reached only when the cursor was already at end.
        return 0; // no more data
    }

    /**
     * Decodes like nextUtf8Char, but the 1 to 4 byte forms check no bounds, so the caller must
     * ensure the whole sequence lies before end; an index past buf.length raises
     * ArrayIndexOutOfBoundsException instead of a SystemException.
     */
    private static int nextUtf8Char4(JsonParsingContext env, byte[] buf, int pos) throws SystemException {
        // expects env.pos < env.end
        int c = (env.buf[env.pos] & 0xFF);
        if ((c & 0x80) == 0) {
            // 7bit utf8 1 byte
            env.pos += 1;
            buf[pos] = (byte) c;
            return (int) c;
        } else if ((c & 0xE0) == 0xC0) {
            // 110xxxxx utf8 2 bytes
            int b1 = (env.buf[env.pos + 1] & 0xFF);
            // Continuation bytes are still checked for the 10xxxxxx pattern even though bounds are
            // not.
            if ((b1 & 0xC0) != 0x80) {
                String str = env.getPartialData(env.pos, 256);
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": invalid UTF-8 2-byte sequence, data=<" + str + ">...", null);
            }
            env.pos += 2;
            buf[pos] = (byte) c;
            buf[pos + 1] = (byte) b1;
            return (int) (((c & 0x1F) << 6) | (b1 & 0x3F));
        } else if ((c & 0xF0) == 0xE0) {
            // 1110xxxx utf8 3 bytes
            int b1 = (env.buf[env.pos + 1] & 0xFF);
            int b2 = (env.buf[env.pos + 2] & 0xFF);
            if ((b1 & 0xC0) != 0x80 || (b2 & 0xC0) != 0x80) {
                String str = env.getPartialData(env.pos, 256);
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": invalid UTF-8 3-byte sequence, data=<" + str + ">...", null);
            }
            env.pos += 3;
            buf[pos++] = (byte) c;
            buf[pos++] = (byte) b1;
            buf[pos++] = (byte) b2;
            // The three-byte payload is 4 + 6 + 6 bits, up to 0xFFFF.
            return (int) (((c & 0x0F) << 12) | ((b1 & 0x3F) << 6) | (b2 & 0x3F));
        } else if ((c & 0xF8) == 0xF0) {
            // 11110xxx utf8 4 bytes
            int b1 = (env.buf[env.pos + 1] & 0xFF);
            int b2 = (env.buf[env.pos + 2] & 0xFF);
            int b3 = (env.buf[env.pos + 3] & 0xFF);
            if ((b1 & 0xC0) != 0x80 || (b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80) {
                String str = env.getPartialData(env.pos, 256);
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": invalid UTF-8 4-byte sequence, data=<" + str + ">...", null);
            }
            env.pos += 4;
            buf[pos++] = (byte) c;
            buf[pos++] = (byte) b1;
            buf[pos++] = (byte) b2;
            buf[pos++] = (byte) b3;
            // The four-byte payload is 3 + 6 + 6 + 6 bits, up to 0x1FFFFF.
            return (int) (((c & 0x07) << 18) | ((b1 & 0x3F) << 12) | ((b2 & 0x3F) << 6) | ((b3 & 0x3F)));
        } else if ((c & 0xFC) == 0xF8) {
            // 111110xx utf8 5 bytes
            if (env.pos + 5 >= env.end) {
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": unexpected end of data(at least 5 bytes expected)", null);
            }
            // Unlike the shorter forms, the 5- and 6-byte forms check that enough bytes remain
            // before reading them.
            int b1 = (env.buf[env.pos + 1] & 0xFF);
            int b2 = (env.buf[env.pos + 2] & 0xFF);
            int b3 = (env.buf[env.pos + 3] & 0xFF);
            int b4 = (env.buf[env.pos + 4] & 0xFF);
            if ((b1 & 0xC0) != 0x80 || (b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80 || (b4 & 0xC0) != 0x80) {
                String str = env.getPartialData(env.pos, 256);
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": invalid UTF-8 5-byte sequence, data=<" + str + ">...", null);
            }
            env.pos += 5;
            buf[pos++] = (byte) c;
            buf[pos++] = (byte) b1;
            buf[pos++] = (byte) b2;
            buf[pos++] = (byte) b3;
            buf[pos++] = (byte) b4;
            return (int) (((c & 0x03) << 24) | ((b1 & 0x3F) << 18) | ((b2 & 0x3F) << 12) | ((b3 & 0x3F) << 6) | ((b4 & 0x3F)));
        } else if ((c & 0xFE) == 0xFC) {
            // 1111110x utf8 6 bytes
            if (env.pos + 6 >= env.end) {
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": unexpected end of data(at least 6 bytes expected)", null);
            }
            int b1 = (env.buf[env.pos + 1] & 0xFF);
            int b2 = (env.buf[env.pos + 2] & 0xFF);
            int b3 = (env.buf[env.pos + 3] & 0xFF);
            int b4 = (env.buf[env.pos + 4] & 0xFF);
            int b5 = (env.buf[env.pos + 5] & 0xFF);
            if ((b1 & 0xC0) != 0x80 || (b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80 || (b4 & 0xC0) != 0x80 || (b5 & 0xC0) != 0x80) {
                String str = env.getPartialData(env.pos, 256);
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": invalid UTF-8 6-byte sequence, data=<" + str + ">...", null);
            }
            env.pos += 6;
            buf[pos++] = (byte) c;
            buf[pos++] = (byte) b1;
            buf[pos++] = (byte) b2;
            buf[pos++] = (byte) b3;
            buf[pos++] = (byte) b4;
            buf[pos++] = (byte) b5;
            return (int) (((c & 0x1) << 30) | ((b1 & 0x3F) << 24) | ((b2 & 0x3F) << 18) | ((b3 & 0x3F) << 12) | (
                    (b4 & 0x3F) << 6) |
                    ((b5 & 0x3F)));
        } else {
            // A byte that starts no UTF-8 sequence ends decoding with an error.
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": unable to decide UTF-8 character length", null);
        }
    }

    private static int match4HexChar(JsonParsingContext env) throws SystemException {
        // The test requires at least one byte after the four digits; in a well-formed string that
        // byte is the closing quote or more text.
        if (env.pos + 4 >= env.end) {
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": encountered end of data while a HEX character is expected, data=<" + str + ">...", null);
        }
        int ch;
        int value = 0;

        if (env.buf[env.pos] >= '0' && env.buf[env.pos] <= '9') {
            ch = env.buf[env.pos] - '0';
        } else if (env.buf[env.pos] >= 'a' && env.buf[env.pos] <= 'f') {
            ch = env.buf[env.pos] - 'a' + 10;
        } else if (env.buf[env.pos] >= 'A' && env.buf[env.pos] <= 'F') {
            ch = env.buf[env.pos] - 'A' + 10;
        } else {
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": a HEX character is expected, but was '" + (char) env.buf[env.pos] + "', data=<" + str
                    + ">...", null);
        }
        // Each digit contributes four bits, shifted by 12, 8, 4 and 0 in turn.
        value |= ch << 12;

        if (env.buf[env.pos + 1] >= '0' && env.buf[env.pos + 1] <= '9') {
            ch = env.buf[env.pos + 1] - '0';
        } else if (env.buf[env.pos + 1] >= 'a' && env.buf[env.pos + 1] <= 'f') {
            ch = env.buf[env.pos + 1] - 'a' + 10;
        } else if (env.buf[env.pos + 1] >= 'A' && env.buf[env.pos + 1] <= 'F') {
            ch = env.buf[env.pos + 1] - 'A' + 10;
        } else {
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": a HEX character is expected, but was '" + (char) env.buf[env.pos] + "', data=<" + str
                    + ">...", null);
        }
        value |= ch << 8;

        if (env.buf[env.pos + 2] >= '0' && env.buf[env.pos + 2] <= '9') {
            ch = env.buf[env.pos + 2] - '0';
        } else if (env.buf[env.pos + 2] >= 'a' && env.buf[env.pos + 2] <= 'f') {
            ch = env.buf[env.pos + 2] - 'a' + 10;
        } else if (env.buf[env.pos + 2] >= 'A' && env.buf[env.pos + 2] <= 'F') {
            ch = env.buf[env.pos + 2] - 'A' + 10;
        } else {
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": a HEX character is expected, but was '" + (char) env.buf[env.pos] + "', data=<" + str
                    + ">...", null);
        }
        value |= ch << 4;

        if (env.buf[env.pos + 3] >= '0' && env.buf[env.pos + 3] <= '9') {
            ch = env.buf[env.pos + 3] - '0';
        } else if (env.buf[env.pos + 3] >= 'a' && env.buf[env.pos + 3] <= 'f') {
            ch = env.buf[env.pos + 3] - 'a' + 10;
        } else if (env.buf[env.pos + 3] >= 'A' && env.buf[env.pos + 3] <= 'F') {
            ch = env.buf[env.pos + 3] - 'A' + 10;
        } else {
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": a HEX character is expected, but was '" + (char) env.buf[env.pos] + "', data=<" + str
                    + ">...", null);
        }
        value |= ch;

        // The cursor moves only after all four digits passed, so an error leaves it on the first
        // digit.
        env.pos += 4;
        return value;
    }

    /**
     * Copies the text of a number from the cursor into buf at pos while checking its shape: an
     * optional '-', then '0' or 1-9 followed by digits, then an optional fraction and exponent. It
     * returns the bytes written and stops at the first byte that cannot extend the number.
     * Example: -12.5e+3 writes 8 bytes and leaves the cursor after the 3; in 12, the comma is left
     * for the caller.
     */
    private static int matchNumberValue(JsonParsingContext env, byte[] buf, int pos) throws SystemException {
        int orgPos = pos;
        byte c = env.buf[env.pos];
        // A '-' as the last byte of data throws; a '-' followed by a non-digit fails below in the
        // invalid number branch.
        if (c == '-') {
            if (env.pos + 1 >= env.end) {
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": unexpected end of data, a number value is expected", null);
            }
            ++env.pos;
            buf[pos++] = '-';
            c = env.buf[env.pos];
        }
        if (c == '0') {
            // Leading zeros are rejected: 0, -0 and 0.5 are accepted, while 01 throws.
            if (env.pos + 1 < env.end && Character.isDigit((char) env.buf[env.pos + 1])) {
                String str = env.getPartialData(env.pos, 256);
                throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                        "invalid message data near position " + String.valueOf(env.pos)
                        + ": invalid number value with leading zero, data=<" + str + ">...", null);
            }
            ++env.pos;
            buf[pos++] = c;
        } else if (c >= '1' && c <= '9') {
            ++env.pos;
            buf[pos++] = c;

            // Collects the rest of the integer part, stopping at the first non-digit or at end.
            while (env.pos < env.end) {
                c = env.buf[env.pos];
                if (c >= '0' && c <= '9') {
                    buf[pos++] = (byte) c;
                    ++env.pos;
                    continue;
                }
                break;
            }
        } else {
            // Anything else, including a bracket or a letter reached through matchOneJsonValue, is
            // not a number and throws.
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": invalid number value '" + c + "', data=<" + str + ">...", null);
        }
        // The fraction and exponent helpers each return how many bytes they wrote, 0 when absent,
        // and pos moves past them.
        pos += matchPossibleFraction(env, buf, pos);
        pos += matchPossibleExponent(env, buf, pos);
        // The length equals the bytes consumed from the input, since number text is copied one to
        // one.
        return pos - orgPos;
    }

    /**
     * Consumes a '.' only when a digit follows it, so 1. leaves the dot under the cursor for the
     * caller and returns 0 with nothing written.
     */
    private static int matchPossibleFraction(JsonParsingContext env, byte[] buf, int pos) {
        int orgPos = pos;
        // fraction
        if (env.pos + 1 < env.end && env.buf[env.pos] == '.' && env.buf[env.pos + 1] >= '0' &&
                env.buf[env.pos + 1] <= '9') {
            // The dot and the first digit are copied before the loop, so a fraction always has at
            // least one digit.
            buf[pos++] = env.buf[env.pos++];
            buf[pos++] = env.buf[env.pos++];
            while (env.pos < env.end) {
                byte c = env.buf[env.pos];
                if (c >= '0' && c <= '9') {
                    buf[pos++] = (byte) c;
                    ++env.pos;
                    continue;
                }

                // finished
                break;
            }
        }
        return pos - orgPos;
    }

    /**
     * Accepts e or E, an optional sign and at least one digit; otherwise it returns 0 having
     * written nothing and leaves the cursor on the e. Examples: 1e+5 writes e+5 (3 bytes), while
     * 2E at end of data writes none.
     */
    private static int matchPossibleExponent(JsonParsingContext env, byte[] buf, int pos) {
        int orgPos = pos;
        if (env.pos + 1 < env.end) {
            if (env.buf[env.pos] == 'e' || env.buf[env.pos] == 'E') {
                if (env.buf[env.pos + 1] == '+' || env.buf[env.pos + 1] == '-') {
                    if (env.pos + 2 < env.end && env.buf[env.pos + 2] >= '0' && env.buf[env.pos + 2] <= '9') {
                        // With a sign, the e, the sign and the first digit are copied here before
                        // the loop collects any further digits.
                        buf[pos++] = env.buf[env.pos++];
                        buf[pos++] = env.buf[env.pos++];
                        buf[pos++] = env.buf[env.pos++];
                    } else {
                        return 0;
                    }
                } else if (env.buf[env.pos + 1] >= '0' && env.buf[env.pos + 1] <= '9') {
                    // Without a sign, the e and the first digit are copied.
                    buf[pos++] = env.buf[env.pos++];
                    buf[pos++] = env.buf[env.pos++];
                } else {
                    return 0;
                }

                while (env.pos < env.end) {
                    byte c = env.buf[env.pos];
                    if (c >= '0' && c <= '9') {
                        buf[pos++] = (byte) c;
                        ++env.pos;
                        continue;
                    }
                    // finished
                    break;
                }
            }
        }
        return pos - orgPos;
    }

    /**
     * Requires the byte at the cursor to equal tag and advances past it; at end of data or on a
     * mismatch it throws with up to 256 bytes of context. It skips no whitespace, so callers skip
     * it first.
     */
    private static void matchTag(JsonParsingContext env, int tag) throws SystemException {
        if (env.pos >= env.end || env.buf[env.pos] != tag) {
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": '" + (char) tag + "' is expected, data=<" + str + ">...", null);
        }
        ++env.pos;
    }

    private static void matchTrueValue(JsonParsingContext env) throws SystemException {
        // The length test comes first and the || chain short-circuits, so no byte past end is read
        // when fewer than four remain.
        if (env.pos + 4 > env.end || env.buf[env.pos] != 't' || env.buf[env.pos + 1] != 'r' || env.buf[env.pos + 2] != 'u' ||
                env.buf[env.pos + 3] != 'e') {
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": boolean value 'true' is expected, data=<" + str + ">...", null);
        }
        // Only the keyword itself is consumed; the following byte is left for the caller.
        env.pos += 4;
    }

    private static void matchFalseValue(JsonParsingContext env) throws SystemException {
        // false needs five bytes, checked before any of them is compared.
        if (env.pos + 5 > env.end || env.buf[env.pos] != 'f' || env.buf[env.pos + 1] != 'a' || env.buf[env.pos + 2] != 'l' ||
                env.buf[env.pos + 3] != 's' || env.buf[env.pos + 4] != 'e') {
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": boolean value 'false' is expected, data=<" + str + ">...", null);
        }
        env.pos += 5;
    }

    private static void matchNullValue(JsonParsingContext env) throws SystemException {
        // null is matched the same way as true, with the same four-byte length test.
        if (env.pos + 4 > env.end || env.buf[env.pos] != 'n' || env.buf[env.pos + 1] != 'u' || env.buf[env.pos + 2] != 'l' ||
                env.buf[env.pos + 3] != 'l') {
            String str = env.getPartialData(env.pos, 256);
            throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
                    "invalid message data near position " + String.valueOf(env.pos)
                    + ": 'null' is expected, data=<" + str + ">...", null);
        }
        env.pos += 4;
    }

    /**
     * Advances over space, tab, LF, CR, form feed and backspace, and over comments when their
     * option bits are set, leaving the cursor on the first other byte or at end. '#' comments need
     * PARSE_OPTION_SHARP_LINE_COMMENTS and '//' comments need PARSE_OPTION_DOUBLE_SLASH_COMMENTS.
     * Example: with PARSE_OPTION_COMMENTS, "  // x\n 1" stops on the 1.
     */
    private static void skipWhiteSpaces(JsonParsingContext env) {
        for (; env.pos < env.end; ++env.pos) {
            byte c = env.buf[env.pos];
            if (c == '#' && (env.options & PARSE_OPTION_SHARP_LINE_COMMENTS) != 0) {
                // Comments begin with # and end to LF(newline)
                env.pos++;
                // The scan stops on the newline; the for loop's ++env.pos then steps over it.
                while (env.pos < env.end && env.buf[env.pos] != '\n') {
                    env.pos++;
                }
                // A comment that runs to end of data returns with the cursor at end.
                if (env.pos >= env.end) {
                    return;
                }
            } else if (c == '/' &&
                    env.pos + 1 < env.end &&
                    env.buf[env.pos + 1] == '/' &&
                    (env.options & PARSE_OPTION_DOUBLE_SLASH_COMMENTS) != 0) {
                // Comments begin with // and end to LF(newline)
                env.pos++;
                // Both slashes are skipped before looking for the newline.
                env.pos++;
                while (env.pos < env.end && env.buf[env.pos] != '\n') {
                    env.pos++;
                }
                if (env.pos >= env.end) {
                    return;
                }
            } else if (c != 0x20 && c != 0x09 && c != 0x0A && c != 0x0D && c != '\f' && c != '\b') {
                // Any other byte, including a lone '/', ends the skip without being consumed.
                return;
            }
        }
    }

    /**
     * Holds the state of one parse call. The public methods fill every field before parsing, and
     * afterwards the helpers mainly advance pos. str and hashCode carry results from
     * readStringValue, the unquoted-key loop and matchNumberValue to the code that calls the
     * handler.
     */
    private static class JsonParsingContext {
        private SimpleJsonHandler handler; // The callback handler
        private Object userObj; // Additional user data;
        private byte[] buf; // The data buffer
        private int len;
        private int end;
        private int pos; // The working index
        private int startPos; // start position;
        private int options; // The parsing option
        /**
         * Scratch output for the current key, string value or number, always written from index 0
         * and reused by the next one.
         */
        private byte[] str;
        /**
         * Hash of the most recently decoded key or string, as passed to onFieldName and
         * onStringValue.
         */
        private int hashCode;

        /**
         * Returns up to size bytes from pos, capped at end, as text for error messages, decoded
         * with the platform default charset by new String(byte[]). Example: with pos ten bytes
         * before end and size 256, ten bytes come back.
         */
        public String getPartialData(int pos, int size) {
            try {
                byte[] data = new byte[Math.min(size, end - pos)];
                System.arraycopy(buf, pos, data, 0, data.length);
                return (new String(data));
            } catch (Exception ex) {
                // If the copy fails, for example because pos lies past end and the length is
                // negative, a fixed message is returned instead of an exception.
                return ("invalid utf-8 string");
            }
        }
    }

}
