package jp.lorsabex.fraud.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import jp.lorsabex.fraud.sdk.functions.Bluetooth;

/**
 * Bluetooth connection state: connected when a headset or audio (A2DP) device is connected.
 */
public class BluetoothManager {

    private static final BluetoothManager instance = new BluetoothManager();

    private volatile Context context;

    public static BluetoothManager sharedInstance() {
        return instance;
    }

    /** Keeps the context for isConnected, which reads the state afresh, and reports the present state. */
    public void startMonitoring(Context context, Bluetooth.BluetoothListener listener) {
        this.context = context.getApplicationContext();
        listener.onStartMonitoring(isConnected());
    }

    /** False without an adapter, without permission, or before startMonitoring. */
    public boolean isConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (context == null || adapter == null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // From Android 12 on this also needs BLUETOOTH_CONNECT.
            return false;
        }
    }
}
