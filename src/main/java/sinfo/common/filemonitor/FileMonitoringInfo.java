/*
 * Mutable record of one monitor registration: the file path, the interval in minutes, the check
 * option and the action. FileMonitor's tasks read file and checkOption on every run, so setFile
 * and setCheckOption change later checks. setInterval only updates the stored number and does not
 * reschedule the task.
 */
package sinfo.common.filemonitor;

/**
 * ファイル監視情報
 */
public class FileMonitoringInfo {

	/** non-existence check policy */
	public static final int NON_EXISTENCE_CHECK = 2;

	/** existence check policy */
	public static final int EXISTENCE_CHECK     = 1;

	private String file;

	private int interval;

	/**
	 * Expected to be EXISTENCE_CHECK or NON_EXISTENCE_CHECK; any other value means the monitor
	 * never acts.
	 */
	private int checkOption;

	private FileMonitoringAction action;

	public FileMonitoringInfo(String file, int interval, int checkOption, FileMonitoringAction action) {
		this.file = file;
		this.interval = interval;
		this.checkOption = checkOption;
		this.action = action;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getCheckOption() {
		return checkOption;
	}

	public void setCheckOption(int checkOption) {
		this.checkOption = checkOption;
	}

	public FileMonitoringAction getAction() {
		return action;
	}
}
