/*
 * Static helpers for an Android app cover hashing and Base64 text conversion, colour and unit
 * conversion, clipboard and keyboard actions, and WebView teardown. They also handle screen and
 * status-bar measurements, package version lookup, relative-time formatting and drawable tinting.
 * The methods keep no state and do not call one another. Most read from the Context they are
 * given. Several catch their exceptions and fall back to null or an empty string instead of
 * throwing.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;

import com.bramemex.app.wowtu.base.BaseActivity;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

public abstract class CommonUtils {
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes(Charset.forName("UTF-8")));

            StringBuilder sb =  new StringBuilder();
            for (int i = 0; i < bytes.length; i ++) {
                // OR-ing 0x100 forces a three-digit hex string so bytes below 16 keep their
                // leading zero: 0x0a becomes "10a", and substring(1, 3) yields "0a"; the result is
                // 32 lowercase hex characters.
                String hex = Integer.toHexString(0x100 | bytes[i] & 0xff);
                sb.append(hex.substring(1, 3));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when hashing threw, so callers must handle null.
        return null;
    }

    public static String colorAttrToRgba(Activity activity, int attr) {
        // Locale.US fixes '.' as the decimal separator, and "#.##" keeps at most two decimals, so
        // alpha 128 gives 128/255 = 0.50196 and prints as 0.5.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        int color = ThemeUtils.getColorFromAttrRes(attr, 0, activity);
        String alpha = decimalFormat.format((float)Color.alpha(color) / 255);
        // The output looks like "rgba(255, 0, 0, 0.5)".
        return "rgba(" + Color.red(color) + ", " + Color.green(color) + ", " + Color.blue(color) + ", " + alpha +")";
    }

    /**
     * Decodes the URL-safe alphabet ('-' and '_') without line breaks, matching base64Encode; the
     * input's default-charset bytes are enough because Base64 text is ASCII.
     */
    public static String base64Decode(String text) {
        return new String(android.util.Base64.decode(text.getBytes(),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP), Charset.forName("UTF-8"));
    }

    public static String base64Encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text/plain", text);
        clipboard.setPrimaryClip(clip);

        // Activities of the app's base type show the confirmation through their own message
        // display, and any other context falls back to a short toast.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showMessage(context.getString(R.string.str_copy_to_clipboard));
        } else {
            ToastUtils.showShortToastResId(context, R.string.str_copy_to_clipboard);
        }
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null)
            return;

        try {
            ViewParent parent = webView.getParent();
            // The instanceof test also rules out a null parent; detaching first keeps the parent
            // from holding the view after it is destroyed.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
                DebugLog.logInfo("destroyWebView", "remove webview from parent");
            }
            // History is cleared and a blank page loaded before pausing, and destroy() comes last
            // because the view must not be used after it.
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    public static int windowWidth(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Unlike screenWidth, this reads the default display's metrics through the window service
        // rather than through the resources' metrics.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.widthPixels;
    }

    public static String formatRelativeTime(String sourceDateInString) {
        // Server timestamps are parsed in a fixed zone, while the short formats below use the
        // device's default zone and locale.
        SimpleDateFormat serverFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Date date =  serverFormatter.parse(sourceDateInString);

            // Taking the absolute value makes a future timestamp read as the same distance in the
            // past.
            long mills = Math.abs(new Date().getTime() - date.getTime());

            long mins = mills / (60 * 1000);
            long seconds = mills / (1000);

            SimpleDateFormat shortTime = new SimpleDateFormat("HH:mm");

            SimpleDateFormat shortDate = new SimpleDateFormat("MM-dd");

            // Under a minute reads as "just now", under an hour as whole minutes, and under 12
            // hours as whole hours (150 minutes shows as 2); anything older shows as month-day.
            if (seconds < 60)
                return WLTApplication.getInstance().getString(R.string.str_just_now);
            else if (mins < 60)
                return mins + WLTApplication.getInstance().getString(R.string.str_min_ago);
            else if (mins < 60 * 12)
                return (mins / 60) + WLTApplication.getInstance().getString(R.string.str_hour_ago);
            else return shortDate.format(date);
        } catch (Exception e) {
            // Unparseable input is printed and yields an empty string.
            e.printStackTrace();
        }
        return "";
    }

    public static String firstMatch(String regex, String msgText) {

        Pattern regexPattern = Pattern.compile(regex);

        Matcher matcher = regexPattern.matcher(msgText);

        // find() matches anywhere in the text, not only at its start; group 0 is the whole match,
        // and no match gives an empty string.
        if (matcher.find()) {
            return matcher.group(0);
        }

        return "";
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status bar dimension by name; a missing resource gives id 0 and
        // therefore a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId == 0 ? 0 : context.getResources().getDimensionPixelSize(resourceId);
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String versionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            // The numeric code is returned as text; an unknown package falls through to an empty
            // string.
            return info.versionCode+ "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String versionName(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();

        // When nothing has focus, a null token is passed rather than dereferencing a null view.
        inputManager.hideSoftInputFromWindow((null == v ? null : v.getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isEmpty(String data) {
        return TextUtils.isEmpty(data);
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so read-only media is reported as not mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static Drawable tintDrawable(Context context, int drawableRes, int color, boolean isDeepCopy) {
        Drawable previewIcon = ContextCompat.getDrawable(context, drawableRes);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        if (isDeepCopy) {
            previewIcon = previewIcon.mutate();
        }

        // Wrapping lets DrawableCompat apply the tint list on older platform versions as well.
        previewIcon = DrawableCompat.wrap(previewIcon);
        DrawableCompat.setTintList(previewIcon, ColorStateList.valueOf(color));

        return previewIcon;
    }
}
