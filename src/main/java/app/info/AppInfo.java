package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

import logging.Logger;

/**
 * The application information.
 */
public class AppInfo {

    public final String key;
    public final String secret;
    /**
     * Stored as the list reference passed in, so later changes to that list are visible here.
     */
    public final List scopes;
    public final String platform;
    public final String packageName;
    public final String versionCode;  // version code as a string
    public final String versionName;  // "0.0" when the package has no versionName
    public final Logger config;

    public AppInfo(
            String key,
            String secret,
            List scopes,
            String platform,
            String packageName,
            String versionCode,
            String versionName,
            Logger config) {

        this.key = key;
        this.secret = secret;
        this.scopes = scopes;
        this.platform = platform;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.config = config;
    }

    /**
     * Returns the android application information.
     *
     * @param context       the current application context
     * @param platform      the platform provider.
     * @param key           the client key argument
     * @param secret        the client secret argument.
     * @param scopes        the allowed scopes.
     * @param config        the logger configuration.
     * @return an object representing the app info.
     */
    public static AppInfo create(
            Context context,
            Platform platform,
            String key,
            String secret,
            List scopes,
            Logger config)
            throws PackageManager.NameNotFoundException {

        String packageName = context.getPackageName();
        String platformName = platform.getPlatformName();
        // Flags 0 request only the basic package fields. NameNotFoundException propagates to the
        // caller.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        String versionCode = getVersionCode(packageInfo);
        String versionName = packageInfo.versionName;

        // If the version name is empty, "0.0" will be passed.
        versionName = (versionName == null) ? "0.0" : versionName;
        // Only the platform name is kept, not the Platform object.
        return new AppInfo(key, secret, scopes, platformName, packageName, versionCode, versionName, config);
    }

    @SuppressWarnings("deprecation")
    private static String getVersionCode(PackageInfo packageInfo) {
        // From API 28 the long version code also carries the major version in its upper 32 bits.
        // With a major version of 0 and a code of 42 this gives "42".
        if (Build.VERSION.SDK_INT >= 28) {
            return Long.toString(packageInfo.getLongVersionCode());
        }
        // Older platforms have only the int field, which is deprecated later, hence the
        // suppression.
        return Integer.toString(packageInfo.versionCode);
    }
}
