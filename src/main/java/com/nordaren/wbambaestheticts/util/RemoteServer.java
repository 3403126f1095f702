/*
 * Collects the server's endpoint strings, each built by appending a path to one shared base. It
 * adds two static helpers: a connectivity check that callers run before sending, and a formatter
 * for the current local time.
 */
package com.nordaren.wbambaestheticts.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app server's addresses, and the network and clock helpers the screens use with them.
 */
public class RemoteServer {
    private static final String BASE_URL = "http://app-server.example:8888/TSAmbulanceAesthetic/";
    public static final String CHANGEPWD_URL = BASE_URL + "ChangePassword";
    public static final String GET_ODO_DETAILS = BASE_URL + "GetOdoDetails";
    public static final String SAVE_ODOMETER102_URL = BASE_URL + "SaveOdometer102";
    public static final String GET_FUEL_URL = BASE_URL + "GetFuelEntryDetails";
    public static final String GET_BUNKNAMES_URL = BASE_URL + "GetBunkNames";
    public static final String GET_NAME_URL = BASE_URL + "GetName";
    public static final String SAVE_FUEL_ENTRY_URL = BASE_URL + "SaveFuelEntry";
    public static final String SAVE_ERROR = BASE_URL + "SaveError";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null result means there is no active network at all. Both that case and a known but
        // unconnected network count as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateTime() {
        // A new formatter is made on each call, in the device's default time zone. The first ten
        // characters are the date alone, which is how the tests compare it with substring(0, 10).
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
