package com.nordaren.wbambaestheticts.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.nordaren.wbambaestheticts.data.Constants;

import java.util.UUID;

/**
 * The id this device sends to the server. It is kept under Constants.DEVICE_ID, so it stays the
 * same from one request to the next, and it is never null.
 */
public class DeviceIdUtil {
    public static String getDeviceId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = settings.getString(Constants.DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
            settings.edit().putString(Constants.DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
