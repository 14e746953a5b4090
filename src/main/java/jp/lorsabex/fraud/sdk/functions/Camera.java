/*
 * Builds a list of the device's cameras as "back" and "front" entries using the Camera2
 * CameraManager and stores it in UserEnvEntity. getData walks every camera id in order. If any
 * camera's characteristics or lens facing can't be read, the whole value becomes null via
 * setDefault and the method returns. A device with no camera ids stores an empty list. A
 * CameraAccessException sends onError and then still stores the partial list and calls onGetData.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

public class Camera extends Function {
    public final static String FUNCTION_ID = "Camera";
    private Context mContext;
    private OnGetDataListener mListener;

    public Camera(Context context, OnGetDataListener listener) {
        super(FUNCTION_ID);
        mContext = context;
        mListener = listener;
    }

    @Override
    public void getData() {
        // Entries follow getCameraIdList order and can repeat. For example, two rear cameras and
        // one front camera give ["back", "front", "back"].
        List<String> camerasType = new ArrayList<>();

        // アクセス取得
        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            setDefault();
            return;
        }
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                /**
                 * SDKVersion Q未満の場合は常にCameraCharacteristicsを取得する
                 * Q以上の場合は、カメラ許可されている場合に取得する
                 */
                CameraCharacteristics cameraCharacteristics;
                // On Q and later without CAMERA permission, the first camera id already leads to
                // setDefault, so the stored value is null rather than a partial list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                        cameraCharacteristics = null;
                } else {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                }
                if (cameraCharacteristics == null) {
                    setDefault();
                    return;
                }

                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null) {
                    setDefault();
                    return;
                }
                // facing is an Integer unboxed for this comparison. Facings other than back and
                // front, such as external, are left out of the list.
                if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    camerasType.add("back");
                } else if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    camerasType.add("front");
                } else {
                    continue;
                }
            }
        } catch (CameraAccessException e) {
            // Execution falls through after this, so the listener gets onError and then onGetData
            // with whatever was collected before the failure.
            mListener.onError(FUNCTION_ID, e.toString());
        }

        UserEnvEntityManager.getUserEnvEntityInstance().setCamera(camerasType);
        mListener.onGetData(FUNCTION_ID);
    }

    @Override
    public void setDefault() {
        UserEnvEntityManager.getUserEnvEntityInstance().setCamera(null);
        mListener.onGetData(FUNCTION_ID);
    }
}
