package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;

import jp.lorsabex.fraud.sdk.SensorManager;
import jp.lorsabex.fraud.sdk.SettingManager;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * The SDK services a function uses, behind one object so that a test can hand in others.
 */
class ServiceInstances {

    SensorManager getSensorManager(Context context) {
        return new SensorManager(context);
    }

    UserEnvEntity getUserEnvEntity() {
        return UserEnvEntityManager.getUserEnvEntityInstance();
    }

    SettingManager getSettingManager() {
        return SettingManager.sharedInstance();
    }
}
