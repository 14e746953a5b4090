/*
 * Records whether Bluetooth is enabled and connected in the shared UserEnvEntity. getData first
 * starts the SDK BluetoothManager's monitoring with a callback that writes the connection state
 * and notifies the listener whenever it fires. It then checks the BLUETOOTH permission. If
 * granted, it reads the adapter and connection state directly and notifies. If not, setDefault
 * stores nulls and notifies. So a single getData call can notify the listener more than once.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import jp.lorsabex.fraud.sdk.BluetoothManager;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

public class Bluetooth extends Function {
    public static final String FUNCTION_ID = "Bluetooth";

    private final Context mContext;
    private final OnGetDataListener mListener;
    /**
     * This is true only when the permission-granted path ran. getResult reports it.
     */
    private boolean mResult;

    public interface BluetoothListener {
        void onStartMonitoring(boolean connection);
    }

    public Bluetooth(Context context, OnGetDataListener listener) {
        super(FUNCTION_ID);
        mContext = context;
        mListener = listener;
    }

    @Override
    public void getData() {

        // Monitoring starts before the permission check, so it is started even when the permission
        // is denied.
        BluetoothManager.sharedInstance().startMonitoring(mContext, new Bluetooth.BluetoothListener() {
            @Override
            public void onStartMonitoring(boolean connection) {
                UserEnvEntityManager.getUserEnvEntityInstance().setBluetoothConnection(connection);
                mListener.onGetData(Bluetooth.FUNCTION_ID);
            }
        });

        boolean result = false;

        // アクセス取得
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // When there is no default adapter, Bluetooth is recorded as disabled rather than
            // unknown.
            userEnvEntity.setBluetoothEnable(bluetoothAdapter == null ? false : bluetoothAdapter.isEnabled());
            userEnvEntity.setBluetoothConnection(BluetoothManager.sharedInstance().isConnected());

            mListener.onGetData(FUNCTION_ID);

            result = true;
        } else {
            // 権限なし
            setDefault();
        }

        mResult = result;
    }

    public boolean getResult(){
        return mResult;
    }

    @Override
    public void setDefault() {
        // アクセス取得
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();

        // Null means "unknown", which stays distinct from a false read from the adapter.
        userEnvEntity.setBluetoothEnable(null);
        userEnvEntity.setBluetoothConnection(null);

        mListener.onGetData(FUNCTION_ID);
    }
}
