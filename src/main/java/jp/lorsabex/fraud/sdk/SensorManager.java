package jp.lorsabex.fraud.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;

import jp.lorsabex.fraud.sdk.functions.Accelerometer;

/**
 * Takes one reading of a device sensor: addSensor registers for the default sensor of a type and
 * hands the first event's values[0..2] to the listener, then unregisters. Events arrive on a
 * background thread, since the listener may sleep and add the sensor again. A device without such
 * a sensor delivers nothing.
 */
public class SensorManager {

    private static HandlerThread sensorThread;

    private final android.hardware.SensorManager sensorManager;

    private volatile Accelerometer.AccelerometerListener listener;

    public SensorManager(Context context) {
        sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(Accelerometer.AccelerometerListener listener) {
        this.listener = listener;
    }

    public void addSensor(int sensorType) {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(sensorType);
        if (sensor == null) {
            LogUtil.d("SensorManager", "no sensor of type " + sensorType);
            return;
        }
        sensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                sensorManager.unregisterListener(this);
                listener.onGetData(event.values[0], event.values[1], event.values[2]);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, sensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL, handler());
    }

    private static synchronized Handler handler() {
        if (sensorThread == null) {
            sensorThread = new HandlerThread("FraudAlertSDK-sensor");
            sensorThread.setDaemon(true);
            sensorThread.start();
        }
        return new Handler(sensorThread.getLooper());
    }
}
