package sinfo.common.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

/**
 * 文字列に関するユーティリティクラスです.<br>
 * 
 */
public final class StringUtil {
	
	private StringUtil() {
	}
	
	/**
	 * 文字列同士を比較します(ヌルポインタセーフ).
	 * 
	 * <pre>
	 *  String str1;
	 *  String str2;
	 *  if (StringUtil.equals(str1, str2)) {
	 *     // 一致している時の処理
	 *  } else {
	 *     // 一致していない時の処理
	 *  }
	 * </pre>
	 * 
	 * @param str1 文字列その１
	 * @param str2 文字列その２
	 * @return 一致しているかの有無(双方が同時にnullもtrueを返します)
	 */
	public static boolean equals(String str1, String str2) {
		// Two nulls compare equal, and a null never equals a non-null string.
		if ((str1 == null) || (str2 == null)) {
			return str1 == str2;
		}
		
		return str1.equals(str2);
	}
	
	/**
	 * 文字列がnullもしくは長さが0かどうかチェックします.
	 * 
	 * @param str チェック対象の文字列
	 * @return ブーリアン
	 */
	public static boolean isEmptyIgnoreNull(String str) {
		return str == null || str.length() == 0;
	}
	
	/**
	 * ハイフン文字だけか判定します.
	 * 
	 * @param str 判定対象文字列
	 * @return ブーリアン
	 */
	public static boolean isHyphen(String str) {
		// The character class matches '-', '|' and '.', so strings of dots or pipes also return
		// true. An empty string returns false, and null throws NullPointerException.
		if(str.matches("^[-||.]+$")){
			return true;
		}
		return false;
	}
	
	/**
	 * nullを一切許さないString.rightPadStringの代替実装です.
	 * 
	 * @param str 対象の文字列
	 * @param c パディング文字列
	 * @param size サイズ
	 * @return パディングされた文字列
	 * @see String#format(String,Object[])
	 */
	public static String rightPadString(String str, char c, int size) {
		// A null string yields size copies of c. A string longer than size is returned unchanged
		// because the loop runs zero times, whereas leftPadString truncates.
		if (str == null) {
			char[] ca = new char[size];
			Arrays.fill(ca, c);
			return new String(ca);
		}
		
		if (size == str.length()) {
			return str;
		}
		
		StringBuilder sb = new StringBuilder(str);
		for (int i = 0; i < size - str.length(); i++) {
			sb.append(c);
		}
		
		return sb.toString();
	}
	
	/**
	 * nullを一切許さないString.leftPadStringの代替実装です.
	 * 
	 * @param str 対象の文字列
	 * @param c パディング文字列
	 * @param size サイズ
	 * @return パディングされた文字列
	 * @see String#format(String,Object[])
	 */
	public static String leftPadString(String str, char c, int size) {
		if (str == null) {
			char[] ca = new char[size];
			Arrays.fill(ca, c);
			return new String(ca);
		}
		
		if (str.length() == size) {
			return str;
		}
		
		// Keeps the rightmost size characters. For example, "12345" with size 3 gives "345".
		if (str.length() >= size) {
			return new StringBuilder().append(str, str.length() - size, str.length()).toString();
		}
		
		StringBuilder sb = new StringBuilder(size);
		for (int i = 0; i < size - str.length(); i++) {
			sb.append(c);
		}
		
		return sb.append(str).toString();
	}

	/**
	 * Leftパディング処理を行います.<br>
	 * 
	 * レングス - 文字列長 を算出して先頭(左端) に指定文字列で (レングス - 文字列長) 分のパディングを行います.<br>
	 * 
	 * サンプル: XX_YY_ZZ =&gt;
	 * テスト： _?? (レングス{長い} - 文字列{短い}) =&gt;_ABC_XX_YY_ZZ <br>
	 * テスト： ??? (レングス{長い} - 文字列{短い}) =&gt;XX_YY_ZZ
	 * 
	 * @param dest 作成対象のバイト配列
	 * @param destOffset 作成開始のオフセット位置
	 * @param value 結合対象の文字列
	 * @param pad パディング文字
	 * @param len 作成ｚ文字列長さ
	 * @return パディング実行した回数
	 */
	public static int leftPadString(byte[] dest, int destOffset, String value, byte pad, int len) {
		// Only the end bound is checked here. The return value is len minus the encoded byte
		// count: positive means that many pad bytes were written, and negative means that many
		// leading bytes were dropped. For example, "ABCDE" with len 3 writes "CDE" and returns -2.
		int end = destOffset + len;
		if (end > dest.length) {
			throw new IllegalArgumentException("leftPadString: offset + len > buf.length");
		}
		
		if (value == null) {
			Arrays.fill(dest, destOffset, end, pad);
			return len;
		}
		
		// This overload encodes with the platform default charset, so for non-ASCII text the byte
		// count can differ from the character count.
		byte sourceBytes[] = value.getBytes();
		if (sourceBytes.length < len) {
			Arrays.fill(dest, destOffset, (len - sourceBytes.length) + destOffset, pad);
			System.arraycopy(sourceBytes, 0, dest, (destOffset + (len - sourceBytes.length)), sourceBytes.length);
		} else {
			System.arraycopy(sourceBytes, sourceBytes.length - len, dest, destOffset, len);
		}
		
		return (len - sourceBytes.length);
	}
	
	/**
	 * Leftパディング処理を行います.<br>
	 * 
	 * レングス - 文字列長 を算出して先頭(左端) に指定文字列で (レングス - 文字列長) 分のパディングを行います.<br>
	 * 
	 * サンプル: XX_YY_ZZ =&gt;
	 * テスト： _?? (レングス{長い} - 文字列{短い}) =&gt;_ABC_XX_YY_ZZ <br>
	 * テスト： ??? (レングス{長い} - 文字列{短い}) =&gt;XX_YY_ZZ
	 * 
	 * @param dest 作成対象のバイト配列
	 * @param destOffset 作成開始のオフセット位置
	 * @param value 結合対象の文字列
	 * @param encoding エンコーディング
	 * @param pad パディング文字
	 * @param len 作成ｚ文字列長さ
	 * @return パディング実行した回数
	 */
	public static int leftPadString(byte[] dest, int destOffset, String value, String encoding, byte pad, int len) {
		int end = destOffset + len;
		if (end > dest.length) {
			throw new IllegalArgumentException("leftPadString: offset + len > buf.length");
		}
		
		if (value == null) {
			Arrays.fill(dest, destOffset, end, pad);
			return len;
		}
		
		byte sourceBytes[];
		try {
			sourceBytes = value.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// With an unsupported encoding, dest is left untouched and the method returns 0, which
			// is the same result as an exact fit.
			return 0;
		}
		if (sourceBytes.length < len) {
			// 短いものを右寄せする.
			Arrays.fill(dest, destOffset, (len - sourceBytes.length) + destOffset, pad);
			System.arraycopy(sourceBytes, 0, dest, (destOffset + (len - sourceBytes.length)), sourceBytes.length);
		} else {
			// 長いものを右端寄せする
			System.arraycopy(sourceBytes, sourceBytes.length - len, dest, destOffset, len);
		}
		
		return (len - sourceBytes.length);
	}
	
	/**
	 * Rightパディング処理を行います.<br>
	 * 
	 * レングス - 文字列長 を算出して末端(右端) に指定文字列で (レングス - 文字列長) 分のパディングを行います.<br>
	 * 
	 * サンプル: | XX_YY_ZZ =&gt; | XX_YY_ZZ_ABC_?? | XX_YY_ZZ_(
	 * レングス{長い} - 文字列{短い} )&gt; | XX_YY_X | XX_YY_X_(レングス{短い}Z - 文字列{長い}), 長い文字列の場合は自動切り捨て
	 * 
	 * @param dest 作成対象のバイト配列
	 * @param destOffset 作成開始のオフセット位置
	 * @param value 結合対象の文字列
	 * @param pad パディング文字
	 * @param len 作成ｚ文字列長さ
	 * @return パディング実行した回数
	 */
	public static int rightPadString(byte[] dest, int destOffset, String value, byte pad, int len) {
		int end = destOffset + len;
		if (end > dest.length) {
			throw new IllegalArgumentException("rightPadString: offset + len > buf.length");
		}
		
		if (value == null) {
			Arrays.fill(dest, destOffset, end, pad);
			return len;
		}
		
		byte sourceBytes[] = value.getBytes();
		// Right padding keeps the leftmost len bytes. For example, "ABCDE" with len 3 writes "ABC"
		// and returns -2.
		if (sourceBytes.length < len) {
			System.arraycopy(sourceBytes, 0, dest, destOffset, sourceBytes.length);
			Arrays.fill(dest, destOffset + sourceBytes.length, end, pad);
		} else {
			System.arraycopy(sourceBytes, 0, dest, destOffset, len);
		}
		
		return (len - sourceBytes.length);
	}
	
	/**
	 * Rightパディング処理を行います.<br>
	 * 
	 * レングス - 文字列長 を算出して末端(右端) に指定文字列で (レングス - 文字列長) 分のパディングを行います.<br>
	 * 
	 * サンプル: | XX_YY_ZZ =&gt; | XX_YY_ZZ_ABC_?? | XX_YY_ZZ_(
	 * レングス{長い} - 文字列{短い} )&gt; | XX_YY_X | XX_YY_X_(レングス{短い}Z - 文字列{長い}), 長い文字列の場合は自動切り捨て
	 * 
	 * @param dest 作成対象のバイト配列
	 * @param destOffset 作成開始のオフセット位置
	 * @param value 結合対象の文字列
	 * @param encoding エンコーディング
	 * @param pad パディング文字
	 * @param len 作成ｚ文字列長さ
	 * @return パディング実行した回数
	 */
	public static int rightPadString(byte[] dest, int destOffset, String value, String encoding, byte pad, int len) {
		int end = destOffset + len;
		if (end > dest.length) {
			throw new IllegalArgumentException("rightPadString: offset + len > buf.length");
		}
		
		if (value == null) {
			Arrays.fill(dest, destOffset, end, pad);
			return len;
		}
		
		byte sourceBytes[];
		try {
			sourceBytes = value.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// With an unsupported encoding, dest is left untouched and the method returns 0.
			return 0;
		}
		if (sourceBytes.length < len) {
			System.arraycopy(sourceBytes, 0, dest, destOffset, sourceBytes.length);
			Arrays.fill(dest, destOffset + sourceBytes.length, end, pad);
		} else {
			System.arraycopy(sourceBytes, 0, dest, destOffset, len);
		}
		
		return (len - sourceBytes.length);
	}
	
	/**
	 * 文字列が全てホワイトスペースで構成されているかチェックします (null はtrue)<br>
	 * 判定には Character#isWhitespace を使用します.
	 * 
	 * @param str 評価対象の文字列
	 * @return ブーリアン
	 */
	public static boolean allSpaces(String str) {
		if (str == null) {
			return true;
		}
		
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 文字列が全てゼロ1文字で構成されているかチェックします.
	 * 
	 * @param str 評価対象の文字列
	 * @return ブーリアン
	 */
	public static boolean allZeros(String str) {
		// An empty string also returns true.
		if (str == null) {
			return true;
		}
		
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != '0') {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 指定した文字列が空白以外の文字を含むかチェックします (nullはfalse)<br>
	 * 
	 * @param str 評価対象の文字列
	 * @return ブーリアン
	 */
	public static boolean hasNonSpaceChar(String str) {
		if (str == null) {
			return false;
		}
		
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * リスト内の文字列結合をします.<br>
	 * 
	 * @param list リスト
	 * @return 結合された文字列
	 */
	public static String toString(List<?> list) {
		// Output has the form "[a,b]", where null elements print as "null". The trailing comma is
		// removed only when the list is non-empty, so an empty list gives "[]".
		StringBuilder sb = new StringBuilder(); 
		sb.append("[");
		for (Object o : list) {
			sb.append(String.valueOf(o));
			sb.append(",");
		}
		if (!list.isEmpty()) {
			sb.delete(sb.length() - 1, sb.length());
		}
		return sb.append("]").toString();
	}
	
	/**
	 * 配列内の文字列結合をします.<br>
	 * 
	 * @param array 配列
	 * @return 結合された文字列
	 */
	public static String toString(Object[] array) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < array.length; i++) {
			sb.append(String.valueOf(array[i]));
			sb.append(",");
		}
		if (array.length > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		return sb.append("]").toString();
	}
	
	/**
	 * byteを16進数文字列に結合します.<br>
	 * 
	 * @param buf 結合対象の文字ビルダー
	 * @param b バイナリデータ
	 */
	public static void byteToHexString(StringBuilder buf, byte b) {
		// The mask undoes sign extension. For example, (byte)-1 becomes 255, which prints as "FF".
		int a = 0xff & b;
		int c0 = a / 16;
		int c1 = a % 16;
		if (c0 >= 10) {
			buf.append((char) ('A' + (c0 - 10)));
		} else {
			buf.append((char) ('0' + c0));
		}
		if (c1 >= 10) {
			buf.append((char) ('A' + (c1 - 10)));
		} else {
			buf.append((char) ('0' + c1));
		}
	}
	
	/**
	 * バイト配列を16進数文字列に変換します.
	 * 
	 * @param b バイナリ配列
	 * @return 16進数文字列
	 */
	public static String byteArrayToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			byteToHexString(sb, b[i]);
		}
		return sb.toString();
	}
	
	/**
	 * 16進数文字列を指定された長さのバイト配列に変換します.
	 * 
	 * @param hex 16進数文字列
	 * @param buf バイナリ配列
	 * @param off 開始オフセット
	 * @return 変換した回数
	 */
	public static int parseHexString(String hex, byte[] buf, int off) {
		int beg = 0;
		int count = 0;
		// Characters are consumed in pairs, and an odd trailing character is ignored. Parsing
		// stops at the first non-hex character or when buf is full, and bytes already written
		// remain. For example, "0aFF" writes 0x0A and 0xFF and returns 2.
		while (beg + 1 < hex.length()) {
			int b0,b1;
			{
				int c = hex.charAt(beg++);
				if (('0' <= c) && (c <= '9')) {
					b0 = (c - '0');
				} else if (('a' <= c) && (c <= 'f')) {
					b0 = (10 + (c - 'a'));
				} else if (('A' <= c) && (c <= 'F')) {
					b0 = (10 + (c - 'A'));
				} else {
					break;
				}
			}
			b0 <<= 4;
			{
				int c = hex.charAt(beg++);
				if (('0' <= c) && (c <= '9')) {
					b1 = (c - '0');
				} else if (('a' <= c) && (c <= 'f')) {
					b1 = (10 + (c - 'a'));
				} else if (('A' <= c) && (c <= 'F')) {
					b1 = (10 + (c - 'A'));
				} else {
					break;
				}
			}
			int b = b0 + b1;
			int index = off + count;
			if (index >= buf.length)
				break;
			buf[index] = (byte) (b & 0xff);
			count++;
		}
		return count;
	}
	
	/**
	 * 文字列バイトを最大Mバイト以内に収まるように結合文字列を作成します. 
	 * このアルゴリズムは小さな文字数の文字列は渡さないほうがよいです(例えば20文字以下の文字列など)
	 *
	 * @param str 文字列
	 * @param maxBytes 数値
	 * @return 最大Mバイト以内の文字列
	 */
    public static String limitStringBytes(String str, int maxBytes) {
		StringBuilder buf = new StringBuilder(str.length() * 2);
		// A prefix of at most maxBytes/2 characters is taken first, halved until it fits. After that, one
		// character at a time is appended and the full string is re-encoded with the default
		// charset. For example, ASCII "abcdefghijkl" with maxBytes 10 starts from "abcde" and
		// returns "abcdefghij".
		int i = (maxBytes / 2);
		if (i > str.length()) {
			i = str.length();
		}
		while (i > 0 && str.substring(0, i).getBytes().length > maxBytes) {
			i /= 2;
		}
		buf.append(str.substring(0, i));
		String lastBuf = buf.toString();

		while (i < str.length()) {
			buf.append(str.charAt(i));
			String nextBuf = buf.toString();
			int byteCount = nextBuf.getBytes().length;
			if (byteCount > maxBytes) {
				return lastBuf;
			}
			lastBuf = nextBuf;
			i++;
		}
		// When every character fits, the original string is returned.
		return str;
 	}

	/**
	 * 文字を繰り返して文字列を作成します.<br>
	 * 
	 * @param ch 文字
	 * @param repeat 繰り返し回数
	 * @return 繰り返しの文字列
	 */
	public static String stringByRepeatingCharacter(char ch, int repeat) {
		// A negative repeat throws from the StringBuilder constructor, and 0 gives an empty
		// string.
		StringBuilder sb = new StringBuilder(repeat);
		for (int i = 0; i < repeat; i++) {
			sb.append(ch);
		}
		return sb.toString();
	}
}
