package elnenia.com.stock365.mobile.others.news;

/** NEWSサービス関連の定数定義 */
public class NewsConstants {

	/** パラメータ：本文のkey名 */
	public static final String NEWS_ELEMENT_COMMENT = "comment";

	/** パラメータ：日付のkey名 */
	public static final String NEWS_ELEMENT_DATE = "date";

	/** パラメータ：記事のkey名 */
	public static final String NEWS_ELENENT_ARTICLE = "article";

	/** 使用しないパラメータ */
	public static final String NEWS_ATTRIBUTE_LDATE = "ldate";

	/** 使用しないパラメータ */
	public static final String NEWS_ATTRIBUTE_LTIME = "ltime";

	/** 使用しないパラメータ */
	public static final String NEWS_ATTRIBUTE_REFCD = "refcd";

	//共通パラメータ 1G
	/** News REFCD 固定 1G */
	public static final String NEWS_ATTRIBUTE_REFCD_ID = "1G";

	/** 使用しないパラメータ */
	public static final String NEWS_ATTRIBUTE_ACTION = "action";

	/** アクション値「add」 */
	public static final String NEWS_ACTION_ADD = "add";

	/** 見出し */
	public static final String NEWS_ATTRIBUTE_HEADLINE = "headline";

	/** ファイル名 */
	public static final String NEWS_ATTRIBUTE_FILENM = "filenm";
}
