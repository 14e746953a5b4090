/*
 * Keeps collected device values in a map keyed by field name, and every typed setter writes
 * through the one synchronized set. clear empties the map before a run, and toJSON reads it
 * afterwards under the same lock, so it gets a consistent snapshot even while other threads are
 * writing.
 */
package jp.lorsabex.fraud.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device data collected by the functions. Functions write from several threads, so every access
 * is synchronized. null means not collected.
 */
public class UserEnvEntity {

    /**
     * Fixes the keys toJSON writes and their order, and every setter uses one of these names. A
     * value stored under a name not listed here would never appear in the output.
     */
    private static final String[] NAMES = {
            "IMEI", "MEID", "ICCID", "IMSI", "AndroidId", "SerialNumber",
            "BluetoothEnable", "BluetoothConnection", "DeviceAccelerometerIsEnabled",
            "WifiEnable", "WifiConnection", "Latitude", "Longitude", "Altitude", "Camera"
    };

    /**
     * A missing key and a stored null both mean not collected, because HashMap accepts null values
     * and toJSON treats both the same.
     */
    private final Map<String, Object> values = new HashMap<>();

    public void setIMEI(String value) { set("IMEI", value); }

    public void setMEID(String value) { set("MEID", value); }

    public void setICCID(String value) { set("ICCID", value); }

    public void setIMSI(String value) { set("IMSI", value); }

    public void setAndroidId(String value) { set("AndroidId", value); }

    public void setSerialNumber(String value) { set("SerialNumber", value); }

    public void setBluetoothEnable(Boolean value) { set("BluetoothEnable", value); }

    public void setBluetoothConnection(Boolean value) { set("BluetoothConnection", value); }

    public void setDeviceAccelerometerIsEnabled(Boolean value) { set("DeviceAccelerometerIsEnabled", value); }

    public void setWifiEnable(Boolean value) { set("WifiEnable", value); }

    public void setWifiConnection(Boolean value) { set("WifiConnection", value); }

    public void setLatitude(Double value) { set("Latitude", value); }

    public void setLongitude(Double value) { set("Longitude", value); }

    public void setAltitude(Double value) { set("Altitude", value); }

    public void setCamera(List<String> value) { set("Camera", value); }

    private synchronized void set(String name, Object value) {
        values.put(name, value);
    }

    /** Forgets every value, before a new collection. */
    synchronized void clear() {
        values.clear();
    }

    /** Every field by name, JSON null where not collected. */
    synchronized JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        for (String name : NAMES) {
            Object value = values.get(name);
            // For example, Camera set to a two-string list becomes a two-element JSON array, and
            // an unset Latitude becomes JSON null. Booleans, Doubles and Strings are put as they
            // are.
            json.put(name, value == null ? JSONObject.NULL : value instanceof List ? new JSONArray((List<?>) value) : value);
        }
        return json;
    }
}
