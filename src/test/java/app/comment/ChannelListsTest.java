/*
 * Drives the channel lists that ChannelManager hands out, plus separately built TimelineList,
 * NewChannelList and HotChannelList instances, against the server's JSON pages and the local
 * database. Each test compares a list's item ids, in order, with ids read straight from the same
 * endpoints. The helpers data, ids and kept turn a response body into its "data" array and into id
 * lists, and low repeats the score rule so that expected pages can be filtered the same way.
 * Channels from ChannelManager, the database and the preferences all persist between tests, which
 * is why most tests clear a list's items before refreshing. loadMoreIsSingleFlight uses anonymous
 * PagedList subclasses to check that concurrent loads share one fetch.
 */
package app.comment;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.preference.PreferenceManager;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.evrorel.Article;
import app.evrorel.BoardComment;
import app.evrorel.CommentBase;
import app.evrorel.ContentItem;
import app.evrorel.Post;
import share.DatabaseHelper;

/** The channel lists of ChannelManager against the local stand-in server and the Collection table. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest {
    static final String API = "https://api.evrorel.net/api/v1/";

    /**
     * Public so that CommentRepositoryTest can import it statically; the body is cast to String
     * and parsed as an object, so a failed request makes the test throw rather than yield an empty
     * array.
     */
    public static JSONArray data(String url) throws Exception {
        return new JSONObject((String) HttpClient.get(url).getBody()).getJSONArray("data");
    }

    /**
     * Timeline posts carry their id under "ID" and board comments under "id", hence the key
     * parameter; order is kept so it can be compared with a list's order.
     */
    static List<String> ids(JSONArray array, String key) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) ids.add(array.getJSONObject(i).getString(key));
        return ids;
    }

    static List<String> ids(List items) {
        List<String> ids = new ArrayList<>();
        // Anything that is not a Post is cast to CommentBase, so the order of the list's items is
        // kept exactly.
        for (Object item : items) ids.add(item instanceof Post ? ((Post) item).getId() : ((CommentBase) item).getId());
        return ids;
    }

    /** NewChannelList's removal rule, on the server's numbers. */
    static boolean low(JSONObject item) {
        // optInt gives 0 for a missing count, so an item without votes has a total of 0 and is
        // never low.
        int pos = item.optInt("vote_positive"), neg = item.optInt("vote_negative");
        // At least 50 votes and at least one down vote are needed, and the second test also keeps
        // the division off zero: 0 up and 50 down is 50 votes with ratio 0, so low, while 20 up
        // and 30 down is about 0.667, so kept.
        return pos + neg >= 50 && neg > 0 && (float) pos / neg < 0.618;
    }

    /**
     * The page as the list should show it once removal is on: low items dropped, server order
     * kept.
     */
    static List<String> kept(JSONArray page) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < page.length(); i++) if (!low(page.getJSONObject(i))) ids.add(page.getJSONObject(i).getString("id"));
        return ids;
    }

    @Test
    public void timelineRefreshLoadMoreReadMarksAndCache() throws Exception {
        // The page is fetched here first so that the expected ids and the list's refresh see the
        // same items.
        JSONArray page1 = data(API + "post/timeline");
        // Only the second post is marked read in the article table, so it alone should come back
        // flagged.
        String readId = page1.getJSONObject(1).getString("ID");
        ContentValues row = new ContentValues();
        row.put("article_id", readId);
        row.put("is_read", 1);
        DatabaseHelper.getDatabase().insert("article", null, row);

        // ChannelManager shares this channel, so earlier tests may have filled it; clearing it
        // leaves loadMore with no last item to page from.
        TimelineList list = (TimelineList) ChannelManager.getChannel("channel_article");
        list.getItems().clear();
        assertFalse(ResponseUtils.isSuccess(list.loadMore()));   // nothing to continue from
        assertTrue(ResponseUtils.isSuccess(list.refresh()));
        assertEquals(ids(page1, "ID"), ids(list.getItems()));
        // Read state surfaces through isFavorite: true for the id inserted above and false for
        // every other post.
        for (Object item : list.getItems()) assertEquals(((Post) item).getId().equals(readId), ((Post) item).isFavorite());

        List<String> expected = ids(page1, "ID");
        // The next page is asked for with start_id set to page one's last id, the same cursor
        // loadMore is expected to use.
        expected.addAll(ids(data(API + "post/timeline?start_id=" + expected.get(expected.size() - 1)), "ID"));
        assertTrue(ResponseUtils.isSuccess(list.loadMore()));
        assertEquals(expected, ids(list.getItems()));

        // the disk cache holds the first page, read marks applied again
        List cached = new TimelineList().loadCache();
        // A fresh TimelineList reads what refresh wrote; the page appended by loadMore is not in
        // the cache.
        assertEquals(ids(page1, "ID"), ids(cached));
        // Index 1 is readId, so the read mark is applied again on a cache load, not only on a
        // fetch.
        assertTrue(((Post) cached.get(1)).isFavorite());
    }

    @Test
    public void newChannelPagesByLastId() throws Exception {
        // Removal of low-score items is off, so the list must match the server page exactly.
        PreferenceManager.getDefaultSharedPreferences(WLTApplication.getInstance()).edit()
                .putBoolean(WLTApplication.getInstance().getString(R.string.settings_key_enable_remove_negative_content), false).commit();
        String url = API + "comment/list/21183";
        NewChannelList list = (NewChannelList) ChannelManager.getChannel("channel_ooxx_new");
        list.getItems().clear();
        // With no items, this list's loadMore returns null rather than a failure result, unlike
        // TimelineList above.
        assertNull(list.loadMore());
        JSONArray page1 = data(url);
        assertTrue(ResponseUtils.isSuccess(list.refresh()));
        List<String> expected = ids(page1, "id");
        assertEquals(expected, ids(list.getItems()));
        // expected.get(24) is the 25th id, the last of a full first page, so this assumes the
        // server serves 25 per page.
        expected.addAll(ids(data(url + "?start_id=" + expected.get(24)), "id"));
        assertTrue(ResponseUtils.isSuccess(list.loadMore()));
        assertEquals(expected, ids(list.getItems()));
        // Only the refreshed first 25 are cached, not the page added by loadMore.
        assertEquals(expected.subList(0, 25), ids(new NewChannelList("channel_ooxx_new").loadCache()));
        // the joke board has no list address
        assertFalse(ResponseUtils.isSuccess(((NewChannelList) ChannelManager.getChannel("channel_joke_new")).refresh()));
    }

    /**
     * Counts the items on the server's current first page that the removal rule would drop.
     */
    private int lowOnFirstPage(String url) throws Exception {
        JSONArray page = data(url);
        int n = 0;
        for (int i = 0; i < page.length(); i++) if (low(page.getJSONObject(i))) n++;
        return n;
    }

    /** Posts an item to the fml board; a low one then gets 50 down votes (0:50 is below 0.618). */
    private void addItem(boolean lowScore) throws Exception {
        // The nanoTime suffix makes each posted text different from every earlier one.
        String text = "测试" + System.nanoTime();
        assertTrue(ResponseUtils.isSuccess(SiteClient.postEvrorelComment("测试", "t@example.com", text, "102312")));
        // The newest post heads the list, so index 0 is the one just posted.
        String id = data(API + "comment/list/102312").getJSONObject(0).getString("id");
        Map<String, String> form = new HashMap<>();
        form.put("comment_id", id);
        form.put("vote_type", "neg");
        // The loop only runs when lowScore is true, and every one of the 50 down votes must
        // succeed.
        for (int i = 0; lowScore && i < 50; i++) assertTrue(ResponseUtils.isSuccess(HttpClient.post(API + "vote/comment", form)));
    }

    @Test
    public void newChannelRemovesLowScoreAndRefillsFromFortyPercent() throws Exception {
        // Removal is on for the rest of this test, so refresh drops low items.
        PreferenceManager.getDefaultSharedPreferences(WLTApplication.getInstance()).edit()
                .putBoolean(WLTApplication.getInstance().getString(R.string.settings_key_enable_remove_negative_content), true).commit();
        String url = API + "comment/list/102312";
        // Posting pushes the oldest item off the 25-item first page, so a low post is added while
        // there are fewer than 9 low items and a normal one while there are more, until exactly 9
        // remain.
        for (int low; (low = lowOnFirstPage(url)) != 9; ) addItem(low < 9);
        NewChannelList list = new NewChannelList("channel_fml_new");
        JSONArray page1 = data(url);
        assertTrue(ResponseUtils.isSuccess(list.refresh()));
        assertEquals(kept(page1), ids(list.getItems()));   // 9 of 25 is 0.36: no refill

        while (lowOnFirstPage(url) != 10) addItem(true);
        page1 = data(url);
        List<String> expected = kept(page1);               // 10 of 25 is 0.4: the next page fills in
        // The refill page is asked for from the last kept id, not from the last id on the page.
        expected.addAll(kept(data(url + "?start_id=" + expected.get(expected.size() - 1))));
        assertTrue(ResponseUtils.isSuccess(list.refresh()));
        assertEquals(expected, ids(list.getItems()));

        // newest first: 10 low and 15 kept, then a page of 25 low, which the refill passes over
        for (int i = 0; i < 50; i++) addItem(i < 25 || i >= 40);
        page1 = data(url);
        // Page two is read from page one's last id, so the next cursor is page two's last id.
        JSONArray page2 = data(url + "?start_id=" + page1.getJSONObject(24).getString("id"));
        expected = kept(page1);
        // Expected is page one's 15 kept items followed by the kept items of page three; page two
        // adds nothing.
        expected.addAll(kept(data(url + "?start_id=" + page2.getJSONObject(24).getString("id"))));
        // Refresh runs on its own thread and is awaited for at most 30 seconds, so a refresh that
        // does not finish makes get throw TimeoutException instead of hanging the test.
        assertTrue(ResponseUtils.isSuccess(Executors.newSingleThreadExecutor().submit(list::refresh).get(30, TimeUnit.SECONDS)));
        assertEquals(expected, ids(list.getItems()));
    }

    @Test
    public void hotChannelOnePageCached() throws Exception {
        assertNull(new HotChannelList("channel_picture_hot").loadCache());   // nothing cached yet
        List<String> served = ids(data(API + "top/post/26402"), "id");
        ExposureList list = ChannelManager.getChannel("channel_picture_hot");
        list.getItems().clear();
        assertTrue(ResponseUtils.isSuccess(list.refresh()));
        assertEquals(served, ids(list.getItems()));
        // A hot list has only one page: loadMore returns null and leaves the items as they were.
        assertNull(list.loadMore());
        assertEquals(served, ids(list.getItems()));
        // A new HotChannelList reads back the page that refresh cached.
        assertEquals(served, ids(new HotChannelList("channel_picture_hot").loadCache()));
    }

    @Test
    public void failuresAreResultsNeverNull() {
        // A path the server does not know gives a failure result whose error code is the HTTP
        // status and whose body is null, not an exception.
        ApiResult missing = HttpClient.get(API + "no/such/path");
        assertFalse(ResponseUtils.isSuccess(missing));
        assertEquals("404", missing.getErrorCode());
        assertNull(missing.getBody());
        // no URL at all (channel_joke_new has none): still a failure result
        ApiResult none = HttpClient.get("");
        assertNotNull(none);
        assertFalse(ResponseUtils.isSuccess(none));
    }

    @Test
    public void collectionListsPageTwentyFiveRowsNewestFirst() throws Exception {
        // The Collection table is emptied so that only the rows saved here count.
        DatabaseHelper.getDatabase().delete("Collection", null, null);
        List<String> saved = new ArrayList<>();
        String start = "";
        // Walks the timeline by start_id until 27 articles are saved, two more than a page of 25,
        // so loadMore has a second page of 2.
        while (saved.size() < 27) {
            JSONArray page = data(API + "post/timeline" + start);
            for (int i = 0; i < page.length() && saved.size() < 27; i++) {
                Article article = Article.fromPostJson(page.getJSONObject(i));
                CollectionStore.save(article);
                CollectionStore.save(article);   // saving twice keeps one row
                // Prepending makes saved newest first, the order the collection list must return.
                saved.add(0, article.getId());
                // The short sleeps keep consecutive saves apart in time, so each row has a
                // distinct place in the newest-first order.
                Thread.sleep(2);
            }
            start = "?start_id=" + page.getJSONObject(page.length() - 1).getString("ID");
        }
        JSONArray board = data(API + "comment/list/26402");
        for (int i = 0; i < 3; i++) {
            CollectionStore.save(BoardComment.fromPostJson(board.getJSONObject(i)));
            Thread.sleep(2);
        }
        // A comment from another board is saved too; the picture collection below still lists only
        // the three, so it is kept out of that list.
        CollectionStore.save(BoardComment.fromPostJson(data(API + "comment/list/21183").getJSONObject(0)));

        ExposureList articles = ChannelManager.getChannel("channel_article_collection");
        articles.getItems().clear();
        assertTrue(ResponseUtils.isSuccess(articles.refresh()));
        assertEquals(saved.subList(0, 25), ids(articles.getItems()));
        assertTrue(ResponseUtils.isSuccess(articles.loadMore()));
        assertEquals(saved, ids(articles.getItems()));
        // Items loaded from the collection come back with isRead set, which is the collected flag
        // here.
        for (Object item : articles.getItems()) assertTrue(((ContentItem) item).isRead());

        ExposureList pictures = ChannelManager.getChannel("channel_picture_collection");
        pictures.getItems().clear();
        assertTrue(ResponseUtils.isSuccess(pictures.refresh()));
        // The three board comments come back in reverse of the order they were saved: newest
        // first.
        assertEquals(Arrays.asList(board.getJSONObject(2).getString("id"), board.getJSONObject(1).getString("id"),
                board.getJSONObject(0).getString("id")), ids(pictures.getItems()));

        // the collected flag: set for saved rows, cleared for the rest, gone after remove
        List items = new ArrayList(Arrays.asList(BoardComment.fromPostJson(board.getJSONObject(0)), BoardComment.fromPostJson(board.getJSONObject(5))));
        ((ContentItem) items.get(1)).setRead(true);
        // markCollected sets the flag on items that have a saved row and clears it on the rest;
        // item 0 was saved above and item 5 was not, so item 5's preset true is cleared.
        CollectionStore.markCollected(items);
        assertTrue(((ContentItem) items.get(0)).isRead());
        assertFalse(((ContentItem) items.get(1)).isRead());
        // Once its row is removed, the next markCollected clears item 0 as well.
        CollectionStore.remove((ContentItem) items.get(0));
        CollectionStore.markCollected(items);
        assertFalse(((ContentItem) items.get(0)).isRead());
    }

    @Test
    public void loadMoreIsSingleFlight() throws Exception {
        // Shared by both anonymous lists, so it counts every fetchMore call in this test.
        final AtomicInteger fetches = new AtomicInteger();
        final Object gate = new Object();
        final PagedList list = new PagedList() {
            protected List readCache() { return null; }
            protected ApiResult fetchLatest() { return null; }
            // The fetch blocks on gate for up to 5 seconds, so the second caller arrives while the
            // first load is still running.
            protected ApiResult fetchMore() {
                fetches.incrementAndGet();
                synchronized (gate) {
                    try { gate.wait(5000); } catch (InterruptedException e) { }
                }
                return ResponseUtils.success(new ArrayList(Arrays.asList("a", "b")));
            }
        };
        final ApiResult[] results = new ApiResult[2];
        Thread[] callers = new Thread[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            callers[i] = new Thread(new Runnable() {
                public void run() { results[n] = list.loadMore(); }
            });
            callers[i].start();
        }
        // both callers wait on the one load before it is let finish
        while (fetches.get() == 0 || callers[0].getState() != Thread.State.WAITING || callers[1].getState() != Thread.State.WAITING) Thread.sleep(5);
        // Released only once both callers are waiting, so neither can finish before the other has
        // joined the load.
        synchronized (gate) { gate.notifyAll(); }
        for (Thread t : callers) t.join(5000);
        // One fetch ran and both callers got the very same result object, so the waiting caller
        // shared the running load.
        assertEquals(1, fetches.get());
        assertSame(results[0], results[1]);
        // The fetched items were appended once, not once per caller.
        assertEquals(Arrays.asList("a", "b"), list.getItems());

        // a fetch that throws ends its load as a failure, so the next load runs
        final PagedList throwing = new PagedList() {
            protected List readCache() { return null; }
            protected ApiResult fetchLatest() { return null; }
            protected ApiResult fetchMore() {
                fetches.incrementAndGet();
                throw new NumberFormatException("score");
            }
        };
        // A fetch that throws makes loadMore return null, and the second call still fetches again,
        // so the first call did not leave a load marked as running.
        for (int i = 0; i < 2; i++) assertNull(Executors.newSingleThreadExecutor().submit(throwing::loadMore).get(10, TimeUnit.SECONDS));
        // One fetch from the first list plus two here gives 3.
        assertEquals(3, fetches.get());
    }
}
