package com.bramemex.app.wowtu.service;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import app.comment.SiteClient;
import app.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class UploadPostServiceTest {
    static final String BOARD = "https://api.evrorel.net/api/v1/comment/list/26402";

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
        Robolectric.buildIntentService(UploadPostService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picturePostReachesBoardOnlyWithWeiboCookie() throws Exception {
        long stamp = System.nanoTime();
        BufferedImage image = new BufferedImage(12, 9, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, (int) stamp & 0xFFFFFF);
        File picture = File.createTempFile("upload", ".png");
        ImageIO.write(image, "png", picture);
        String text = "upload post " + stamp;

        PrefUtils.putString2("weibo_cookie", "SUB=upload-test; SUBP=1");
        upload(text, picture);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_upload_post_success), ShadowToast.getTextOfLatestToast());
        String url = find(text).getJSONArray("images").getJSONObject(0).getString("url");
        assertTrue(url, url.matches("http://wx[1-4]\\.sinaimg\\.cn/mw690/\\w+\\.jpg"));
        File served = File.createTempFile("served", ".jpg");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(served.toPath()));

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
