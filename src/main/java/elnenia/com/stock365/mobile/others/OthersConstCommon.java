/*
 * Groups string key names for news details and notifications into two nested holder classes whose
 * private constructors keep them from being created.
 */
package elnenia.com.stock365.mobile.others;

/**
 * その他タブ共通定数定義
 *
 */
public class OthersConstCommon {

    /**
     * Key names for the comment, headline and date of a news entry.
     */
    public static class NewsExtras {
        public static final String NEWS_COMMENT = "comment";
        public static final String NEWS_HEADLINE = "headline";
        public static final String NEWS_DATE = "date";

        private NewsExtras() {
		}
    }

    public static class NotificationExtras {
        // title	
        public static final String NOTIFICATION_TITLE = "title";	
        // body
        public static final String NOTIFICATION_BODY = "body";	
        public static final String NOTIFICATION_TYPE = "type";
    	/**
    	 * Same "date" text as NEWS_DATE, so both key sets share that name.
    	 */
    	public static final String NOTIFICATION_DATE = "date";		

        private NotificationExtras() {
		}
    }
}
