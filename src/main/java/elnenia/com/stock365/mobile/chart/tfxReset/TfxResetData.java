package elnenia.com.stock365.mobile.chart.tfxReset;

/**
 * One row of tfxreset.csv: the symbol code valid from the start to the end date-time
 * (yyyyMMddHHmm[ss], the CSV date and time joined).
 */
public class TfxResetData {
	private String symbolCode;
	private String startDateTime;
	private String endDateTime;

	public String getSymbolCode() {
		return symbolCode;
	}

	public void setSymbolCode(String symbolCode) {
		this.symbolCode = symbolCode;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}
}
