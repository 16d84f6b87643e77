/*
 * Drives the older post-comment, item-reply, post-detail and settings activities with Robolectric
 * and checks them against lists fetched directly from the server. send() serves both comment
 * tests. It reaches the send screen through the list's menu, goes through the refusal paths and
 * returns the unique text it finally posted; the caller then waits for that text to appear in its
 * own list. Posts come from ChannelManager's article channel, which is refreshed first so that its
 * items and the detail pager agree.
 */
package com.bramemex.app.wowtu.ui.activity;

import static app.category.ui.RowBindingTest.itemWithReplies;
import static app.comment.ChannelListsTest.data;
import static com.bramemex.app.wowtu.activity.ScreensTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.viewpager.widget.ViewPager;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.comment.ChannelManager;
import app.evrorel.Article;
import app.evrorel.ItemBase;
import app.util.PrefUtils;

/** The older comment and settings screens against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldCommentScreensTest {

    /**
     * Takes a raw List because the adapters hold mixed row types. Only ItemBase entries are
     * searched, by substring of their content.
     */
    private static boolean holds(List items, String text) {
        return items.stream().anyMatch(i -> i instanceof ItemBase && ((ItemBase) i).getContent().contains(text));
    }

    /** Opens the send screen from a list's menu, checks the empty-text and no-name refusals, then sends. */
    private static String send(Activity list) throws Exception {
        shadowOf(list).clickMenuItem(R.id.title_logining);
        // The intent the list's menu started is replayed, so the send screen receives the same
        // extras the list passed to it.
        SendCommentActivity activity = Robolectric.buildActivity(SendCommentActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Sending with the field empty must stop at the empty-content toast.
        shadowOf(activity).clickMenuItem(R.id.action_send_comment);
        assertEquals(activity.getString(R.string.toast_cmt_content_empty), ShadowToast.getTextOfLatestToast());
        String text = "old screen comment " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.content_edit_text)).setText(text);

        // This send opens the guest-info dialog. Confirming it with a blank name and mail must be
        // refused with a toast, and the screen must stay open.
        shadowOf(activity).clickMenuItem(R.id.action_send_comment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.guest_info_can_not_be_null), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The third send reopens the dialog. With both fields filled, the comment goes out and the
        // screen finishes; idleUntil waits for that because the post completes later.
        shadowOf(activity).clickMenuItem(R.id.action_send_comment);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_username)).setText("tester");
        ((EditText) dialog.findViewById(R.id.dialog_edit_usermail)).setText("tester@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        return text;
    }

    @Test
    public void postScreensLoadCommentsSendOneAndPageThroughNews() throws Exception {
        ChannelManager.getChannel("channel_article").refresh();
        final Article post = (Article) ChannelManager.getChannel("channel_article").getItems().get(0);
        // total is the server's comment count, read before the screen opens so the later size
        // checks have a fixed baseline. For example, 5 on the server means 5 comments loaded and 6
        // after sending.
        int total = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v2/tucao/post/list/"
                + post.getId()).getBody()).getInt("total");

        PostCommentListActivity activity = Robolectric.buildActivity(PostCommentListActivity.class,
                new Intent().putExtra("post_id", post.getId())).setup().get();
        // The screen fills post.comments on the Article object shared through the channel, so the
        // test watches that list rather than the adapter.
        idleUntil(() -> !post.comments.isEmpty());
        assertEquals(total, post.comments.size());
        String text = send(activity);
        idleUntil(() -> post.comments.size() == total + 1);
        assertTrue(holds(activity.adapter.getItems(), text));

        // The comment screen must finish itself during setup when it is given an id that the
        // server does not know.
        assertTrue(Robolectric.buildActivity(PostCommentListActivity.class,
                new Intent().putExtra("post_id", "no-such-post")).setup().get().isFinishing());

        List posts = ChannelManager.getChannel("channel_article").getItems();
        // The detail pager is opened on the second post. It must page over every post in the
        // channel and start at index 1, the position of the id it was given.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("post_id", ((Article) posts.get(1)).getId())).setup().get();
        ViewPager pager = detail.findViewById(R.id.articalPager);
        assertEquals(posts.size(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void commentListShowsItemRepliesAndSendsOne() throws Exception {
        // itemWithReplies picks a board item that already has replies, so the reply list is not
        // empty and its first content can be awaited.
        JSONObject item = itemWithReplies(data("https://api.evrorel.net/api/v1/comment/list/26402"));
        String id = item.getString("id");
        JSONArray replies = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v1/tucao/list/" + id)
                .getBody()).getJSONObject("data").getJSONArray("list");

        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("post_id", id).putExtra("thread_id", id)).setup().get();
        String first = replies.getJSONObject(0).getString("content");
        idleUntil(() -> holds(activity.adapter.getItems(), first));
        String text = send(activity);
        idleUntil(() -> holds(activity.adapter.getItems(), text));
    }

    @Test
    public void settingsMztSwitchChangesThePreference() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        boolean before = PrefUtils.isMztEnabled();
        SwitchPreferenceCompat mzt = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.container)).findPreference(settings.getString(R.string.settings_key_enable_mzt));
        // The click flips whatever value is stored, so the test compares against the value read
        // before the click rather than a fixed value.
        mzt.performClick();
        assertEquals(!before, PrefUtils.isMztEnabled());
    }
}
