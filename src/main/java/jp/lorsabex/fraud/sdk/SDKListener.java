package jp.lorsabex.fraud.sdk;

/**
 * Result of one SDK call: exactly one of the two methods is called, once, on any thread.
 */
public interface SDKListener {
    void onSuccess();

    void onError(FraudAlertSDKError error);
}
