/*
 * Holds the app's shared constants. Most are string keys for stored settings, built on a common
 * prefix so they stay distinct, and a few are fixed values. ChangePwdActivity reads the user name
 * from the default SharedPreferences under UN and falls back to an empty string.
 */
package com.nordaren.wbambaestheticts.data;

public class Constants {
    public static final String LastLoggedIn = "LastLogin";
    public static final String Login="login";
    /**
     * Lookups match the exact key text, so changing any key string leaves values saved under the
     * old key unreadable.
     */
    public static final String UN="com.nordaren.wbambulanceaesthetic.data.un";
    public static final String VEH_TYPE="1962";
    public static final String PW="com.nordaren.wbambulanceaesthetic.data.pw";
    public static final String DEVICE_ID="com.nordaren.wbambulanceaesthetic.data.di";
    public static final String EMT_ID="com.nordaren.wbambulanceaesthetic.data.ei";
    public static final String EMT_DT="com.nordaren.wbambulanceaesthetic.data.edt";
    public static final String LEMT_ID="com.nordaren.wbambulanceaesthetic.data.lei";
    public static final String LEMT_DT="com.nordaren.wbambulanceaesthetic.data.ledt";
    public static final String PILOT_ID="com.nordaren.wbambulanceaesthetic.data.pi";
    public static final String PILOT_DT="com.nordaren.wbambulanceaesthetic.data.pdt";
    public static final String LPILOT_ID="com.nordaren.wbambulanceaesthetic.data.lpi";
    public static final String LPILOT_DT="com.nordaren.wbambulanceaesthetic.data.lpdt";
    public static final String BUNK_NAME="com.nordaren.wbambulanceaesthetic.data.bn";
    public static final String FUEL_VEHICLE_ID="com.nordaren.wbambulanceaesthetic.data.fvi";
    public static final String PF="com.nordaren.wbambulanceaesthetic.data.pf";
    public static final String PETRO_CARD_NO="com.nordaren.wbambulanceaesthetic.data.pcn";
    /**
     * This key lacks the common prefix that most others carry, so it must not clash with any other
     * key stored alongside it.
     */
    public static final String lastDate = "lastTime";
    public static final String FINAL_CURRENT_TIME = "com.nordaren.wbambulanceaesthetic.data.fct";
    public static final String MAX_PRICE = "com.nordaren.wbambulanceaesthetic.data.map";
    public static final String TANK_CAPACITY = "com.nordaren.wbambulanceaesthetic.data.tc";
    public static final String MAX_ODO = "com.nordaren.wbambulanceaesthetic.data.mao";
    public static final String PREVIOUS_ODO = "com.nordaren.wbambulanceaesthetic.data.po";
    public static final String MIN_PRICE = "com.nordaren.wbambulanceaesthetic.data.mip";
    public static final String MIN_ODO = "com.nordaren.wbambulanceaesthetic.data.mo";
    public static final String uID = "UserId";
    /**
     * ChangePwdActivity does not read this value; it sends its own literal application_id, so
     * changing this leaves that request unchanged.
     */
    public static final int APPLICATION_ID = 10;
    /**
     * Base address ending in a slash, so a file name appended to it forms a path inside that
     * directory.
     */
    public static final String IMAGE_PATH = "http://app-server.example:8888/TSAmbulanceAesthetic/userimages/";
}
