/*
 * Boots MainActivity under Robolectric with native graphics and polls the main looper until the
 * fragment in the main frame shows rows fetched from the server. It then draws the whole window
 * into a PNG and prints the visible text of every row. waitForList and rows are public and static
 * so other tests can reuse them to wait for the home list and read its rows; collect walks each
 * row's view tree depth first. main runs the class through JUnitCore outside a build tool, sets
 * one Robolectric property only when it is unset, and turns the result into the process exit code.
 */
package com.bramemex.app.wowtu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.article.ui2.BaseListFragment;

/**
 * Starts the app (MainActivity) against the local stand-in server, waits for its first list, saves
 * target/launch.png and prints the rows it shows. Started by the README's "start" command; surefire
 * skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /** Runs the main looper until the content fragment's list holds rows from the server. */
    public static RecyclerView waitForList(MainActivity activity) throws InterruptedException {
        // The deadline is wall-clock time, 60 s, because the server's answer arrives on other
        // threads. Each pass advances the looper by 100 ms of simulated time and sleeps 50 ms of
        // real time, so at most 1200 passes fit before giving up.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The fragment is looked up again on each pass because it may not exist yet. The cast
            // throws if the frame holds a fragment that is not a BaseListFragment.
            BaseListFragment list = (BaseListFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.mainFrameLayout);
            // Both checks are needed: items in the data source do not mean the RecyclerView has
            // laid out child views yet, and rows() reads exactly those children.
            if (list != null && list.getDataSource() != null && !list.getDataSource().getItems().isEmpty()
                    && list.getRecyclerView().getChildCount() > 0) {
                return list.getRecyclerView();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the list did not load from the server");
    }

    /** The texts of each row on screen, joined with " | ". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            // Rows whose views hold no visible text are skipped, so the result can be shorter than
            // getChildCount().
            if (!texts.isEmpty()) rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden labels
        // inside a visible row never appear.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so that each row prints on a single output line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        // Children are visited in index order, so the texts keep layout order; a row with a title
        // and then a time yields "title | time".
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = waitForList(activity);
        // Two more simulated seconds let pending work such as image loads settle before the
        // snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a width or height of zero would make
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/launch.png");
        // The target folder is created relative to the working directory. The result of mkdirs is
        // ignored, since it returns false when the folder already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        for (String row : rows(list)) System.out.println("row: " + row);
    }

    public static void main(String[] args) {
        // A value passed with -D wins; pre-instrumented jars are switched off only when the
        // property is absent.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 only when every test passed, after each failure's stack trace has
        // been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
