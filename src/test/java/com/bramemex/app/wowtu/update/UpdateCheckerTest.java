/*
 * Runs MainActivity's startup update check several times in one process against the server's
 * version.json, changing the installed version code that Robolectric reports. start() resets
 * UpdateChecker's private static sStarted flag through reflection and sets the package's version
 * code before each launch. Of three launches, only the one that is older and still open may show a
 * dialog. The test then follows that offer from the dialog to the download and to the install
 * intent for the saved file.
 */
package com.bramemex.app.wowtu.update;

import static com.bramemex.app.wowtu.activity.ScreensTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The launcher's update check against the stand-in's version.json. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /** The launcher as a new process would start it, with the given installed version; the caller starts it. */
    private static ActivityController<MainActivity> start(int versionCode) throws Exception {
        Field started = UpdateChecker.class.getDeclaredField("sStarted");
        started.setAccessible(true);
        started.set(null, false);
        String app = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app)
                .setLongVersionCode(versionCode);
        return Robolectric.buildActivity(MainActivity.class);
    }

    @Test
    public void olderVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
        JSONObject remote = new JSONObject((String) HttpClient.get(
                "https://updates.example/p/tera/tera1/myapp/evrorel/version.json").getBody());
        start(remote.getInt("versionCode")).setup();
        // a launcher that is finishing when the answer comes shows nothing
        ActivityController<MainActivity> left = start(remote.getInt("versionCode") - 1);
        left.get().finish();
        left.setup();
        // Gives the finished launcher's check time to answer. Each of the 20 rounds runs 100 ms of
        // main-looper time and sleeps 50 ms of real time, about 2 s and 1 s in total, so a
        // background request can reply and post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        MainActivity activity = start(remote.getInt("versionCode") - 1).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // One more second of looper time after the dialog appears lets any late dialog from the
        // earlier launches show, so that the count of one means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the same version as version.json and the finished launcher offered nothing
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title must be the fixed prefix followed by the remote versionName.
        assertEquals("发现新版本 " + remote.getString("versionName"), shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install intent is awaited on this activity's shadow because the activity starts it
        // once the download completes.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a FileProvider content URI under share_tmp with a fixed file
        // name, not a raw file path.
        assertEquals("content://com.bramemex.app.wowtu.fileprovider/share_tmp/evrorel-update.apk", install.getData().toString());
        File apk = new File(activity.getExternalCacheDir(), "share_tmp/evrorel-update.apk");
        // An APK is a ZIP archive, so its first two bytes are PK. ISO-8859-1 maps each byte to
        // exactly one char.
        assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2, "ISO-8859-1"));
    }
}
