/*
 * Process-wide registry that checks at intervals whether files exist or are missing, and calls a
 * FileMonitoringAction when the chosen condition holds. Each registration wraps a
 * FileMonitoringInfo in a MonitorTask, stores it under the file's absolute path and schedules it
 * on one shared Timer, whose single thread runs every check. All map access synchronizes on the
 * map itself, so registration, lookup and removal can be called from several threads. Removal
 * cancels the task and returns its FileMonitoringInfo.
 */
package sinfo.common.filemonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import sinfo.common.exceptions.SystemException;

public final class FileMonitor {
    // Singleton
    private static FileMonitor instance = new FileMonitor();

    /**
     * All tasks share this Timer's one background thread, so a slow action delays the checks for
     * every other file.
     */
    private Timer timer = new Timer();

    // ファイル名と監視タスクをひもつける
    private Map<String, MonitorTask> monitoringInfo = new HashMap<String, MonitorTask>();

    private FileMonitor() {
    }

    /**
     * インスタンス取得
     * 
     * @return FileMonitorのインスタンス
     */
    public static FileMonitor instance() {
        return instance;
    }

    /**
     * ファイル存在監視登録
     * 
     * @param file 監視対象ファイル
     * @param minutes 監視間隔
     * @param action 処理
     * @throws SystemException
     */
    public void registerFileExistenceMonitor(String file, int minutes, FileMonitoringAction action)
            throws SystemException {
        // Keys are absolute but not normalized, so "a.txt" and "./a.txt" give different keys and
        // can both be registered; relative paths resolve against the working directory.
        String absPath = new File(file).getAbsolutePath();

        // 既に登録済みかでもチェック
        synchronized (monitoringInfo) {

            // The lookup, insert and scheduling all happen under one lock, so two callers cannot
            // both register the same path.
            MonitorTask task = monitoringInfo.get(absPath);
            if (task != null) {
                throw new SystemException("duplicated monitor for file " + absPath);
            }

            FileMonitoringInfo info = new FileMonitoringInfo(absPath,
                                                             minutes,
                                                             FileMonitoringInfo.EXISTENCE_CHECK,
                                                             action);
            task = new MonitorTask(info);
            monitoringInfo.put(absPath, task);
            // The first check runs one interval after registration and then every interval; the
            // long literal makes 5 minutes become 300000 ms without int overflow, and Timer
            // rejects zero or negative minutes with IllegalArgumentException.
            timer.schedule(task, minutes * 60L * 1000, minutes * 60L * 1000);
        }
    }

    /**
     * ファイル非存在監視登録
     * 
     * @param file 監視対象ファイル
     * @param minutes 監視間隔
     * @param action 処理
     * @throws SystemException
     */
    public void registerFileNonExistenceMonitor(String file, int minutes, FileMonitoringAction action)
            throws SystemException {
        // Same flow as the existence monitor apart from the check option, and both share one map,
        // so a path can carry only one monitor of either kind.
        String absPath = new File(file).getAbsolutePath();

        // 既に登録済みかでもチェック
        synchronized (monitoringInfo) {

            MonitorTask task = monitoringInfo.get(absPath);
            if (task != null) {
                throw new SystemException("duplicated monitor for file " + absPath);
            }

            FileMonitoringInfo info = new FileMonitoringInfo(absPath,
                                                             minutes,
                                                             FileMonitoringInfo.NON_EXISTENCE_CHECK,
                                                             action);
            task = new MonitorTask(info);
            monitoringInfo.put(absPath, task);
            timer.schedule(task, minutes * 60L * 1000, minutes * 60L * 1000);
        }
    }

    /**
     * 指定ファイルの監視を終了する
     * 
     * @param file 監視を終了するファイル
     * 
     * @return 監視が終了したファイルの情報。<br>
     *         指定ファイルの監視情報が存在しない場合はnullを返す。
     */
    public FileMonitoringInfo removeFileMonitor(String file) {
        String absPath = new File(file).getAbsolutePath();
        synchronized (monitoringInfo) {
            MonitorTask task = monitoringInfo.remove(absPath);
            if (task == null) {
                return null;
            }
            // cancel prevents later runs, but a check already in progress still finishes, so its
            // action may fire once more.
            task.cancel();
            return task.getMonitoringInfo();
        }
    }

    /**
     * 登録済みのファイルの監視内容を取得する
     * 
     * @param file ファイルパス
     * 
     * @return 監視中のファイルの情報。<br>
     *         指定ファイルの監視情報が存在しない場合はnullを返す。
     */
    public FileMonitoringInfo getFileMonitor(String file) {
        String absPath = new File(file).getAbsolutePath();
        synchronized (monitoringInfo) {
            MonitorTask task = monitoringInfo.get(absPath);
            if (task == null) {
                return null;
            }
            return task.getMonitoringInfo();
        }
    }

    /**
     * 全ファイルの監視を終了する。
     */
    public List<FileMonitoringInfo> stopAll() {
        List<MonitorTask> currentTaskList;
        synchronized (monitoringInfo) {
            // The map is copied and emptied under the lock and the tasks are cancelled afterwards;
            // with nothing registered, the result is an empty list.
            currentTaskList = new ArrayList<MonitorTask>(monitoringInfo.values());
            monitoringInfo.clear();
        }
        List<FileMonitoringInfo> result = new ArrayList<FileMonitoringInfo>(currentTaskList.size());
        for (MonitorTask task : currentTaskList) {
            task.cancel();
            result.add(task.getMonitoringInfo());
        }
        return result;
    }

    /**
     * 登録済みの全ファイルの監視内容を取得する
     * 
     * @return 監視中のファイル情報のリスト
     */
    public List<FileMonitoringInfo> getAllFileMonitors() {
        synchronized (monitoringInfo) {
            // The new list follows HashMap order, but its FileMonitoringInfo objects are the ones
            // the tasks read, so setters called on them affect later checks.
            List<FileMonitoringInfo> result = new ArrayList<FileMonitoringInfo>(monitoringInfo.size());
            for (MonitorTask task : monitoringInfo.values()) {
                result.add(task.getMonitoringInfo());
            }
            return result;
        }
    }

    // 監視本体
    private static class MonitorTask extends TimerTask {
        /**
         * Callers receive this same object through getMonitoringInfo, and run reads its file and
         * check option anew on every tick.
         */
        private FileMonitoringInfo monitoringInfo;

        /**
         * 監視情報を取得
         * 
         * @return 監視情報
         */
        public FileMonitoringInfo getMonitoringInfo() {
            return this.monitoringInfo;
        }

        /**
         * コンストラクタ
         * 
         * @param info 監視情報
         */
        public MonitorTask(FileMonitoringInfo info) {
            this.monitoringInfo = info;
        }

        /**
         * ファイルの監視を実行する。監視内容は登録された監視条件による。
         * 
         * @return true : 監視条件を満たす / false : 満たさない
         * @throws IOException 内部エラー
         */
        private boolean checkCondition() throws IOException {
            File file = new File(this.monitoringInfo.getFile());
            if (this.monitoringInfo.getCheckOption() == FileMonitoringInfo.EXISTENCE_CHECK) {
                // Existence means a regular file; a directory at the path counts as absent, which
                // makes the non-existence check true.
                return file.exists() && file.isFile();
            } else if (this.monitoringInfo.getCheckOption() == FileMonitoringInfo.NON_EXISTENCE_CHECK) {
                return (!file.exists()) || (!file.isFile());
            }
            // An unrecognized check option means the action never fires.
            return false;
        }

        @Override
        public void run() {
            String file = this.monitoringInfo.getFile();
            // Exceptions are swallowed because one escaping run would end the Timer thread and
            // stop every monitor; Errors are not caught.
            try {
                // The action runs on every tick while the condition holds, not only when the
                // condition changes.
                if (checkCondition()) {
                    FileMonitoringAction action = this.monitoringInfo.getAction();
                    if (action != null) {
                        action.process(file);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // 例外は無視して次回の監視を継続する
            }
        }
    }
}
