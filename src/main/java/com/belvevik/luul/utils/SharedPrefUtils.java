package com.belvevik.luul.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;

/**
 * Static access to the application's default SharedPreferences, the same file the preference
 * screens write, so values set there are read here and the other way round.
 */
public final class SharedPrefUtils {

    private SharedPrefUtils() {
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(NbsBaseApplication.getInstance());
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    /**
     * Writes a value under the key named by a string resource, e.g.
     * R.string.share_pref_key_login_options.
     */
    public static void putResourceString(int keyResId, String value) {
        putString(NbsBaseApplication.getInstance().getString(keyResId), value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).commit();
    }

    /**
     * The value of the login-option preference: "PIN_LOGIN", "AUTOMATIC_LOGIN",
     * "USERNAME_LOGIN"; "AUTOMATIC_LOGIN" when none was chosen (the start logs in by itself).
     */
    public static String getUserLoginOption() {
        return getString(NbsBaseApplication.getInstance().getString(R.string.share_pref_key_login_options), "AUTOMATIC_LOGIN");
    }

    public static void registerAppSettingsChangeListener(OnSharedPreferenceChangeListener listener) {
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterAppSettingsChangeListener(OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
