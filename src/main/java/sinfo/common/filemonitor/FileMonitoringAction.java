package sinfo.common.filemonitor;

/**
 * ファイル監視インターフェース
 */
public interface FileMonitoringAction {
	/**
	 * 処理本体
	 */
	public void process(String filePath);
}
