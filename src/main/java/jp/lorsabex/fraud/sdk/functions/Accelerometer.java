/*
 * Getting a result takes two passes through getData. The first reading sets mTotalA, sleeps for
 * the interval and calls getData again, so the next reading sets mTotalB. The B pass stores the
 * comparison in the user environment entity, notifies the listener and zeroes both totals, which
 * ends the cycle. The fields mTotalA, mTotalB, the old axis values and noSensorCounter belong to
 * this object and are shared by every sensor listener it creates. Devices without the
 * accelerometer feature report false at once, and setDefault reports null.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;

import jp.lorsabex.fraud.sdk.LogUtil;
import jp.lorsabex.fraud.sdk.SensorManager;

/**
 * Samples the accelerometer twice, an interval apart, and reports the accelerometer as enabled only
 * when the summed absolute axis values of the two samples differ by more than THRESHOLD_VALUE.
 */
public class Accelerometer extends Function {

    public static final String FUNCTION_ID = "Accelerometer";

    /** Bの値を取るまでの待機間隔の初期値(s) */
    private final static float DEFAULT_INTERVAL = 0.5f;

    /** 同じ値が続いた回数の上限。これ以上の場合はセンサーを登録しない */
    private final static int THRESHOLD_SENSOR_IRREGULAR = 5;

    /**
     * Zero means "not taken yet". A reading whose absolute values sum to exactly 0 is therefore
     * treated as missing, and the next reading is taken as A again.
     */
    private float mTotalA = 0, mTotalB = 0;
    /**
     * These hold the previous reading so the next one can be compared against it. They start at 0,
     * so a first reading of 0, 0, 0 already counts as a repeat.
     */
    private float oldPitch = 0;
    private float oldRoll = 0;
    private float oldYaw = 0;

    /**
     * Counts consecutive readings that are exactly equal to the one before. A changed reading
     * resets it to 0.
     */
    private int noSensorCounter = 0;

    private final Context context;
    private final OnGetDataListener listener;
    private final ServiceInstances serviceInstances;

    public Accelerometer(Context context, OnGetDataListener listener) {
        this(context, listener, new ServiceInstances());
    }

    /**
     * Lets the caller supply the ServiceInstances that provides the setting manager, sensor
     * manager and user environment entity. The public constructor creates a new one.
     */
    Accelerometer(Context context, OnGetDataListener listener, ServiceInstances serviceInstances) {
        super(FUNCTION_ID);
        this.context = context;
        this.listener = listener;
        this.serviceInstances = serviceInstances;
    }

    public interface AccelerometerListener {
        void onGetData(float a, float b, float c);
    }

    /** AとBの合計値の差がこれ以下の場合、加速度センサーが無効と判定する閾値 */
    private final static float THRESHOLD_VALUE = 0.03f;

    private AccelerometerListener createListener() {
        return (pitch, roll, yaw) -> {
            // This is exact float equality, so any tiny change on any axis resets the counter.
            if (pitch == oldPitch && roll == oldRoll && yaw == oldYaw) {
                noSensorCounter++;
            } else {
                noSensorCounter = 0;
            }

            oldPitch = pitch;
            oldRoll = roll;
            oldYaw = yaw;

            if (mTotalA == 0) {
                // Aの場合
                LogUtil.d(Accelerometer.FUNCTION_ID, "pitchA : " + pitch);
                LogUtil.d(Accelerometer.FUNCTION_ID, "rollA : " + roll);
                LogUtil.d(Accelerometer.FUNCTION_ID, "yawA : " + yaw);
                mTotalA = sumAxes(pitch, roll, yaw);
                LogUtil.d(Accelerometer.FUNCTION_ID, "TotalA : " + mTotalA);

                // 設定されたタイムアウト(s)以下になるまで待機間隔を半分にする
                // その後、Bの値を取るまで待つ
                float timeout = (float) serviceInstances.getSettingManager().getDataCollectionTimeout();
                LogUtil.d(Accelerometer.FUNCTION_ID, "timeout : " + timeout);
                float interval = DEFAULT_INTERVAL;
                // The interval halves until it is no longer above the timeout. With a timeout of
                // 0.2 s it goes 0.5 to 0.25 to 0.125 and stops, giving a 125 ms sleep. Any timeout
                // of 0.5 s or more keeps 0.5.
                while (timeout < interval) {
                    interval /= 2;
                }
                LogUtil.d(Accelerometer.FUNCTION_ID, "interval : " + interval);
                try {
                    // The sleep blocks the thread that delivered this sensor callback. The cast
                    // truncates, so 0.125 s becomes 125 ms.
                    Thread.sleep((long)(interval*1000));
                } catch (InterruptedException e) {
                    LogUtil.e(Accelerometer.FUNCTION_ID, "interval error : " + e.toString());
                }
                // This registers a fresh listener. Because mTotalA is now non-zero, the next
                // reading goes to the B branch.
                getData();
            } else if (mTotalB == 0) {
                // Bの場合
                LogUtil.d(Accelerometer.FUNCTION_ID, "pitchB : " + pitch);
                LogUtil.d(Accelerometer.FUNCTION_ID, "rollB : " + roll);
                LogUtil.d(Accelerometer.FUNCTION_ID, "yawB : " + yaw);
                mTotalB = sumAxes(pitch, roll, yaw);
                LogUtil.d(Accelerometer.FUNCTION_ID, "TotalB : " + mTotalB);
                // Example: A = 9.81 and B = 9.85 gives about 0.04, which is above 0.03, so the
                // result is true. B = 9.82 gives about 0.01, so the result is false.
                float incrementalTotal = Math.abs(mTotalB-mTotalA);
                LogUtil.d(Accelerometer.FUNCTION_ID, "incrementalTotal : " + incrementalTotal);
                boolean result = false;
                if (incrementalTotal > THRESHOLD_VALUE) {
                    result = true;
                }
                serviceInstances.getUserEnvEntity().setDeviceAccelerometerIsEnabled(result);
                listener.onGetData(FUNCTION_ID);
                // Resetting both totals means the next getData starts a new A/B pair.
                mTotalA = 0;
                mTotalB = 0;
            }
        };
    }

    /** 各軸の絶対値の合算関数 */
    private float sumAxes(float a, float b, float c) {
        return Math.abs(a) + Math.abs(b) + Math.abs(c);
    }

    @Override
    public void getData() {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            // Once 5 identical readings in a row have been counted, no sensor is registered and
            // this call produces no notification.
            if (noSensorCounter < THRESHOLD_SENSOR_IRREGULAR) {
                SensorManager sensorManager = serviceInstances.getSensorManager(context);
                sensorManager.setListener(createListener());
                sensorManager.addSensor(Sensor.TYPE_ACCELEROMETER);
            }
        } else {
            LogUtil.d(Accelerometer.FUNCTION_ID, "hasSystemFeature is false");
            serviceInstances.getUserEnvEntity().setDeviceAccelerometerIsEnabled(false);
            listener.onGetData(FUNCTION_ID);
        }
    }

    @Override
    public void setDefault() {
        // Null marks the value as not collected, which is distinct from the false stored when the
        // feature is absent.
        serviceInstances.getUserEnvEntity().setDeviceAccelerometerIsEnabled(null);
        listener.onGetData(FUNCTION_ID);
    }

}
