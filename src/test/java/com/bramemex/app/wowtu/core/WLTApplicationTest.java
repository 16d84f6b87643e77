/*
 * Checks the version-upgrade step in WLTApplication.onCreate by seeding the two preferences it
 * reads, calling onCreate again on the running instance and reading both values back.
 */
package com.bramemex.app.wowtu.core;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.CommonUtils;
import app.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class WLTApplicationTest {

    /**
     * Returns {stored version code, stored page index} after one extra onCreate. Each call
     * overwrites both keys first, so every case is independent of the one before it.
     */
    private static int[] start(int lastCode, int lastPage) {
        PrefUtils.putInt2("last_app_version_code", lastCode);
        PrefUtils.putInt2("main_activity_last_page_index", lastPage);
        WLTApplication.getInstance().onCreate();
        return new int[]{PrefUtils.getInt2("last_app_version_code"), PrefUtils.getInt2("main_activity_last_page_index")};
    }

    @Test
    public void versionUpgradeMigration() {
        WLTApplication app = WLTApplication.getInstance();
        int current = Integer.valueOf(CommonUtils.versionCode(app));
        // the first start stored the version code
        assertEquals(current, PrefUtils.getInt2("last_app_version_code"));
        // no stored code yet: a saved page above 0 moves up by one, 0 stays
        assertArrayEquals(new int[]{current, 3}, start(0, 2));
        assertArrayEquals(new int[]{current, 0}, start(0, 0));
        // another stored code is only replaced; the same code changes nothing
        assertArrayEquals(new int[]{current, 2}, start(current + 5, 2));
        assertArrayEquals(new int[]{current, 2}, start(current, 2));
    }
}
