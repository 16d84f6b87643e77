package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import compat.SdkVersion;

/**
 * Provides basic common functionality required for the permission checking.
 */
public class PermissionHelper {
    protected final Context context;

    /**
     * Creates a {@code PermissionHelper} for the given {@code context}.
     *
     * @param context context for the {@code PermissionHelper}
     */
    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Checks the permission state for a permission and a calling application and returns the result.
     *
     * @param permission the permission to check
     * @return {@link PackageManager#PERMISSION_GRANTED} or {@link
     * PackageManager#PERMISSION_DENIED}
     */
    public int checkPermission(String permission) {
        // Returns granted if either the current IPC caller or this app holds the permission.
        // Outside an IPC call this is the app's own permission.
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Returns the application information for a given package name.
     *
     * @param packageName the name of the package to query for the information
     * @param flags       additional flags to be passed to {@link
     *                    PackageManager#getApplicationInfo(String, int)}
     * @return an {@link ApplicationInfo} for the package
     * @throws PackageManager.NameNotFoundException if couldn't find the package information
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Returns the package information for a given package name.
     *
     * @param packageName the name of the package to query for the information
     * @param flags       additional flags to be passed to {@link
     *                    PackageManager#getPackageInfo(String, int)}
     * @return a {@link PackageInfo} for the package
     * @throws PackageManager.NameNotFoundException if couldn't find the package information
     */
    public PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Returns whether this starting caller is running in an instant app, or if the uid in this
     * context is running in an instant app.
     *
     * @return Whether this calling component will run in an instant app.
     */
    public boolean isCallerInstantApp() {
        // A matching UID means this app itself, which is also the case outside any binder call, so
        // the cached check applies.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppChecker.isInstantApp(context);
        }

        // A foreign caller can only be checked where the platform API exists. On older versions it
        // is reported as not instant.
        if (SdkVersion.supportsInstantApps()) {
            String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            // An unknown UID has no name and is reported as not instant.
            if (packageName != null) {
                return context.getPackageManager().isInstantApp(packageName);
            }
        }

        return false;
    }

    /**
     * Checks if the given UID and package belong together.
     *
     * @param uid         The UID to check
     * @param packageName The package to check
     * @return <code>true</code> if the given UID and package name belong together
     */
    public final boolean isCallerPackage(final int uid, final String packageName) {
        // Where app ops support it, checkPackage throws SecurityException when the package does
        // not belong to the UID, and that is mapped to false.
        if (SdkVersion.hasAppOpsPackageCheck()) {
            try {
                AppOpsManager appOpsManager =
                        (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager == null) {
                    // This exception is not caught below, so a missing app ops service propagates
                    // to the caller instead of returning false.
                    throw new NullPointerException(
                            "context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                appOpsManager.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException ignore) {
                return false;
            }
        } else {
            final String[] packagesForUid =
                    context.getPackageManager().getPackagesForUid(uid);
            // A null package name or a UID with no packages gives false.
            if (packageName != null && packagesForUid != null) {
                for (int i = 0; i < packagesForUid.length; i++) {
                    // Only an exact, case-sensitive name match counts.
                    if (packageName.equals(packagesForUid[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
