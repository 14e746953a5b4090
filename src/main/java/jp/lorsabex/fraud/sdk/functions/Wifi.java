/*
 * Records whether Wi-Fi is enabled and whether the active network is Wi-Fi into the shared
 * UserEnvEntity, then notifies the listener with FUNCTION_ID. getData runs the checks, and mResult
 * records whether real values were stored, which getResult exposes afterward. A missing permission
 * or a missing WifiManager resets the fields to null through setDefault. A missing
 * ConnectivityManager returns without updating the entity or notifying the listener.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

public class Wifi extends Function {

    /** コンテキスト */
    private final Context mContext;
    /** コールバックリスナー */
    private final OnGetDataListener mListener;

    /**
     * True only after a getData call that stored real values and notified the listener; false
     * before any call.
     */
    private boolean mResult;

    /** 機能ID */
    public static final String FUNCTION_ID = "Wifi";

    public Wifi(Context context, OnGetDataListener listener) {
        super(FUNCTION_ID);

        mContext = context;
        mListener = listener;
    }

    /**
     * 各機能から実装されるgetData()メソッド
     */
    @Override
    public void getData() {
        final UserEnvEntity userEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        // WIFI有効状態
        Boolean wifiState = false;
        // WIFI接続状態
        Boolean isWifiConnected = false;
        // WIFIマネージャー
        WifiManager wifiManager;
        // Connectivityマネージャー
        ConnectivityManager connectivityManager;

        // パーミッションチェック
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            // WifiManager 取得
            wifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);

            // A missing WifiManager resets the fields to null, which still notifies the listener,
            // and reports failure.
            if (wifiManager == null) {
                setDefault();
                mResult = false;
                return;
            }

            // WiFi 有効状態を取得
            wifiState = wifiManager.isWifiEnabled();

            // ConnectivityManager 取得
            connectivityManager = (ConnectivityManager)mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            // This path neither changes the entity nor calls the listener, although wifiState was
            // already read.
            if (connectivityManager == null) {
                mResult = false;
                return;
            }

            // Active ネットワークを取得
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // No active network still counts as success: the enabled state is stored and the
            // connection is recorded as false.
            if (networkInfo == null) {
                userEntity.setWifiEnable(wifiState);
                userEntity.setWifiConnection(false);
                mListener.onGetData(FUNCTION_ID);
                mResult = true;
                return;
            }

            // type 取得
            final int type = networkInfo.getType();
            // WiFi 接続しているか
            isWifiConnected = (type == ConnectivityManager.TYPE_WIFI);

            userEntity.setWifiEnable(wifiState);
            userEntity.setWifiConnection(isWifiConnected);
            mListener.onGetData(FUNCTION_ID);
            mResult = true;
        } else {
            // Without ACCESS_WIFI_STATE, the fields become null rather than false, so "unknown"
            // stays distinct from "off".
            setDefault();
            mResult = false;
        }
    }

    /**
     * Reflects only the most recent getData call.
     */
    public boolean getResult() {
        return mResult;
    }

    /**
     * 各機能から実装されるsetDefaultメソッド
     */
    @Override
    public void setDefault() {
        // Null marks the values as unknown, and the listener is still notified, so callers waiting
        // on FUNCTION_ID are not left hanging.
        final UserEnvEntity userEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        // 追加情報の各項目をNullで初期化
        userEntity.setWifiEnable(null);
        userEntity.setWifiConnection(null);
        mListener.onGetData(FUNCTION_ID);
    }
}
