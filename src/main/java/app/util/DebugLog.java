/*
 * Writes info-level logcat messages only while the static enabled flag is true.
 */
package app.util;

import android.util.Log;

public abstract class DebugLog {
    public static boolean enabled = false;

    public static void logInfo(final String tag, final String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
