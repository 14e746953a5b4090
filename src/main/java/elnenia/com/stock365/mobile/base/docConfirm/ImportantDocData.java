/*
 * Holds one document row: its id, category name, reading start and apply dates already formatted
 * for display, and whether reading may start. canStartRead defaults to true, and the activity
 * clears it only when the reading start is after the login date. The flag decides both whether the
 * row's button is enabled and whether the document goes into the agreement request.
 */
package elnenia.com.stock365.mobile.base.docConfirm;

public class ImportantDocData {
	private String agreementDocId;
	private String agreementCategoryName;
	private String readingStartDate;
	private String applyDate;
	private boolean canStartRead = true;

	public String getAgreementDocId() {
		return agreementDocId;
	}

	public void setAgreementDocId(String agreementDocId) {
		this.agreementDocId = agreementDocId;
	}

	public String getAgreementCategoryName() {
		return agreementCategoryName;
	}

	public void setAgreementCategoryName(String agreementCategoryName) {
		this.agreementCategoryName = agreementCategoryName;
	}

	public String getReadingStartDate() {
		return readingStartDate;
	}

	public void setReadingStartDate(String readingStartDate) {
		this.readingStartDate = readingStartDate;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public boolean isCanStartRead() {
		return canStartRead;
	}

	public void setCanStartRead(boolean canStartRead) {
		this.canStartRead = canStartRead;
	}
}
