/*
 * Opens WebViewActivity with three content types and checks each one. Type 1 loads a
 * BoardComment's video link and shows its sub-comment count. Type 2 loads the Weibo login page and
 * finishes once a Weibo cookie exists after that page has been left. Type 3 loads the donate page
 * for a user id taken from DonateManager. open builds the activity from the two extras each case
 * needs and runs its setup.
 */
package com.bramemex.app.wowtu.activity;

import static com.bramemex.app.wowtu.activity.ScreensTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.comment.DonateManager;
import app.comment.SiteClient;
import app.evrorel.BoardComment;
import app.util.PrefUtils;

/** The video page of a board comment, the Weibo login page and the donate page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewContentTypesTest {

    /**
     * setup runs the whole create-to-resume sequence, so the page load has already been requested
     * when open returns.
     */
    private static WebViewActivity open(int type, BoardComment data) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("content_type", type).putExtra("content_data", data)).setup().get();
    }

    @Test
    public void videoWeiboLoginAndDonatePages() throws Exception {
        // Only the fields this screen reads are given, and sub_comment_count 3 must show as the
        // text "3".
        BoardComment comment = BoardComment.fromJson(new JSONObject("{\"comment_ID\":\"7\",\"sub_comment_count\":3,"
                + "\"videos\":[{\"video_source\":\"youku\",\"link\":\"https://v.example/play/7\"}]}"));
        WebViewActivity video = open(1, comment);
        assertEquals("https://v.example/play/7", shadowOf((WebView) video.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals("3", ((TextView) video.findViewById(R.id.comment_count)).getText().toString());
        // an intent link opens only what a browser may open, so here its fallback page
        WebView videoView = video.findViewById(R.id.web);
        // The intent link names a component inside this app as well as an encoded fallback. The
        // started activity must carry only the decoded fallback as its data.
        shadowOf(videoView).getWebViewClient().shouldOverrideUrlLoading(videoView, "intent://x#Intent;component="
                + video.getPackageName() + "/.activity.AboutAppActivity;S.browser_fallback_url=https%3A%2F%2Fi.evrorel.net;end");
        assertEquals("https://i.evrorel.net", shadowOf(video).getNextStartedActivity().getDataString());

        WebViewActivity login = open(2, null);
        WebView loginView = login.findViewById(R.id.web);
        ShadowWebView loginWeb = shadowOf(loginView);
        assertEquals("https://passport.weibo.cn/signin/login", loginWeb.getLastLoadedUrl());
        assertFalse(SiteClient.isWeiboLoggedIn());
        // The cookie is set first, so the page finishing on the login URL itself must still not
        // close the screen.
        CookieManager.getInstance().setCookie("https://m.weibo.cn", "SUB=webview-test");
        loginWeb.getWebViewClient().onPageFinished(loginView, "https://passport.weibo.cn/signin/login");
        assertFalse(login.isFinishing());
        // Only a finished page away from the login URL copies the cookie into preferences, marks
        // the login and finishes with RESULT_OK.
        loginWeb.getWebViewClient().onPageFinished(loginView, "https://m.weibo.cn/");
        assertTrue(PrefUtils.getString2("weibo_cookie").contains("SUB=webview-test"));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SiteClient.isWeiboLoggedIn());

        WebViewActivity donate = open(3, null);
        ShadowWebView donateWeb = shadowOf((WebView) donate.findViewById(R.id.web));
        // The donate URL carries the user id only once it has been obtained, so the wait lasts
        // until "user_id=" appears in the last loaded URL.
        idleUntil(() -> String.valueOf(donateWeb.getLastLoadedUrl()).contains("user_id="));
        String userId = DonateManager.getDonateUserId();
        assertFalse(userId.isEmpty());
        String page = "http://api.app-server.example/evrorel/donate?user_id=" + userId;
        assertEquals(page, donateWeb.getLastLoadedUrl());
        // The page is fetched directly to confirm that the server's response contains the same id.
        assertTrue(((String) HttpClient.get(page).getBody()).contains(userId));
        assertEquals("", DonateManager.getCdkey());
        // No dialog holding a cdkey view may be showing, because the cdkey is still empty.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.cdkey) != null);
        }
    }
}
