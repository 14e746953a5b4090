package jp.lorsabex.fraud.sdk;

/**
 * Why an SDK call failed, handed to {@link SDKListener#onError}.
 */
public class FraudAlertSDKError extends Exception {

    public FraudAlertSDKError(String message) {
        super(message);
    }
}
