package app.permission;

import android.content.Context;

import compat.SdkVersion;

/**
 * Helper class which allows you to check if the app is running in an Instant App
 * in a backwards-compatible way.
 */
public abstract class InstantAppChecker {

    /**
     * The cache is valid only for this exact application context, compared by identity.
     */
    private static Context appContext;
    private static Boolean instantApp;

    /**
     * Synchronized so that the cached result and its context are read and written as one pair.
     */
    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Return the instant app state from the cache if the context is the same.
        if (appContext != null && instantApp != null && appContext == applicationContext) {
            return instantApp;
        }

        // If Instant App API is available then use that API. If not, check if we
        // can load the Instant Apps Supervisor Runtime Class.
        instantApp = null;
        // Newer platforms answer directly. Older ones are judged by whether the instant app
        // runtime class can be loaded.
        if (SdkVersion.supportsInstantApps()) {
            instantApp = applicationContext.getPackageManager().isInstantApp();
        } else {
            try {
                // Loads through the caller's context class loader, not the application context's.
                context.getClassLoader()
                        .loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                instantApp = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                instantApp = Boolean.FALSE;
            }
        }

        // The context is recorded only after a result exists, so a cache hit always has both
        // values.
        appContext = applicationContext;
        return instantApp;
    }

}
