package jp.lorsabex.fraud.sdk.functions;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One device-data collector run by FunctionManager. getData stores its data and reports through
 * the OnGetDataListener; setDefault stores "not collected" and reports the same way. The flags are
 * FunctionManager's per-run state.
 */
public abstract class Function {

    /** Every function made, so that their flags can be cleared before each run. */
    private static final List<Function> functions = new CopyOnWriteArrayList<>();

    private final String id;

    volatile boolean isFinished;

    volatile boolean isTimeout;

    volatile boolean isSkip;

    volatile Date startDateTime;

    volatile Date endDateTime;

    public Function(String id) {
        this.id = id;
        functions.add(this);
    }

    public String getId() {
        return id;
    }

    public abstract void getData();

    public abstract void setDefault();

    void start() {
        isFinished = false;
        startDateTime = new Date();
        getData();
    }

    void end() {
        isFinished = true;
        endDateTime = new Date();
    }

    /**
     * Clears the flags left by the previous run. FunctionManager clears only isTimeout, so a
     * function still queued would otherwise count as finished.
     */
    public static void resetAll() {
        for (Function function : functions) {
            function.isFinished = false;
            function.isTimeout = false;
            function.isSkip = false;
        }
    }
}
