package com.bramemex.app.wowtu.ui.activity;

import static com.bramemex.app.wowtu.activity.ScreensTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.comment.ChannelManager;
import app.evrorel.Article;

/** The older comment screens against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldCommentScreensTest {

    @Test
    public void sendCommentAsksForNameThenPostsToBoard() throws Exception {
        Intent intent = new Intent().putExtra("kind", 1).putExtra("thread_id", "55592")
                .putExtra("parent_id", "").putExtra("parent_name", "");
        SendCommentActivity activity = Robolectric.buildActivity(SendCommentActivity.class, intent).setup().get();
        String text = "old screen joke " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.content_edit_text)).setText(text);

        shadowOf(activity).clickMenuItem(R.id.action_send_comment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.guest_info_can_not_be_null), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_send_comment);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_username)).setText("tester");
        ((EditText) dialog.findViewById(R.id.dialog_edit_usermail)).setText("tester@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(((String) HttpClient.get("https://api.evrorel.net/api/v1/comment/list/55592").getBody()).contains(text));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("comment_sent_success", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void postScreensLoadCommentsAndPageThroughNews() throws Exception {
        ChannelManager.getChannel("channel_article").refresh();
        final Article post = (Article) ChannelManager.getChannel("channel_article").getItems().get(0);
        int total = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v2/tucao/post/list/"
                + post.getId()).getBody()).getInt("total");

        PostCommentListActivity activity = Robolectric.buildActivity(PostCommentListActivity.class,
                new Intent().putExtra("post_id", post.getId())).setup().get();
        idleUntil(() -> !post.comments.isEmpty());
        assertEquals(total, post.comments.size());
        RecyclerView list = activity.findViewById(R.id.comment_list_recycler_view);
        assertTrue(list.getAdapter().getItemCount() >= total);

        assertTrue(Robolectric.buildActivity(PostCommentListActivity.class,
                new Intent().putExtra("post_id", "no-such-post")).setup().get().isFinishing());

        List posts = ChannelManager.getChannel("channel_article").getItems();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("post_id", ((Article) posts.get(1)).getId())).setup().get();
        ViewPager pager = detail.findViewById(R.id.articalPager);
        assertEquals(posts.size(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
