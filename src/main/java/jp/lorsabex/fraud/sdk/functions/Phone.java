/*
 * Reads phone identifiers into the shared UserEnvEntity singleton and reports completion to the
 * listener with FUNCTION_ID. On Android Q and later getData returns at once, so neither the entity
 * nor the listener is touched. Otherwise IMEI and MEID are read only on Android O or later with
 * READ_PHONE_STATE granted, and they are set to null in every other case. A SecurityException
 * falls back to setDefault, which nulls all four fields and still notifies the listener.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import jp.lorsabex.fraud.sdk.LogUtil;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Phone
 */
public class Phone extends Function {
    /** コンテキスト */
    private final Context mContext;
    /** コールバックリスナー */
    private final OnGetDataListener mListener;
    /** 機能ID */
    public static final String FUNCTION_ID = "Phone";

    /**
     * FUNCTION_ID is the id passed to the superclass and to every listener callback.
     */
    public Phone(Context context, OnGetDataListener listener) {
        super(FUNCTION_ID);
        mContext = context;
        mListener = listener;
    }

    /**
     * 各機能から実装されるgetData()メソッド
     */
    @Override
    public void getData() {
        // Q以降は何もしない
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Returning here skips the listener, so a caller waiting for onGetData receives no
            // callback on these versions.
            return;
        }

        try {
            final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
                    Context.TELEPHONY_SERVICE);
            final UserEnvEntity userEntity = UserEnvEntityManager.getUserEnvEntityInstance();
            // getImei()/getMeid()が使えない、またはパーミッションがない場合はnullを設定する
            String meid = null;
            // getImei and getMeid are only called where both the version and permission conditions
            // hold.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                userEntity.setIMEI(tm.getImei());
                meid = tm.getMeid();
            } else {
                // パーミッションがない場合、Default値のnullを設定する。
                userEntity.setIMEI(null);
            }
            userEntity.setMEID(meid);
            // The SIM serial and subscriber id are read without the permission check; a
            // SecurityException thrown here is caught below.
            userEntity.setICCID(tm.getSimSerialNumber());
            userEntity.setIMSI(tm.getSubscriberId());

            mListener.onGetData(FUNCTION_ID);
        } catch (SecurityException e) {
            LogUtil.e(FUNCTION_ID, "SecurityException: " + e.toString());
            setDefault();
        }
    }

    /**
     * 各機能から実装されるsetDefaultメソッド
     */
    @Override
    public void setDefault() {
        // Clears every field that getData sets, so callers see null rather than stale values.
        final UserEnvEntity userEntity = UserEnvEntityManager.getUserEnvEntityInstance();

        userEntity.setIMEI(null);
        userEntity.setMEID(null);
        userEntity.setICCID(null);
        userEntity.setIMSI(null);

        mListener.onGetData(FUNCTION_ID);
    }
}
