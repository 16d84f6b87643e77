/*
 * Application subclass that keeps a static reference to itself, calls WeChatApi.register at
 * startup, then runs a one-time preference migration whenever the running version code differs
 * from the stored one.
 */
package com.bramemex.app.wowtu.core;

import android.app.Application;

import share.WeChatApi;
import app.util.CommonUtils;
import app.util.PrefUtils;

public class WLTApplication extends Application {

    private static WLTApplication instance = null;
    /**
     * Compares the stored version code with the running one. On a mismatch it migrates and records
     * the current code, so later launches skip this. With no stored code, a saved page index of 2
     * becomes 3, while 0 stays 0.
     */
    private void checkVersionUpgrade() {
        int lastCode = PrefUtils.getInt2("last_app_version_code");
        int curCode = Integer.valueOf(CommonUtils.versionCode(this));
        if (lastCode != curCode) {
            if (lastCode == 0) {
                // no stored version code yet: shift the saved page index by one
                int lastPage = PrefUtils.getInt2("main_activity_last_page_index");
                if (lastPage > 0) {
                    lastPage = lastPage + 1;
                }
                PrefUtils.putInt2("main_activity_last_page_index", lastPage);
            }

            PrefUtils.putInt2("last_app_version_code", curCode);
        }
    }


    /**
     * Returns the instance set in onCreate, so it is null until the application has been created.
     */
    public static WLTApplication getInstance() {
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        WeChatApi.register(this);
        checkVersionUpgrade();
    }
}
