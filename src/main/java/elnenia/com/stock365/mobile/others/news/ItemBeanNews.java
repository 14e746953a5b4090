package elnenia.com.stock365.mobile.others.news;

/**
 * GI24ニュースBean: the news id (fileNM), the display date and the headline.
 */
public class ItemBeanNews {
	private String fileNM;
	private String date;
	private String headLine;

	public String getFileNM() {
		return fileNM;
	}

	public void setFileNM(String fileNM) {
		this.fileNM = fileNM;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHeadLine() {
		return headLine;
	}

	public void setHeadLine(String headLine) {
		this.headLine = headLine;
	}
}
