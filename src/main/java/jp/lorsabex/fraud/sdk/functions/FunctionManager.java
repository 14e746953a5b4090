/*
 * Runs a set of data-collection Function objects concurrently and reports to one
 * FunctionManagerListener. setupFunctions must run first: it creates one Function per control key
 * by reflection and keeps them in the static mFunctions map. execFunctions then puts each one on a
 * thread pool, starting it if its control flag is true and calling setDefault otherwise. It also
 * starts a watcher thread that sleeps for the collection timeout. Every report from a function and
 * the timeout itself flows through mListener into the synchronized checkAllFinished. Per run, only
 * the first of ALL_FINISHED or TIMEOUT reaches the manager listener.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.lorsabex.fraud.sdk.LogUtil;
import jp.lorsabex.fraud.sdk.SettingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Threadpoolを使用した、key(String)Valueペアの複数処理非同期実行
 * 引数に渡されるJSONObjectのキーで実行の有無，Mapに登録されたキーで実行する非同期処理を決定
 * 登録クラスの処理終了時と構成スレッド終了時に一括処理用リスナを呼ぶ
 * 全ての処理が終了時に終了リスナを実行する
 */

public class FunctionManager {

    private static final String TAG = "FunctionManager";

    /**
     * Converts the timeout from seconds to milliseconds.
     */
    private static final int MILLI = 1000;

    /**
     * 取得関数管理.
     * キー：関数ID
     * 値：関数
     */

    private static final Map<String, Function> mFunctions = new ConcurrentHashMap<>();

    /**  関数設定パッケージ */
    private static final String FUNCTIONS_PACKAGE_NAME = "jp.lorsabex.fraud.sdk.functions";

    /** timeoutコール識別 */
    private static final String FUNCTIONS_TIME_OUT = "timeout";

    /**  スレッドプール */
    private static ExecutorService mExecutor;

    /** 処理終了コール識別用 */
    private static FinishType finishType;

    /** execFunctions run counter, identifies the current run for its timeout thread */
    private static int mRunId;

    /**
     * onFunctionFinished receives FINISHED once per report, including the timeout report, and
     * ALL_FINISHED or TIMEOUT at most once per run. Calls arrive on worker or watcher threads, not
     * on a fixed thread.
     */
    public interface FunctionManagerListener {
        void onFunctionFinished(FinishType finishType);

        void onFunctionError(String functionId, String message);
    }

    /** 処理終了コール時、通知先 */
    private static FunctionManagerListener mManagerListener;

    /**
     * finishType stays null while a run is open. The first terminal event sets it, which
     * suppresses any later terminal callback in that run.
     */
    public enum FinishType {
        ALL_FINISHED, FINISHED, TIMEOUT,
    }

    /** 各Functionの処理終了時に呼ばれるリスナ <br>
     * 各FunctionからonGetData(functionId)が呼ばれる<br> */
    private final static OnGetDataListener mListener = new OnGetDataListener() {
        // The manager listener is called outside any lock, so FINISHED callbacks from different
        // functions can overlap.
        @Override
        public void onGetData(String functionName) {
            LogUtil.d(FunctionManager.TAG, "functionId : " + functionName);

            // 個別の処理終了を通知する.
            mManagerListener.onFunctionFinished(FinishType.FINISHED);

            // Skipped functions also arrive here, because their setDefault calls onGetData.
            checkAllFinished(functionName);
        }

        @Override
        public void onError(String functionId, String message) {
            LogUtil.e(FunctionManager.TAG, "onError() : " + message);
            mManagerListener.onFunctionError(functionId, message);

            // An error counts toward completion just like a normal report.
            checkAllFinished(functionId);
        }
    };

    /**
     * 各非同期処理の終了状態を判定する <br>
     * 全ての処理が終了していれば全て終了状態のリスナを呼び出す<br>
     * 全ての処理が終了前にタイムアウトコールが呼ばれる場合はタイムアウト時のリスナを呼び出す<br>
     * タイムアウトコール後にまだ全ての処理が完了していない場合、リスナの処理は実施されない <br>
     *
     *  1度リスナが呼ばれたらもう呼び出されない
     */
    private static synchronized void checkAllFinished(String key) {
        // The timeout is recorded even after ALL_FINISHED has already fired, but the callback only
        // goes out when nothing was reported first.
        if (FUNCTIONS_TIME_OUT.equals(key)) {
            LogUtil.d(TAG, "timeout");
            if (finishType == null) {
                LogUtil.d(TAG, "timeoutコールバック");
                // 1度タイムアウトが呼ばれたらもう呼び出されない
                mManagerListener.onFunctionFinished(FinishType.TIMEOUT);
            }

            finishType = FinishType.TIMEOUT;
            printOut();
            return;
        }

        // The key is the id a function reports itself under. end() is called on that function
        // before the scan below, which reads each function's isFinished flag.
        Function function = mFunctions.get(key);
        function.end();

        // 全ての処理が終了しているかどうかを判定
        for (Map.Entry<String, Function> entry : mFunctions.entrySet()) {

            // The scan stops at the first unfinished entry, so ALL_FINISHED needs every registered
            // function, skipped ones included, to be marked finished.
            if (entry.getValue().isFinished) {
                LogUtil.d(TAG, "finished : " + entry.getKey());
            } else {
                LogUtil.d(TAG, "not finished : " + entry.getKey());
                return;
            }
        }

        LogUtil.d(TAG, "all finished");

        // 全て終了
        if (finishType == null) {
            // 1度すべての処理が終了した場合にもう呼び出されない
            LogUtil.d(TAG, "allFinishedコールバック");
            mManagerListener.onFunctionFinished(FinishType.ALL_FINISHED);
        }

        // 終了状態を全て終了にする
        finishType = FinishType.ALL_FINISHED;
        printOut();
    }

    public static void execFunctions(final JSONObject control, final FunctionManagerListener managerListener) {
        LogUtil.d(TAG, "execFunctions() start.");
        // Each run takes a new id under the class lock, so a watcher thread left over from an
        // earlier run can see that it is stale.
        final int runId;
        synchronized (FunctionManager.class) {
            runId = ++mRunId;
            finishType = null;
            mManagerListener = managerListener;
        }

        // スレッドプール配置　起動時に非同期処理数こよって数設定
        mExecutor = new ThreadPoolExecutor(
                mFunctions.size() / 2,
                mFunctions.size(),
                3,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(mFunctions.size()),
                new ReinitialisePolicy());

        // The pool above is sized from the function count. For example, 6 functions give a core of
        // 3, a maximum of 6 and a queue of 6. ThreadPoolExecutor rejects a maximum of 0, so at
        // least one function must be registered.
        LogUtil.d(TAG, "スレッド数 : " + mFunctions.size());

        // スタートしてく
        for (final Map.Entry<String, Function> entry : mFunctions.entrySet()) {
            Function function = entry.getValue();

            mExecutor.execute(() -> {
                try {
                    // If the key is missing or not a boolean, getBoolean throws. The function is
                    // then neither started nor defaulted and never reports, so the run can end
                    // only through the timeout.
                    if (control.getBoolean(function.getId())) {
                        LogUtil.d(TAG, "Function スタート : " + function.getId());
                        // Clears any timeout mark left from a previous run.
                        function.isTimeout = false;
                        function.start();
                    } else {
                        LogUtil.d(TAG, "Function スキップ : " + function.getId());
                        // Skipped functions still report through setDefault, which stores their
                        // null defaults.
                        function.isSkip = true;
                        function.isTimeout = false;
                        function.setDefault();
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "execFunctions() " + function.getId() + " error : " + e);
                }
            });
        }
        // タイムアウト監視スレッド
        new Thread(() -> {
            //データ収集のTimeout秒数を取得し、msecに変換
            double timeout = SettingManager.sharedInstance().getDataCollectionTimeout();
            // Example: a timeout of 3.5 s becomes 3500 ms.
            LogUtil.d(TAG, "timeout(s) : " + timeout);
            long timeoutMs = (long) (timeout * MILLI);
            try {
                //スリープ
                LogUtil.d(TAG, "tm(ms) : " + timeoutMs);
                // An interrupted sleep simply ends early, and the timeout handling below runs
                // anyway.
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                LogUtil.d(TAG, "sleep error : " + e);
            }
            synchronized (FunctionManager.class) {
                // A newer execFunctions run has started; leave its executor and callbacks alone.
                if (runId != mRunId) {
                    LogUtil.d(TAG, "timeout of earlier run ignored");
                    return;
                }
                // Shutdown stops new tasks but lets running ones continue. Their later reports
                // still reach checkAllFinished, but finishType is already TIMEOUT, so ALL_FINISHED
                // is not sent.
                if (mExecutor.isShutdown()) {
                    LogUtil.d(TAG, "isShutdown : true");
                } else {
                    LogUtil.d(TAG, "シャットダウン実行");
                    mExecutor.shutdown();
                }

                // Unfinished functions are flagged first, so printOut inside checkAllFinished
                // lists them as timed out.
                timeOutSetting();
                // This goes through onGetData, so the manager listener also receives a FINISHED
                // before the TIMEOUT.
                mListener.onGetData(FUNCTIONS_TIME_OUT);
            }
        }).start();
        LogUtil.d(TAG, "execFunctions() end.");
    }

    /**
     * Logs one line per function: skipped, the start and end time, or the start time with a
     * timeout mark.
     */
    private static void printOut() {
        for (Map.Entry<String, Function> entry : mFunctions.entrySet()) {
            Function function = entry.getValue();

            if (function.isSkip) {
                // 処理対象外
                LogUtil.d(TAG, "[printOut] " + function.getId() + " : 処理対象外");
            } else {
                if (!function.isTimeout) {
                    LogUtil.d(TAG, "[printOut] " + function.getId() + " : " + function.startDateTime + " - " + function.endDateTime);
                } else {
                    LogUtil.d(TAG, "[printOut] " + function.getId() + " : " + function.startDateTime + " - timeOuted");
                }
            }
        }
    }

    /**
     * 機能に必要なパーミッションを返す。
     * @param params 処理実行可否JSONObject
     * @return 必要なパーミッション
     */
    public static String[] requestPermissions(JSONObject params) {
        // Only registered functions whose flag is true contribute. Example: {"Camera": true,
        // "Location": false} gives [CAMERA]. A key missing from params prints the stack trace and
        // adds nothing for that function.
        List<String> permissions = new ArrayList<String>();

        for (Map.Entry<String, Function> entry : mFunctions.entrySet()) {
            Function function = entry.getValue();
            try {
                String id = function.getId();
                if (params.getBoolean(id)) {
                    if (id.equalsIgnoreCase(Camera.FUNCTION_ID)) {
                        permissions.add(Manifest.permission.CAMERA);
                    } else if (id.equalsIgnoreCase(Location.FUNCTION_ID)) {
                        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    } else if (id.equalsIgnoreCase("PHONE")) {
                        permissions.add(Manifest.permission.READ_PHONE_STATE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return permissions.toArray(new String[0]);
    }

    public static void setupFunctions(Context context, JSONObject control) {
        LogUtil.d(TAG, "setupFunctions() start");
        // Setup happens once. Later calls with another control object are ignored while the map is
        // non-empty. If every key failed, the map stays empty and a later call tries again.
        if (mFunctions.size() > 0) {
            return;
        }
        for (Iterator<String> i = control.keys(); i.hasNext(); ) {
            String functionId = i.next();
            try {

                // The key must be the exact simple class name in this package, such as "Camera",
                // and that class must have a (Context, OnGetDataListener) constructor. Every
                // function gets the shared mListener.
                Function function = (Function) Class.forName(FUNCTIONS_PACKAGE_NAME + "." + functionId) // Function名でclass名を呼び出しKeyとする
                        .getDeclaredConstructor(new Class[]{Context.class, OnGetDataListener.class}) // context, リスナの引数を定義し
                        .newInstance(context, mListener); // 非同期処理のインスタンス生成
                mFunctions.put(functionId, function);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
                LogUtil.e(TAG, "setupFunctions() " + functionId + " error : " + e);
            }
        }

        LogUtil.d(TAG, "setupFunctions() end");
    }

    /**
     * 各処理がタイムアウトした時用Mapの処理関数
     * 各取得処理が終了フラグがfalseの場合有効な値になるようにしている
     */
    private static void timeOutSetting() {
        // Functions that were skipped or have already finished are not flagged.
        for (Map.Entry<String, Function> entry : mFunctions.entrySet()) {
            Function function = entry.getValue();
            if (!function.isSkip && !function.isFinished) {
                function.isTimeout = true;
            }
        }
    }

    /**
     * Rejection policy: recreates the executor if it has been shut down and resubmits the task.
     */
    static class ReinitialisePolicy implements RejectedExecutionHandler {

        /**
         * This lock belongs to the policy instance and serialises the check-and-replace of
         * mExecutor between rejecting threads.
         */
        private final Lock lock = new ReentrantLock();

        @Override
        public void rejectedExecution(
                Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {

            lock.lock();
            try {
                // A shut-down pool is replaced. Its replacement uses DiscardPolicy, so tasks it
                // rejects are dropped without a callback. The task is then submitted to whatever
                // mExecutor currently is.
                if (mExecutor.isShutdown()) {
                    LogUtil.d(TAG, "Executor is shut down. Reinitialising...");

                    // Need to recreate the Executor because it has been shut down.
                    mExecutor = new ThreadPoolExecutor(
                            mFunctions.size() / 2,
                            mFunctions.size(),
                            3,
                            TimeUnit.SECONDS,
                            new ArrayBlockingQueue<Runnable>(
                                    mFunctions.size()),
                            new ThreadPoolExecutor.DiscardPolicy());
                }
            } finally {
                lock.unlock();
            }

            // Queue the Runnable again
            mExecutor.submit(runnable);
        }
    }

}
