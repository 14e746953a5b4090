package jp.lorsabex.fraud.sdk.functions;

/**
 * How a function reports to FunctionManager: onGetData when its data is stored (or defaulted),
 * onError for a failure.
 */
public interface OnGetDataListener {
    void onGetData(String functionId);

    void onError(String functionId, String message);
}
