/*
 * Drives UploadPostService synchronously through Robolectric's intent-service controller, then
 * reads the comment board back over HTTP to see whether the post arrived. The same picture is
 * uploaded twice. The first upload has a Weibo cookie stored in preferences; it must succeed and
 * leave an image whose bytes match the local file. The second has the cookie cleared; it must
 * fail, and the draft must be kept in SiteClient instead. A nanoTime stamp in both texts keeps
 * these posts from matching posts left by earlier runs.
 */
package com.bramemex.app.wowtu.service;

import static app.comment.AccountSiteTest.fetch;
import static app.comment.AccountSiteTest.write;
import static app.comment.ChannelListsTest.data;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bramemex.app.wowtu.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;


import app.comment.SiteClient;
import app.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class UploadPostServiceTest {
    static final String BOARD = "https://api.evrorel.net/api/v1/comment/list/26402";

    /**
     * Scans the board's data array for the first item whose content contains the text. It returns
     * null when none does, and the draft check relies on that null.
     */
    static JSONObject find(String text) throws Exception {
        JSONArray list = data(BOARD);
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("content").contains(text)) return list.getJSONObject(i);
        return null;
    }

    static void upload(String text, File picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadPostService.class)
                .putExtra("from_shortcut", true).putExtra("username", "uploader").putExtra("mail", "up@example.com")
                .putExtra("content", text).putExtra("post_type", "category_funny_picture")
                .putExtra("image_path", picture.getPath());
        // handleIntent runs the service's work on the test thread. The idle that follows flushes
        // the toast the service posts to the main looper, so the toast can be read at once.
        Robolectric.buildIntentService(UploadPostService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picturePostReachesBoardOnlyWithWeiboCookie() throws Exception {
        long stamp = System.nanoTime();
        File picture = write("upload.png", fetch("http://wx1.sinaimg.cn/mw600/up" + stamp + "_12x9.png"));
        String text = "upload post " + stamp;

        PrefUtils.putString2("weibo_cookie", "SUB=upload-test; SUBP=1");
        upload(text, picture);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_upload_post_success), ShadowToast.getTextOfLatestToast());
        String url = find(text).getJSONArray("images").getJSONObject(0).getString("url");
        // The returned URL must match the pattern, and its bytes must equal the source file's,
        // which shows the image was stored unchanged.
        assertTrue(url, url.matches("http://wx[1-4]\\.sinaimg\\.cn/mw690/\\w+\\.jpg"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(url));

        PrefUtils.putString2("weibo_cookie", null);
        String draft = "draft post " + stamp;
        upload(draft, picture);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_upload_post_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("category_funny_picture", SiteClient.getUploadDraftType());
        assertEquals(draft, SiteClient.getUploadDraftContent());
        assertEquals(picture.getPath(), SiteClient.getUploadDraftImagePath());
        assertNull(find(draft));
    }
}
