/*
 * Shows short or long toasts and skips a null context or a null or empty message.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Description: ToastUtils
 */

public abstract class ToastUtils {
    public static void showLongToast(Context context, String s) {
        if (context == null || s == null || s.equals("") || s.length() == 0) {
            return;
        }

        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    public static void showShortToastResId(Context context, int resId) {
        String msg;
        try {
            // An unknown resId throws; the toast then shows "ToastUtils: " plus the exception
            // message instead of crashing.
            msg = context.getResources().getString(resId);
        } catch (Exception e) {
            msg = "ToastUtils: " + e.getMessage();
        }

        showShortToast(context, msg);
    }

    public static void showShortToast(Context context, String s) {
        if (context == null || s == null || s.equals("") || s.length() == 0) {
            return;
        }

        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
}
