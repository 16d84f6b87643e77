package com.bramemex.app.wowtu.net;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpClient reaches the local stand-in server (stubs/server) through the site's own host names. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientServerTest {

    private static final String TIMELINE = "https://api.evrorel.net/api/v1/post/timeline";

    private static JSONArray page(String url) throws Exception {
        ApiResult result = HttpClient.get(url);
        assertTrue(url, ResponseUtils.isSuccess(result));
        JSONObject json = new JSONObject((String) result.getData());
        assertEquals(0, json.getInt("code"));
        return json.getJSONArray("data");
    }

    @Test
    public void timelinePagesByStartId() throws Exception {
        JSONArray first = page(TIMELINE);
        // the seed's newest article heads the first page
        assertEquals("120252", first.getJSONObject(0).getString("ID"));
        long last = first.getJSONObject(first.length() - 1).getLong("ID");
        JSONArray next = page(TIMELINE + "?start_id=" + last);
        assertTrue(next.length() > 0);
        // the next page carries on below the last id held, without repeating it
        assertEquals(last - 7, next.getJSONObject(0).getLong("ID"));
    }

    @Test
    public void failuresAreResultsNeverNull() {
        ApiResult missing = HttpClient.get("https://api.evrorel.net/api/v1/no/such/path");
        assertFalse(ResponseUtils.isSuccess(missing));
        assertEquals("404", missing.getErrorCode());
        assertNull(missing.getBody());
        // no URL at all (channel_joke_new has none): still a failure result
        ApiResult none = HttpClient.get("");
        assertNotNull(none);
        assertFalse(ResponseUtils.isSuccess(none));
    }
}
