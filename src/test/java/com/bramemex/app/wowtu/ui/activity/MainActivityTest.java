package com.bramemex.app.wowtu.ui.activity;

import static org.junit.Assert.*;

import com.bramemex.app.wowtu.LaunchApp;
import com.bramemex.app.wowtu.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The launcher opens on the news section and shows the timeline the server serves. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithNewsListFromServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> rows = LaunchApp.rows(LaunchApp.waitForList(activity));
        JSONArray posts = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v1/post/timeline")
                .getBody()).getJSONArray("data");
        assertFalse(rows.isEmpty());
        assertTrue(rows.get(0), rows.get(0).contains(posts.getJSONObject(0).getString("post_title")));
    }
}
