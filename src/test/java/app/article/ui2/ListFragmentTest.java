/*
 * Drives the article, channel, comment and category list fragments inside a Robolectric activity
 * against the server HttpClient reaches, and checks what their adapters hold. Each test hosts a
 * fragment with show, then polls with short sleeps while idling the main looper, because loading
 * runs off the main thread and posts its results back. Expected values are read from the same
 * server through the shared data helper and HttpClient, so the assertions follow whatever the
 * server returns rather than fixed content.
 */
package app.article.ui2;

import static app.category.ui.RowBindingTest.itemWithReplies;
import static app.comment.ChannelListsTest.data;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.article.ui.BaseListAdapter;
import app.evrorel.BoardComment;
import app.evrorel.CommentBase;
import app.evrorel.ItemBase;
import app.evrorel.PostBase;
import app.evrorel.TucaoComment;
import app.viewholder.ArticleViewHolder;

/** The list fragments in a host activity, loading from the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    /**
     * setup takes the activity through create, start and resume, and commitNow adds the fragment
     * synchronously, so its view and list exist when this returns.
     */
    private static <F extends Fragment> F show(F fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Runs the main looper until the adapter holds more than {@code count} items. */
    private static void waitForItems(BaseListFragment fragment, int count) throws Exception {
        // At most 300 rounds of 50 ms, about 15 seconds; each sleep gives the loading thread time,
        // and each idle runs what it posted to the main thread.
        for (int i = 0; i < 300 && fragment.getListAdapter().getItems().size() <= count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle after the loop delivers anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("list did not load", fragment.getListAdapter().getItems().size() > count);
    }

    @Test
    public void newsListLoadsPagesFromServer() throws Exception {
        BaseListFragment fragment = show(ArticleListFragment.newInstance("channel_article"));
        waitForItems(fragment, 0);

        // A full first page of 10 keeps the loading footer below it.
        RecyclerView list = fragment.getRecyclerView();
        assertEquals(10, fragment.getListAdapter().getItems().size());
        assertEquals(11, list.getAdapter().getItemCount());
        JSONArray page = data("https://api.evrorel.net/api/v1/post/timeline");
        PostBase first = (PostBase) fragment.getListAdapter().getItem(0);
        assertEquals(page.getJSONObject(0).getString("ID"), first.getId());
        ArticleViewHolder row = (ArticleViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(page.getJSONObject(0).getString("post_title"), row.titleView.getText().toString());

        // Scrolling to the end fetches the page after the last id.
        list.scrollBy(0, 100000);
        // Waiting for more than 10 items means the second page has been appended.
        waitForItems(fragment, 10);
        // After appending, the adapter and its data source must hold the same number of items.
        assertEquals(fragment.getDataSource().getItems().size(), fragment.getListAdapter().getItems().size());
        // Item 9 is the last of the first page of 10, and its id keys the next request.
        String lastId = ((PostBase) fragment.getListAdapter().getItem(9)).getId();
        JSONArray next = data("https://api.evrorel.net/api/v1/post/timeline?start_id=" + lastId);
        assertEquals(next.getJSONObject(0).getString("ID"), ((PostBase) fragment.getListAdapter().getItem(10)).getId());
    }

    @Test
    public void channelListLoadsFromServer() throws Exception {
        BaseListFragment fragment = show(ChannelListFragment.newInstance("channel_picture_new"));
        waitForItems(fragment, 0);
        JSONArray page = data("https://api.evrorel.net/api/v1/comment/list/26402");
        assertEquals(page.getJSONObject(0).getString("id"), ((CommentBase) fragment.getListAdapter().getItem(0)).getId());
        // Child views in the RecyclerView show that the rows were laid out, not only stored.
        assertTrue(fragment.getRecyclerView().getChildCount() > 0);

        // A hot list is shorter than its page size of 50: it ends in a blank footer, not a loading one.
        fragment = show(ChannelListFragment.newInstance("channel_joke_hot"));
        waitForItems(fragment, 0);
        // The footer sits right after the last item, at an index equal to the item count.
        int end = fragment.getListAdapter().getItems().size();
        fragment.getRecyclerView().scrollToPosition(end);
        // Idling lets the scroll lay out the footer, so findViewHolderForAdapterPosition can
        // return it.
        shadowOf(Looper.getMainLooper()).idle();
        View footer = fragment.getRecyclerView().findViewHolderForAdapterPosition(end).itemView;
        assertEquals(View.GONE, footer.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void categoryCommentsLoadAndTakeSentComment() throws Exception {
        // An item with replies is chosen so that its comment list is not empty.
        String id = itemWithReplies(data("https://api.evrorel.net/api/v1/comment/list/26402")).getString("id");
        CommentListFragment fragment = show(CommentListFragment.newInstance(id, "26402", "comment_type_category"));
        BaseListAdapter adapter = (BaseListAdapter) fragment.getRecyclerAdapter();
        // Polls the adapter directly, up to about 15 seconds, until the first load arrives.
        for (int i = 0; i < 300 && adapter.getItems().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONArray comments = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v1/tucao/list/" + id)
                .getBody()).getJSONObject("data").getJSONArray("list");
        // Every comment follows the "NEW" title, with no footer row after them (one page only).
        int title = adapter.getItems().indexOf("NEW");
        // For example, with the title at index 0 and 5 comments, the expected count is 0 + 1 + 5 =
        // 6.
        assertEquals(title + 1 + comments.length(), adapter.getItemCount());

        // A comment sent for this id lands right under the title.
        JSONObject comment = comments.getJSONObject(0).put("id", "1");
        Intent sent = new Intent("action_send_comment_success").putExtra("id", id)
                .putExtra("comment", TucaoComment.fromPostJson(comment, id));
        LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(sent);
        // idleFor moves the main looper's clock ahead 400 ms, running tasks posted with a delay up
        // to then, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("1", ((ItemBase) adapter.getItem(title + 1)).getId());
    }

    @Test
    public void categoryPageKeepsItsRowAndAddsComments() throws Exception {
        BoardComment category = BoardComment.fromPostJson(itemWithReplies(data("https://api.evrorel.net/api/v1/comment/list/26402")));
        CategoryFragment fragment = show(CategoryFragment.newInstance(category, 0, "channel_picture_new", false));
        BaseListAdapter adapter = (BaseListAdapter) fragment.getRecyclerAdapter();
        // The loop ends once the loading-row marker leaves the items, after about 15 seconds at
        // most.
        for (int i = 0; i < 300 && adapter.getItems().contains("loading_comment"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int comments = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v1/tucao/list/" + category.getId())
                .getBody()).getJSONObject("data").getJSONArray("list").length();
        // One load only (the list's own refresh is skipped): the category row stays on top, the comments follow it once.
        assertSame(category, adapter.getItem(0));
        assertEquals(1, adapter.getItems().indexOf("NEW"));
        // The category row and the NEW title make the 2; with 4 comments the count would be 6.
        assertEquals(2 + comments, adapter.getItemCount());
    }
}
