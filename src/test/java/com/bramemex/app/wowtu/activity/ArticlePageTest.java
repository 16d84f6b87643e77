/*
 * Checks the article screen against the server's own JSON. A click on the first home row starts
 * ContentGalleryActivity, whose current page's ArticleDetailFragment must show the post's title,
 * its content in a web view, and a row count that matches the comment endpoint. The body arrives
 * through a javascript:show_content(...) call issued after the placeholder page finishes, so the
 * test fires onPageFinished itself and parses that call. A second test checks how
 * ArticleDetailWebView routes touches to its header on an xhdpi screen.
 */
package com.bramemex.app.wowtu.activity;

import static com.bramemex.app.wowtu.activity.ScreensTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramemex.app.wowtu.LaunchApp;
import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.ui.activity.MainActivity;
import com.bramemex.app.wowtu.view.ArticleDetailWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.article.ui2.ArticleDetailFragment;
import app.viewholder.CommentViewHolder;

/** A news row opens the article page: its title, its body in the web view and its comments; the detail web view's header. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest {

    /** The article body's web view, in the page's second row. */
    private static WebView body(RecyclerView rows) {
        // Scrolling first makes the recycler bind position 1; otherwise
        // findViewHolderForAdapterPosition could return null.
        rows.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The web view is the first child of the content_host container rather than a view with
        // its own id, so the lookup goes through that holder.
        return (WebView) ((ViewGroup) rows.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.content_host)).getChildAt(0);
    }

    @Test
    public void newsRowOpensArticleWithContentAndComments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LaunchApp.waitForList(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The expected post is fetched again from the same timeline endpoint, taking entry 0 to
        // match the clicked first row.
        JSONObject post = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v1/post/timeline")
                .getBody()).getJSONArray("data").getJSONObject(0);
        // The click only records an intent on the shadow; building an activity from that intent is
        // what opens the gallery.
        ContentGalleryActivity gallery = Robolectric.buildActivity(ContentGalleryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        int page = ((ViewPager) gallery.findViewById(R.id.viewpager)).getCurrentItem();
        // Several detail fragments can be alive inside the pager, so the one whose "index"
        // argument equals the current page is chosen.
        Fragment article = gallery.getSupportFragmentManager().getFragments().stream().filter(f ->
                f instanceof ArticleDetailFragment && f.requireArguments().getInt("index") == page).findFirst().get();
        RecyclerView rows = article.requireView().findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals(post.getString("post_title"), title.getText().toString());

        WebView web = body(rows);
        // The JVM web view never finishes its placeholder page by itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:show_content("));
        // Everything up to the first '(' and the last two characters are cut off. Wrapping what
        // remains in brackets lets JSONArray parse the first argument as a string literal and
        // unescape it; for a call ending in ");" such as show_content("<p>a</p>",1); this yields
        // <p>a</p>.
        String html = new JSONArray("[" + call.substring(call.indexOf('(') + 1, call.length() - 2) + "]").getString(0);
        // The expected body is the post content with its first img tag removed.
        assertEquals(post.getString("post_content").replaceFirst("<img[^<>]*>", ""), html);

        // Comments load after the body, so more than four rows means the comment answer has
        // arrived.
        idleUntil(() -> rows.getAdapter().getItemCount() > 4);
        JSONObject answer = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v2/tucao/post/list/"
                + post.getString("ID")).getBody());
        int hot = answer.getJSONArray("hot_tucao").length();
        // The expected count is 3 rows, plus the hot comments and one more row when there are any,
        // plus one row, plus total. For example, hot 2 and total 10 gives 3+3+1+10 = 17.
        assertEquals(3 + (hot > 0 ? hot + 1 : 0) + 1 + answer.getInt("total"), rows.getAdapter().getItemCount());
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        // The bottom row must hold entry 0 of the answer's data array.
        CommentViewHolder oldest = (CommentViewHolder) rows.findViewHolderForAdapterPosition(last);
        assertEquals(answer.getJSONArray("data").getJSONObject(0).getString("content"), oldest.contentView.getText().toString());

        // A view made again, as on return from the back stack, shows the body in its new web view.
        gallery.getSupportFragmentManager().beginTransaction().detach(article).commitNow();
        // Detaching and then attaching destroys and recreates the fragment's view while the
        // fragment itself survives.
        gallery.getSupportFragmentManager().beginTransaction().attach(article).commitNow();
        WebView web2 = body(article.requireView().findViewById(R.id.recycler_view));
        // The body must load into the newly created web view, not stay in the web view of the
        // discarded layout.
        assertNotSame(web, web2);
        shadowOf(web2).getWebViewClient().onPageFinished(web2, shadowOf(web2).getLastLoadedUrl());
        assertTrue(shadowOf(web2).getLastLoadedUrl().startsWith("javascript:show_content("));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void detailWebViewPassesTouchesToTheVisiblePartOfItsHeader() {
        ArticleDetailWebView web = new ArticleDetailWebView(RuntimeEnvironment.getApplication(), null);
        List<MotionEvent> touches = new ArrayList<>();
        View header = new View(web.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // List.add returns true, so the header claims every event that reaches it, and the
                // list's size counts delivered touches.
                return touches.add(event);
            }
        };
        web.setHeaderView(header);
        // The header is 200 px tall, which under xhdpi's density of 2 is 100 dp.
        header.layout(0, 0, 100, 200);
        // 200 px of header less 100 px scrolled leaves 50 dp, so a touch at 30 dp reaches the header
        web.scrollTo(0, 100);
        // The first touch, at 60 px (30 dp), lies in the visible strip. The second, at 120 px (60
        // dp), falls below the 50 dp strip, so exactly one touch may arrive.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 60, 0));
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 120, 0));
        assertEquals(1, touches.size());
    }
}
