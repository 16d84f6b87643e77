/*
 * Launches MainActivity through Robolectric and inspects its fragment container, navigation drawer
 * and back-key handling. The first test compares the first displayed row with the first post of
 * the timeline, which it fetches separately from the server. The second test seeds the activity's
 * own preferences before setup, so onCreate reads the saved section.
 */
package com.bramemex.app.wowtu.ui.activity;

import static app.comment.ChannelListsTest.data;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramemex.app.wowtu.LaunchApp;
import com.bramemex.app.wowtu.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.article.ui2.ArticleListFragment;
import app.article.ui2.ChannelListFragment;

/** The launcher opens on the news section and shows the timeline the server serves. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithNewsListFromServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // LaunchApp.rows gives the text of each row in the list that waitForList returns. Only the
        // first row is compared, so the display order must match the server's order.
        List<String> rows = LaunchApp.rows(LaunchApp.waitForList(activity));
        JSONArray posts = data("https://api.evrorel.net/api/v1/post/timeline");
        assertFalse(rows.isEmpty());
        assertTrue(rows.get(0), rows.get(0).contains(posts.getJSONObject(0).getString("post_title")));
    }

    /** A saved "mzt" falls back to news while mzt is off; the drawer switches sections; back twice exits. */
    @Test
    public void drawerSectionsAndBackToExit() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Activity.getPreferences is named after the activity class, so a write through the
        // not-yet-created instance goes to the file that setup will read. commit is synchronous,
        // so the value is stored before onCreate runs.
        controller.get().getPreferences(Context.MODE_PRIVATE).edit().putString("last_fragment_key", "mzt").commit();
        MainActivity activity = controller.setup().get();
        assertTrue(current(activity) instanceof ArticleListFragment);
        assertEquals("news", current(activity).getTag());

        List<TextView> entries = new ArrayList<>();
        // Every TextView inside the drawer counts as an entry, so any extra label added to the
        // drawer layout changes the expected count of three.
        collect((ViewGroup) activity.findViewById(R.id.navigationDrawerLayout), entries);
        List<String> titles = new ArrayList<>();
        for (TextView t : entries) titles.add(t.getText().toString());
        assertEquals(titles.toString(), 3, entries.size());
        assertFalse(titles.contains(activity.getString(R.string.lomo)));
        entries.get(titles.indexOf(activity.getString(R.string.wlt))).performClick();
        // The idle runs the pending fragment transaction before the container is checked. The
        // chosen section is saved under the same key that was seeded above.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof ChannelListFragment);
        assertEquals("wlt", activity.getPreferences(Context.MODE_PRIVATE).getString("last_fragment_key", ""));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press must only show the toast. The second press, sent straight after it,
        // must finish the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.toast_main_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the fragment currently in the main frame, or null if none has been added.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /**
     * Recursive depth-first walk. A TextView is collected without looking inside it, and only
     * ViewGroups are descended into, so buttons also count as entries.
     */
    private static void collect(ViewGroup group, List<TextView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView) out.add((TextView) v);
            else if (v instanceof ViewGroup) collect((ViewGroup) v, out);
        }
    }
}
