/*
 * Records a single latitude, longitude and altitude fix in UserEnvEntity. getData needs coarse or
 * fine location permission and an enabled GPS or network provider. It then requests updates
 * delivered on the main looper, and the listener removes itself at the first fix, stores it and
 * notifies. Every other path stores nulls via setDefault and notifies at once. getResult tells
 * whether the outcome was delivered immediately (true) or an update is still pending (false).
 */
package jp.lorsabex.fraud.sdk.functions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import jp.lorsabex.fraud.sdk.LogUtil;
import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

public class Location extends Function {
    public final static String FUNCTION_ID = "Location";
    private Context mContext;
    private OnGetDataListener mListener;
    /**
     * Fetched on the first getData and reused on later calls.
     */
    private LocationManager mLocationManager;

    public Location(Context context, OnGetDataListener listener) {
        super(FUNCTION_ID);
        mContext = context;
        mListener = listener;
    }

    public static final String TAG = "Location";
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            LogUtil.d(TAG, "onLocationChanged() lat : " + location.getLatitude());
            LogUtil.d(TAG, "onLocationChanged() lon : " + location.getLongitude());
            LogUtil.d(TAG, "onLocationChanged() alt : " + location.getAltitude());
            // Unregistering at the first fix means only one fix is stored per request.
            mLocationManager.removeUpdates(this);

            // アクセス取得
            UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();

            userEnvEntity.setLatitude(location.getLatitude());
            userEnvEntity.setLongitude(location.getLongitude());
            userEnvEntity.setAltitude(location.getAltitude());

            mListener.onGetData(FUNCTION_ID);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.d(TAG, "Location Status Changed");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.d(TAG, "Provider Enabled");
        }

        // A provider being disabled neither stores anything nor notifies, so a pending request
        // keeps waiting.
        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * This is true when setDefault already reported during getData, and false while a location
     * update is awaited.
     */
    private boolean mResult;

    @Override
    public void getData() {
        // The default is used only when both permissions are denied. Either one alone is enough to
        // proceed.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            setDefault();
            mResult = true;
        } else {
            LogUtil.d(TAG, "Location Update");
            if (mLocationManager == null) {
                mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }
            if (mLocationManager != null
                    && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {

                // Removing any earlier registration first keeps repeated getData calls from
                // leaving duplicate requests for the same listener.
                mLocationManager.removeUpdates(mLocationListener);
                // The network provider is preferred when both are enabled, and GPS is used only
                // when network is off.
                String provider = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        ? LocationManager.NETWORK_PROVIDER
                        : LocationManager.GPS_PROVIDER;
                try {
                    // This asks for updates at most every 1000 ms with no minimum distance. Until
                    // a fix arrives this class sends no notification, so if no fix ever comes the
                    // listener is never called.
                    mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
                    mResult = false;
                } catch (SecurityException e) {
                    // A permission revoked between the check and the request ends in the null
                    // defaults.
                    setDefault();
                    mResult = true;
                }
            } else {
                setDefault();
                mResult = true;
            }
        }
    }

    public boolean getResult(){
        return mResult;
    }

    @Override
    public void setDefault() {
        // アクセス取得
        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();

        // Null marks the location as not collected.
        userEnvEntity.setLatitude(null);
        userEnvEntity.setLongitude(null);
        userEnvEntity.setAltitude(null);

        mListener.onGetData(FUNCTION_ID);
    }

}
