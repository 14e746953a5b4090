/*
 * Stores the Android ID and, where allowed, the device serial number in UserEnvEntity. On API 26
 * and later, the serial is read with Build.getSerial only when READ_PHONE_STATE is granted. Below
 * 26 it comes from Build.SERIAL. On 26 and later without the permission, the serial field is left
 * untouched. A SecurityException resets both values to null through setDefault. Either way the
 * listener is notified once.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import jp.lorsabex.fraud.sdk.LogUtil;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 *  ID取得のFunction
 */
public class Identifiers extends Function {
    public static final String FUNCTION_ID = "Identifiers";

    private Context mContext;
    private OnGetDataListener mListener;

    public Identifiers(Context context, OnGetDataListener listener) {
        super(FUNCTION_ID);
        mContext = context;
        mListener = listener;
    }

    /**
     * シリアルナンバーのバリデーション
     * "unknown"の場合は、nullの場合もnullを返す
     * @param serialNumber 端末に保存されているシリアルナンバー
     * @return 　Nullまたはシリアルナンバー
     */

    private String validateSerialNumber(String serialNumber){
        // シリアルナンバーが未設定もしくはunknownの場合は、null
        if(TextUtils.isEmpty(serialNumber) || serialNumber.equalsIgnoreCase("unknown")){
            // Examples: "UNKNOWN" and "" both become null, while any other text is returned
            // unchanged.
            return null;
        }
        return serialNumber;
    }

    @Override
    public void getData() {

        String serialNumber="";
        try {
            // アクセス取得
            UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();

            // get Android ID.
            String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The Android ID is stored before the serial is read, so a SecurityException from
            // getSerial overwrites it with null in setDefault.
            userEnvEntity.setAndroidId(androidID);

            // APIレベル26以上は権限がある場合のみ取得する
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                // get SerialNumber.
                serialNumber = Build.getSerial();
                serialNumber = validateSerialNumber(serialNumber);
                userEnvEntity.setSerialNumber(serialNumber);

            }else if( Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
                // get SerialNumber.
                serialNumber = Build.SERIAL;
                // This is the same "unknown"/empty normalisation used on the API 26 and later
                // path.
                serialNumber = validateSerialNumber(serialNumber);
                userEnvEntity.setSerialNumber(serialNumber);
            }
            // On API 26 and later without READ_PHONE_STATE, the serial number field keeps whatever
            // value it already held.
            mListener.onGetData(FUNCTION_ID);
        } catch (SecurityException e) {
            LogUtil.e(FUNCTION_ID, "SecurityException: " + e.toString());
            // setDefault sends the single notification for this call.
            setDefault();
        }
    }

    @Override
    public void setDefault() {
        // アクセス取得
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        // Null marks both identifiers as not collected.
        userEnvEntity.setAndroidId(null);
        userEnvEntity.setSerialNumber(null);

        mListener.onGetData(FUNCTION_ID);
    }
}
