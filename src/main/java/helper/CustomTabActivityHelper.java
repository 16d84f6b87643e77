/*
 * Static launcher that opens a link in a Custom Tab when a supporting browser is installed and
 * otherwise calls the caller's fallback.
 */
package helper;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a Custom Tab in a browser that supports it, or hands the link to the fallback when none
 * does.
 */
public class CustomTabActivityHelper {

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        // null means no installed browser supports Custom Tabs; the fallback is used only then,
        // and must be non-null for that case.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            fallback.openUri(activity, uri);
        } else {
            // Binding the intent to the found package makes that browser handle the link directly
            // instead of offering a chooser.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
