/*
 * Reads settings-screen switches and stores plain key-value data. The is… methods read the default
 * SharedPreferences with keys from string resources, each with its own default. The numbered
 * put/get helpers share a separate private file named common_sp_data. Writes use apply(), which
 * updates memory at once and saves to disk in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;

public abstract class PrefUtils {

    public static boolean isRemoveNegativeContentEnabled() {
        Context context = WLTApplication.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_enable_remove_negative_content), false);
    }

    public static boolean isMztEnabled() {
        Context context = WLTApplication.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_enable_mzt), false);
    }

    /**
     * Defaults to true, unlike the other switches here, so Custom Tabs are used until turned off.
     */
    public static boolean isChromeCustomTabsEnabled() {
        Context context = WLTApplication.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_chrome_customtabs), true);
    }

    public static boolean isAdvanceGifViewerEnabled() {
        Context context = WLTApplication.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_advance_gif_viewer), false);
    }

    /**
     * The always-on value returns true and the off value returns false. The default Wi-Fi value,
     * and any other string, falls through to a network check that is true only when the active
     * network is Wi-Fi. With no active network, networkInfo is null and the result is false.
     */
    public static boolean isAutoPlayGifAllowed() {
        Context context = WLTApplication.getInstance();

        String currentSetting = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.settings_key_auto_play_gif), context.getString(R.string.auto_play_gif_use_wifi_value));
        if (context.getString(R.string.auto_play_gif_use_data_wifi_value).equals(currentSetting)) {
            return true;
        } else if (context.getString(R.string.auto_play_gif_close_value).equals(currentSetting)) {
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    private static SharedPreferences getPrefs() {
        return WLTApplication.getInstance().getSharedPreferences("common_sp_data", Context.MODE_PRIVATE);
    }

    public static void putBoolean2(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean2(String key) {
        return getBooleanOrDefault(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static void putInt2(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getInt2(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static void putString2(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as an empty string, not null.
     */
    public static String getString2(String key) {
        return getStringOrDefault(key, "");
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }


}
