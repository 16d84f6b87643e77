/*
 * Runs the app's Glide wrapper ImageLoader under Robolectric with native graphics, loading
 * pictures from the image host and from a local HttpServer. It checks that a ProgressBarTarget
 * reports rising progress and then hides its bar, that progress keeps updating when no content
 * length is sent, and that CategoryTransform crops a tall picture and records its full size so
 * ImageStateCache can mark later copies as long. Each test gets a fresh activity in setUp, and
 * Glide is torn down after each one so that no cache or request carries over.
 */
package app.image;

import static app.comment.AccountSiteTest.fetch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.view.MyMaterialProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.evrorel.BoardComment;
import app.evrorel.PictureInfo;
import app.util.LayoutUtils;
import share.ImageStateCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's Glide layer against the local stand-in server's image hosts (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderServerTest {
    private static final String IMAGES = "https://wx1.sinaimg.cn/large/";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Glide is a singleton, so without this the next test would reuse its caches and pending
        // requests.
        Glide.tearDown();
    }

    /** Runs the main looper until done holds; Glide delivers on it from its own threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 seconds by failing the assertion below.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling the main looper runs the callbacks Glide has posted, and the sleep lets its
            // threads post more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Glide's futures and the cache lookup refuse the main thread. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // A new executor per call, so the future is awaited from a thread other than the main one.
        return Executors.newSingleThreadExecutor().submit(call).get(30, TimeUnit.SECONDS);
    }

    @Test
    public void progressBarTargetFollowsDownload() throws Exception {
        String url = IMAGES + "progress_1600x1600.jpg";
        // The bar comes from the real row layout, so its visibility changes are those of the app.
        MyMaterialProgressBar bar = (MyMaterialProgressBar) LayoutInflater.from(activity)
                .inflate(R.layout.row_category_item, null).findViewById(R.id.progress);
        List<Integer> seen = new ArrayList<>();
        ImageLoader.with(activity).download(url).into(new ProgressBarTarget(url) {
            @Override
            public MyMaterialProgressBar getProgressBar() {
                return bar;
            }

            @Override
            protected void onDownloading(long read, long total) {
                super.onDownloading(read, total);
                // Recorded after super has updated the bar, so each entry is the value the user
                // would see.
                seen.add(bar.getProgress());
            }
        });
        // The target hides the bar once the download ends, so GONE marks the end.
        waitFor(() -> bar.getVisibility() == View.GONE);
        assertFalse(seen.isEmpty());
        List<Integer> sorted = new ArrayList<>(seen);
        Collections.sort(sorted);
        // Sorting changes nothing, so the recorded progress never went down.
        assertEquals(sorted, seen);
        // Every recorded value lies strictly between 0 and 1000.
        assertTrue(seen.get(0) > 0 && seen.get(seen.size() - 1) < 1000);
    }

    @Test
    public void progressWithoutContentLengthLastsUntilTheEnd() throws Exception {
        // The picture's bytes are fetched first, so the local server can send them in one piece.
        byte[] image = fetch(IMAGES + "chunked_1600x1600.jpg");
        // a server that streams the picture chunked, with no length
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the JDK server send the body chunked, with no Content-Length
            // header.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.jpg";
        // updates[0] counts onDownloading calls and updates[1] counts onDownloaded calls.
        int[] updates = {0, 0};
        ImageLoader.with(activity).download(url).into(new ProgressBarTarget(url) {
            @Override
            public MyMaterialProgressBar getProgressBar() {
                // No bar is returned, so the overrides below see the bare progress calls.
                return null;
            }

            @Override
            protected void onDownloading(long read, long total) {
                updates[0]++;
            }

            @Override
            protected void onDownloaded() {
                updates[1]++;
            }
        });
        waitFor(() -> updates[1] == 1);
        server.stop(0);
        // More than one update arrived even though the total was unknown.
        assertTrue(updates[0] > 1);
    }

    @Test
    public void categoryTransformCropsTallImageAndCacheMarksItLong() throws Exception {
        String url = IMAGES + "tall_440x4400.jpg";
        PictureInfo item = new PictureInfo();
        item.setUrl(url);
        // The transform works in the list's mode, and the cropped height below uses that mode's
        // column width.
        CategoryTransform transform = new CategoryTransform(activity, item, "show_in_list");
        // SIZE_ORIGINAL keeps Glide from resizing, so the transform gets the full 440 by 4400
        // picture.
        Bitmap bitmap = offMain(() -> ImageLoader.with(activity).asBitmap().load(url)
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).transform(transform))
                .submit().get());
        // the top part only, as high as a picture post scaled from the column width to 440
        assertEquals(440, bitmap.getWidth());
        // With a default height H and a column width W, the crop is H times 440 over W high, the
        // height of a picture post scaled to a width of 440.
        assertEquals(LayoutUtils.getDefaultPictureHeight(activity) * 440
                / LayoutUtils.getCategoryContentWidth(activity, "show_in_list"), bitmap.getHeight());
        // the uncropped size
        assertEquals(440, item.getWidth());
        assertEquals(4400, item.getHeight());
        assertTrue(item.isLarge());
        // a refetched item with that picture is marked long again
        BoardComment refetched = new BoardComment();
        PictureInfo again = new PictureInfo();
        again.setUrl(url);
        refetched.pics.add(again);
        // markTransformedPics finds the URL in the state the transform stored and marks the new
        // picture long.
        ImageStateCache.markTransformedPics(Collections.singletonList(refetched));
        assertTrue(again.isLarge());
    }
}
