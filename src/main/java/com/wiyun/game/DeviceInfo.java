package com.wiyun.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The app's keys and the device: its ids, carrier and last location.
 */
final class DeviceInfo {
    private static String appKey;
    private static String secret;
    private static String deviceId;
    private static String deviceUuid;
    private static String carrierName;
    private static String clientId;
    private static Location location;

    /** Keeps the keys given to WiGame.init and reads the device's ids. */
    static void init(Context context, String appKey, String secret) {
        DeviceInfo.appKey = appKey;
        DeviceInfo.secret = secret;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId throws SecurityException without the phone-state permission; that case falls
        // to the serial.
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            deviceId = null;
        }
        // An empty or missing id also falls back to Build.SERIAL.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getSerial();
        }
        carrierName = tm.getNetworkOperatorName();
        clientId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences prefs = context.getSharedPreferences("wigame_device", Context.MODE_PRIVATE);
        deviceUuid = prefs.getString("uuid", null);
        // Made once and kept in prefs, so it stays the same across launches until the app's data
        // is cleared.
        if (deviceUuid == null) {
            deviceUuid = UUID.randomUUID().toString();
            // commit() writes before returning, so the id is stored when init ends.
            prefs.edit().putString("uuid", deviceUuid).commit();
        }
    }

    static String getAppKey() {
        return appKey;
    }

    static String getSecret() {
        return secret;
    }

    /** The phone's id, or its serial when it has none. */
    static String getDeviceId() {
        return deviceId;
    }

    /** A random id kept for as long as the app is installed. */
    static String getDeviceUuid() {
        return deviceUuid;
    }

    static String getSerial() {
        return Build.SERIAL;
    }

    static String getCarrierName() {
        return carrierName;
    }

    static boolean isEmulator() {
        // True for the stock emulator's product names or a build fingerprint starting with
        // "generic".
        return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) || Build.FINGERPRINT.startsWith("generic");
    }

    static String getClientId() {
        return clientId;
    }

    static void setLocation(Location l) {
        location = l;
    }

    static boolean hasLocation() {
        return location != null;
    }

    static double getLatitude() {
        // Without a location both coordinates read as 0.
        return location == null ? 0 : location.getLatitude();
    }

    static double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
