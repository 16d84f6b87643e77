/*
 * Binds single rows of the category list, the category comment list and the comment binder outside
 * any RecyclerView, and checks the views they set up. Its items are board entries and comments
 * fetched through data and HttpClient. Helpers pick items by shape rather than by fixed index, so
 * new entries on the server do not move them. bind creates and binds one holder at a time. Tests
 * that need loaded images or playing GIFs wait with idle, which lets loader threads run and then
 * drains the main looper. itemWithReplies is also used by the list fragment tests.
 */
package app.category.ui;

import static app.comment.ChannelListsTest.data;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.article.ui.CategoryCommentAdapter;
import app.article.ui.CategoryListAdapter;
import app.evrorel.BoardComment;
import app.evrorel.ItemBase;
import app.evrorel.TucaoComment;
import app.span.LinkIconSpan;
import app.viewholder.CategoryViewHolder;
import app.viewholder.CommentViewHolder;
import pl.droidsonroids.gif.GifDrawable;

/** List rows bound from items parsed from the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RowBindingTest {
    /**
     * Board of picture posts from which every test here draws its items.
     */
    private static final String PICTURES = "https://api.evrorel.net/api/v1/comment/list/26402";

    private static List<BoardComment> pictures(JSONArray array) throws Exception {
        List<BoardComment> items = new ArrayList<>();
        // Parsed in array order, so index i of the result matches index i of the board JSON and of
        // the adapter.
        for (int i = 0; i < array.length(); i++) items.add(BoardComment.fromPostJson(array.getJSONObject(i)));
        return items;
    }

    /** The first board item with {@code count} pictures, the first a GIF or not: items added since don't move it. */
    private static int pictureItem(JSONArray board, int count, boolean gif) throws Exception {
        // No loop bound: with no match the index runs past the array and getJSONObject throws
        // JSONException, failing the test.
        for (int i = 0; ; i++) {
            JSONArray images = board.getJSONObject(i).getJSONArray("images");
            // count picks single picture or grid, and whether the first url ends in .gif picks
            // still or GIF; count 3 with gif false finds the first three-picture item whose first
            // image isn't a GIF.
            if (images.length() == count && images.getJSONObject(0).getString("url").endsWith(".gif") == gif) return i;
        }
    }

    /** The first board item that has replies. */
    public static JSONObject itemWithReplies(JSONArray board) throws Exception {
        // The same unbounded search as pictureItem; every item it checks must carry
        // sub_comment_count, or getInt throws.
        for (int i = 0; ; i++) if (board.getJSONObject(i).getInt("sub_comment_count") > 0) return board.getJSONObject(i);
    }

    /**
     * Gives the adapters a fragment attached to a resumed activity, so requireActivity and
     * getString work.
     */
    public static Fragment hostedFragment() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void idle() throws InterruptedException {
        // The sleep lets image-loader threads advance before idle runs what they posted to the
        // main thread.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static RecyclerView.ViewHolder bind(Fragment host, RecyclerView.Adapter adapter, int position) {
        FrameLayout parent = new FrameLayout(host.requireActivity());
        // The view type at the position decides which holder the adapter creates; the FrameLayout
        // only serves as the parent for inflation, and the holder is never attached to a
        // RecyclerView.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void categoryRowsBind() throws Exception {
        Fragment fragment = hostedFragment();
        JSONArray board = data(PICTURES);
        List<BoardComment> items = pictures(board);
        CategoryListAdapter adapter = new CategoryListAdapter(fragment, "channel_picture_new");
        // After replaceItems, adapter positions equal board indexes, which the pictureItem lookups
        // rely on.
        adapter.replaceItems(items);

        // One still picture: the single image, no GIF tip; a GIF shows the tip; three use the grid.
        int still = pictureItem(board, 1, false);
        CategoryViewHolder row = (CategoryViewHolder) bind(fragment, adapter, still);
        assertEquals(items.get(still).getContent(), row.contentView.getText().toString());
        assertEquals(View.VISIBLE, row.singleImageContainer.getVisibility());
        assertEquals(View.GONE, row.gifTip.getVisibility());
        CategoryViewHolder gifRow = (CategoryViewHolder) bind(fragment, adapter, pictureItem(board, 1, true));
        assertEquals(View.VISIBLE, gifRow.gifTip.getVisibility());
        // Tapping the GIF plays it in place once its file has been fetched.
        for (int i = 0; i < 200 && gifRow.singleImageView.getDrawable() == null; i++) idle();
        gifRow.singleImageContainer.performClick();
        // Waits until the image view holds a GifDrawable, the sign that the tapped GIF was loaded
        // for playing.
        for (int i = 0; i < 200 && !(gifRow.singleImageView.getDrawable() instanceof GifDrawable); i++) idle();
        assertTrue(((GifDrawable) gifRow.singleImageView.getDrawable()).isPlaying());
        assertEquals(View.GONE, gifRow.gifTip.getVisibility());
        CategoryViewHolder gridRow = (CategoryViewHolder) bind(fragment, adapter, pictureItem(board, 3, false));
        assertEquals(View.VISIBLE, gridRow.gridView.getVisibility());
        assertEquals(View.GONE, gridRow.singleImageContainer.getVisibility());
    }

    @Test
    public void footerAndCommentLoadingStates() throws Exception {
        Fragment fragment = hostedFragment();
        JSONArray board = data(PICTURES);
        List<BoardComment> items = pictures(board);
        // One-element arrays give the anonymous classes a value they can change from inside.
        final int[] clicks = {0};
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        };

        // List footer: none at first, loading, then tap-to-retry; a blank footer without a height means none.
        CategoryListAdapter list = new CategoryListAdapter(fragment, "channel_picture_new");
        list.replaceItems(items);
        assertEquals(items.size(), list.getItemCount());
        final int[] inserted = {0};
        list.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        // State 0 is loading: one extra row appears at position items.size().
        list.setFooterState(0);
        assertEquals(items.size() + 1, list.getItemCount());
        // the list learns of the footer as a new row
        assertEquals(1, inserted[0]);
        // The footer is bound at position items.size(), just past the last item.
        View footer = bind(fragment, list, items.size()).itemView;
        assertEquals(View.VISIBLE, footer.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.tip).getVisibility());
        // State 1 is the failure footer, showing the retry text.
        list.setFooterState(1);
        list.setFooterClickListener(retry);
        footer = bind(fragment, list, items.size()).itemView;
        assertEquals(View.VISIBLE, footer.findViewById(R.id.tip).getVisibility());
        assertEquals(fragment.getString(R.string.str_loading_failed_retry), ((TextView) footer.findViewById(R.id.tip)).getText().toString());
        // Tapping the footer reaches the retry listener once.
        footer.performClick();
        assertEquals(1, clicks[0]);
        // State 3 removes the footer, so the count drops back to the number of items.
        list.setFooterState(3);
        assertEquals(items.size(), list.getItemCount());

        // Comments of one picture: its row, then a loading row until comments arrive.
        BoardComment item = BoardComment.fromPostJson(itemWithReplies(board));
        CategoryCommentAdapter comments = new CategoryCommentAdapter(fragment, item, 0, "channel_picture_new");
        // The picture row sits at 0 and the loading row at 1.
        assertEquals(2, comments.getItemCount());
        TextView tip = bind(fragment, comments, 1).itemView.findViewById(R.id.tip);
        assertEquals(fragment.getString(R.string.str_loading_comments), tip.getText().toString());
        // The reply is the first comment the server lists for this picture.
        TucaoComment reply = TucaoComment.fromCommentJson(new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v1/tucao/list/"
                + item.getId()).getBody()).getJSONObject("data").getJSONArray("list").getJSONObject(0));
        comments.addComment(reply);
        // While comments are still loading, adding one leaves the row count unchanged.
        assertEquals(2, comments.getItemCount());
        comments.setRetryListener(retry);
        // State 1 turns the loading row into a retry row that uses the same listener.
        comments.setLoadState(1);
        View failed = bind(fragment, comments, 1).itemView;
        assertEquals(fragment.getString(R.string.str_loading_failed_retry), ((TextView) failed.findViewById(R.id.tip)).getText().toString());
        failed.performClick();
        // The counter is shared with the footer, so 2 means this tap reached the retry listener.
        assertEquals(2, clicks[0]);
        comments.setLoadState(2);
        comments.addComment(reply);
        // After state 2 the comment shows under the NEW title, and the list holds the reply only
        // once, though it was added twice.
        assertEquals(Arrays.asList(item, "NEW", reply), comments.getItems());
    }

    @Test
    public void commentRowShowsContentLinkIconAndImageTips() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A real comment from the first timeline post serves as the base JSON for the row.
        JSONObject json = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v2/tucao/post/list/"
                + data("https://api.evrorel.net/api/v1/post/timeline").getJSONObject(0).getString("ID")).getBody())
                .getJSONArray("data").getJSONObject(0);
        JSONArray board = data(PICTURES);
        JSONArray pictures = board.getJSONObject(pictureItem(board, 3, false)).getJSONArray("images");
        // Two still pictures from a three-picture item replace the comment's own images.
        json.put("images", new JSONArray().put(pictures.get(0)).put(pictures.get(1)));
        // The anchor appended to the content is what should gain the link icon span.
        json.put("content", json.getString("content") + " <a href=\"http://example.com/x\">链接</a>");
        TucaoComment comment = TucaoComment.fromPostJson(json, "1");

        CommentViewHolder holder = new CommentViewHolder(activity.getLayoutInflater().inflate(R.layout.row_comment_item, null));
        // The width is set in advance because the holder's view is never laid out or measured
        // here.
        CommentBinder.WidthCache widths = new CommentBinder.WidthCache();
        widths.width = 600;
        CommentBinder.bindComment(activity, holder, comment, new ArrayList<ItemBase>(), "1", "comment_type_article", widths);

        assertEquals(comment.getLabel(), holder.nameView.getText().toString());
        String text = holder.contentView.getText().toString();
        // The text keeps the content before the anchor and ends as this assertion spells out, with
        // the anchor turned into its visible text.
        assertTrue(text, text.startsWith(json.getString("content").split(" <a")[0]) && text.endsWith("1链接"));
        assertEquals(View.VISIBLE, holder.imageContainer.getVisibility());
        // Two pictures in the comment give a tip of + 1.
        assertEquals("+ 1", holder.multiImageTip.getText().toString());
        // Neither picture is a GIF, so no GIF tip.
        assertEquals(View.GONE, holder.gifTip.getVisibility());

        // The link is marked with the link icon.
        Spanned spanned = (Spanned) holder.contentView.getText();
        assertEquals(1, spanned.getSpans(0, spanned.length(), LinkIconSpan.class).length);

        // A row bound again while its GIF loads keeps that GIF out.
        json.put("images", new JSONArray().put(board.getJSONObject(pictureItem(board, 1, true)).getJSONArray("images").get(0)));
        // The holder is first bound to a GIF comment and tapped, which starts that GIF's load.
        CommentBinder.bindComment(activity, holder, TucaoComment.fromPostJson(json, "1"), new ArrayList<ItemBase>(), "1", "comment_type_article", widths);
        holder.imageContainer.performClick();
        // Rebinding the same holder to the still comment before the GIF arrives is the case being
        // checked.
        CommentBinder.bindComment(activity, holder, comment, new ArrayList<ItemBase>(), "1", "comment_type_article", widths);
        // About 3 seconds of idling gives the earlier GIF load time to finish and post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The late GIF must not make the GIF view visible on the rebound row.
        assertEquals(View.GONE, holder.gifView.getVisibility());
    }
}
