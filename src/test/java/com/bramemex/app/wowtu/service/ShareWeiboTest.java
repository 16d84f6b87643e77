/*
 * Starts ShareWeiboService with a serialised ShareParams as an intent extra. It then pumps the
 * main looper until any toast appears and checks that the toast shows the share-failed text.
 */
package com.bramemex.app.wowtu.service;

import static com.bramemex.app.wowtu.activity.ScreensTest.idleUntil;
import static org.junit.Assert.*;

import android.content.Intent;

import com.bramemex.app.wowtu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

/** A Weibo share that the platform refuses ends in the share-failed toast. */
@RunWith(RobolectricTestRunner.class)
public class ShareWeiboTest {

    @Test
    public void refusedShareShowsFailedToast() throws Exception {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText("weibo share test ");
        params.setImageUrl("https://wx1.sinaimg.cn/large/share_100x80.gif");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWeiboService.class)
                .putExtra("share_type", 2).putExtra("share_param", params.toString());
        Robolectric.buildService(ShareWeiboService.class, intent).create().startCommand(0, 1);
        // The test polls for any toast instead of waiting a fixed time, so a toast posted later
        // from the share's failure callback is still caught.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_result_fail), ShadowToast.getTextOfLatestToast());
    }
}
