package sinfo.common.util;

import java.util.Map;

/**
 * プロパティに関するユーティリティクラスです.<br>
 * 
 */
public final class PropertyUtil {
	
	private PropertyUtil() {
	}
	
	/**
	 * ${} で表現された変数を、変数定義から取得した実値に置き換えます. <br>
	 * ただし、 $$ $を示す です.<br>
	 * <br>
	 * 本メソッドの変数定義探索順は、下記の通りです.
	 * <ol>
	 * <li>プライマリ変数マップ</li>
	 * <li>セカンダリ変数マップ</li>
	 * <li>システムプロパティ</li>
	 * <li>システム環境変数</li>
	 * <li>事前定義変数</li>
	 * </ol>
	 * 事前定義変数については、現時点では下記(プレフィクス)が有効です.
	 * <ul>
	 * <li>date : yyyyMMdd書式の文字列返します.</li>
	 * <li>time : HHmmss書式の文字列を返します.</li>
	 * <li>datetime : yyyyMMddHHmmss書式の文字列を返します.</li>
	 * </ul>
	 * 変数定義に対する値に同様の変数定義がある場合は再帰的に展開します.<br>
	 * <br>
	 * Note:<br>
	 * ${foo${bar${first}last}}定義について、 <br>
	 * この場合決定した変数名でさらに変数展開される ${foo${barMIDDLEfirstlast}} <br>
	 * (例)uuidがa71d7770-6b0a-40ef-b892-0e8b1ede1496
	 * ${host.${uui${env}}.name} =&gt; ${host.${a71d7770-6b0a-40ef-b892-0e8b1ede1496}.name}
	 * 
	 * @param primaryVars プライマリ変数マップ
	 * @param secondaryVars セカンダリ変数マップ
	 * @param value 判定存在判定文字列
	 * @return 置換した値
	 */
	public static String substitutePropertyValue(Map<String, String> primaryVars, Map<String, String> secondaryVars, String value) {
		// A null value returns null, and an empty value returns an empty string.
		if (value == null)
			return null;
		
		StringBuilder stringbuilder = new StringBuilder();
		matchVariable(stringbuilder, value, 0, primaryVars, secondaryVars);
		return stringbuilder.toString();
	}
	
	/**
	 * 変数判定を行います.
	 * 
	 * @param buf 結合バッファ
	 * @param value 判定対象の文字列
	 * @param i インデックス
	 * @param primaryVars プライマリ変数マップ
	 * @param secondaryVars セカンダリ変数マップ
	 * @return 文字列インデックス
	 */
	private static int matchVariable(StringBuilder buf, CharSequence value, int i, Map<String, String> primaryVars, Map<String, String> secondaryVars) {
		// The input is scanned once. "$$" emits a single "$", and "$" followed by any other
		// character except "{" is copied together with that character. A trailing lone "$" is
		// copied as is.
		for (; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '$') {
				if (i + 1 < value.length()) {
					char c2 = value.charAt(i + 1);
					if (c2 == '$') {
						buf.append(c2);
						i++;
						continue;
					}
					if (c2 == '{') {
						StringBuilder name = new StringBuilder();
						// matchEndOfVariable returns the index of the closing brace, and the
						// loop's i++ steps past it. An unterminated "${x" is treated as closed at
						// the end of input. For example, "a${x}b" with x=1 gives "a1b".
						i = matchEndOfVariable(name, value, i + 2, primaryVars, secondaryVars);
						String key = name.toString().trim();
						// Names are trimmed before lookup, and a blank name is never looked up.
						// When a name is unresolved it is written back untrimmed as "${name}",
						// with any inner variables already expanded.
						String s2 = StringUtil.isEmptyIgnoreNull(key) ? null : getProperty(primaryVars, secondaryVars, key);
						if (s2 != null)
							buf.append(s2);
						else
							buf.append("${").append(name).append("}");
						continue;
					}
					buf.append(c).append(c2);
					i++;
					continue;
				}
				buf.append(c);
				continue;
			}
			buf.append(c);
		}
		return i;
	}
	
	/**
	 * 変数名の末尾判定を行い、末尾まで文字列を払い出し、文字列インデックスを返します.<br>
	 * 
	 * @param name 結合バッファ
	 * @param value 判定対象の文字列
	 * @param i インデックス
	 * @param primaryVars プライマリ変数マップ
	 * @param secondaryVars セカンダリ変数マップ
	 * @return 文字列インデックス
	 */
	private static int matchEndOfVariable(StringBuilder name, CharSequence value, int i, Map<String, String> primaryVars,	Map<String, String> secondaryVars) {
		for (; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '$') {
				if (i + 1 < value.length()) {
					char c2 = value.charAt(i + 1);
					if (c2 == '$') {
						name.append('$');
						i++;
						continue;
					}
					if (c2 == '{') {
						StringBuilder buf2 = new StringBuilder();
						// Inner variables are resolved first, and their values become part of the
						// outer name. For example, with env=d, "${host.${env}}" looks up "host.d".
						i = matchEndOfVariable(buf2, value, i + 2, primaryVars,	secondaryVars);
						String key = buf2.toString().trim();
						String s2 = StringUtil.isEmptyIgnoreNull(key) ? null : getProperty(primaryVars, secondaryVars, key);
						if (s2 != null)
							name.append(s2);
						else
							name.append("${").append(buf2).append("}");
						continue;
					}
					name.append(c).append(c2);
					i++;
					continue;
				}
				name.append(c);
				continue;
			}
			if (c == '}')
				break;
			name.append(c);
		}
		return i;
	}
	
	/**
	 * ${}を用いた構文に基づき、変数プロパティを解決して、ユーザ指定の任意の値で 置換した文字列を返します.
	 * 
	 * @param paramvars    変数マップ
	 * @param str          解決対象文字列
	 * @return	 置換した文字列
	 */
	public static String substitutePropertyValue(Map<String, String> paramvars, String str) {
		return substitutePropertyValue(paramvars, null, str);
	}
	
	/**
	 * プリデファインされたプロパティを返却します. <br>
	 * (システムプロパティ、環境変数を参照した後に問い合わせています)<br>
	 * 
	 * <pre>
	 * date : yyyyMMdd
	 * datetime : yyyyMMddHHmmss
	 * time : HHmmss
	 * </pre>
	 * 
	 * @param key キー
	 * @return プリデファイン変数
	 */
	public static String getPredefinedProperty(String key) {
		
		// The clock is read on every lookup. Only the keys date, time and datetime are predefined,
		// and any other key returns null.
		if ("date".equals(key)) {
			return DateTimeUtil.formatDate(DateTimeUtil.currentTimeMiliSec());
		}
		
		if ("time".equals(key)) {
			return DateTimeUtil.formatTime(DateTimeUtil.currentTimeMiliSec());
		}
		
		if ("datetime".equals(key)) {
			return DateTimeUtil.formatDateTime(DateTimeUtil.currentTimeMiliSec());
		}
		
		return null;
	}
	
	/**
	 * プロパティを解決します.<br>
	 * <br>
	 * 本メソッドの変数定義探索順は、下記の通りです.
	 * <ol>
	 * <li>プライマリ変数マップ</li>
	 * <li>セカンダリ変数マップ</li>
	 * <li>システムプロパティ</li>
	 * <li>システム環境変数</li>
	 * <li>事前定義変数</li>
	 * </ol>
	 * 事前定義変数については、現時点では下記が有効です.
	 * <ul>
	 * <li>date : yyyyMMdd書式の文字列返します.</li>
	 * <li>time : HHmmss書式の文字列を返します.</li>
	 * <li>datetime : yyyyMMddHHmmss書式の文字列を返します.</li>
	 * </ul>
	 * 内部的に再帰的に変数展開を行います.
	 * 
	 * @param primaryVars プライマリ変数マップ
	 * @param secondaryVars セカンダリ変数マップ
	 * @param key キー
	 * @return 解決されたプロパティ（再帰的な変数展開が含まれます）
	 */
	public static String getProperty(Map<String, String> primaryVars, Map<String, String> secondaryVars, String key) {
		// The first source that contains the key wins, even when its value is null. A key mapped
		// to null in primaryVars therefore returns null and hides the same key in the later sources.
		// A found value is expanded again using only this source and the sources after it.
		if (primaryVars != null && primaryVars.containsKey(key)) {
			String value = primaryVars.get(key);
			if (value != null) {
				return substitutePropertyValue(primaryVars, secondaryVars, value);
			}
			return null;
		}
		if (secondaryVars != null && secondaryVars.containsKey(key)) {
			String value = secondaryVars.get(key);
			if (value != null) {
				// A secondary-map value is expanded with secondaryVars as its only map, so keys
				// defined only in primaryVars are not visible inside it.
				return substitutePropertyValue(secondaryVars, value);
			}
			return null;
		}
		if (System.getProperties().containsKey(key)) {
			String value = System.getProperty(key);
			if (value != null) {
				return substitutePropertyValue(null, value);
			}
			return null;
		}
		if (System.getenv().containsKey(key)) {
			String value = System.getenv(key);
			if (value != null) {
				return substitutePropertyValue(null, value);
			}
			return null;
		}
		
		// Predefined keys are checked last, so a system property or environment variable named
		// date, time or datetime takes precedence over them.
		return getPredefinedProperty(key);
	}
}
