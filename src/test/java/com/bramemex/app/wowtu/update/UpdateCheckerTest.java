package com.bramemex.app.wowtu.update;

import static com.bramemex.app.wowtu.activity.ScreensTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bramemex.app.wowtu.activity.AboutAppActivity;
import com.bramemex.app.wowtu.net.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void olderVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
        JSONObject remote = new JSONObject((String) HttpClient.get(
                "https://updates.example/p/tera/tera1/myapp/evrorel/version.json").getBody());
        Activity activity = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        android.content.pm.PackageInfo installed = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());

        installed.setLongVersionCode(remote.getInt("versionCode"));
        UpdateChecker.checkNow(activity);
        idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        installed.setLongVersionCode(remote.getInt("versionCode") - 1);
        UpdateChecker.checkNow(activity);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 " + remote.getString("versionName"), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.bramemex.app.wowtu.fileprovider/share_tmp/evrorel-update.apk", install.getData().toString());
        File apk = new File(activity.getExternalCacheDir(), "share_tmp/evrorel-update.apk");
        assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2, "ISO-8859-1"));
    }
}
