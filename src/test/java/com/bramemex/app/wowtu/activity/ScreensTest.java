/*
 * Drives the newer screens end to end with Robolectric. The cases are the WeChat login callback
 * followed by posting a comment on an article, the settings result and the hidden version taps,
 * link opening and URL copying, the channel and picture galleries with save and share, the GIF
 * controller, and collecting a joke. idleUntil is the shared wait used here and by other tests: it
 * advances the main looper in steps while real threads talk to the server. Several tests change
 * process-wide state held by AccountManager and ChannelManager, and Media serves as the media
 * store provider so that a saved picture can be observed through its static file.
 */
package com.bramemex.app.wowtu.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.viewpager.widget.ViewPager;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.receiver.CustomTabsEventReceiver;
import com.bramemex.app.wowtu.view.GifAdvanceControllerView;
import com.bramemex.app.wowtu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.article.ui2.BaseListFragment;
import app.article.ui2.ChannelListFragment;
import app.article.ui2.SingleImageFragment;
import app.comment.AccountManager;
import app.comment.ChannelManager;
import app.comment.CommentRepository;
import app.comment.ExposureList;
import app.evrorel.CommentBase;
import app.evrorel.CommentGroup;
import app.evrorel.ItemBase;
import app.util.IntentLauncher;
import app.viewholder.CategoryViewHolder;

/** The newer screens, the WeChat login entry and the link helpers. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Polls at most 300 times, each pass running 100 ms of looper time and 50 ms of real sleep, so
     * at least 15 s pass before the final assertion fails with "timed out". The condition is
     * checked before any idling, so a condition that already holds returns at once.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void wechatLoginThenCommentOnArticle() throws Exception {
        // The entry activity is already finishing after setup, yet its instance still accepts
        // onResp.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(wx.isFinishing());
        SendAuth.Resp resp = new SendAuth.Resp();
        // Any code string is sent, and the login completes asynchronously, which is why isLoggedIn
        // is polled.
        resp.code = "screens-test";
        wx.onResp(resp);
        idleUntil(AccountManager::isLoggedIn);

        // Entry 1 of the timeline supplies the post to comment on.
        String postId = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v1/post/timeline")
                .getBody()).getJSONArray("data").getJSONObject(1).getString("ID");
        final List<Intent> sent = new ArrayList<>();
        // The receiver is registered before the send so the success broadcast cannot be missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("action_send_comment_success"));
        Intent intent = new Intent().putExtra("post_id", postId).putExtra("parent_id", "")
                .putExtra("category_fix_id", "").putExtra("parent_name", "").putExtra("comment_type", "comment_type_article");
        CommentEditActivity edit = Robolectric.buildActivity(CommentEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // nanoTime makes the text unique, so the later search cannot match a comment left by an
        // earlier run.
        String text = "new screen comment " + System.nanoTime();
        ((EditText) edit.findViewById(R.id.edittext)).setText(text);
        edit.findViewById(R.id.send).performClick();
        // The edit screen finishing marks the end of the send; the broadcast list is read only
        // after that.
        idleUntil(edit::isFinishing);
        // sent.get(0) throws when no broadcast arrived, which also fails the test.
        assertEquals(postId, sent.get(0).getStringExtra("id"));
        // Reloading the comments through the repository checks that the server stored the comment,
        // not only what the screen shows.
        List<?> comments = ((CommentGroup) CommentRepository.loadPostComments(postId).getData()).getItems();
        assertTrue(comments.stream().anyMatch(c -> ((ItemBase) c).getContent().contains(text)));
    }

    @Test
    public void settingsReportMztChange() {
        // Finishing without any change must report RESULT_CANCELED.
        SettingsActivity same = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        same.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

        SettingsActivity changed = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                changed.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        SwitchPreferenceCompat mzt = fragment.findPreference(changed.getString(R.string.settings_key_enable_mzt));
        // Flipping the switch in either direction counts as a change, so the next finish reports
        // RESULT_OK.
        mzt.setChecked(!mzt.isChecked());
        changed.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(changed).getResultCode());
    }

    @Test
    public void fourTapsOnVersionOpenSurpriseWithItsTexts() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Exactly four clicks are made; the surprise screen is then the next started activity.
        for (int i = 0; i < 4; i++) fragment.findPreference(settings.getString(R.string.settings_key_version_info)).performClick();
        SurpriseActivity surprise = Robolectric.buildActivity(SurpriseActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(surprise.getString(R.string.str_surprise_title), ((TextView) surprise.findViewById(R.id.suprise_title_text_view)).getText().toString());
        assertEquals(surprise.getString(R.string.str_surprise_content), ((TextView) surprise.findViewById(R.id.suprise_content_text_view)).getText().toString());

        // This SurpriseActivity from the ui.activity package is a different class, and only
        // non-empty texts are required of it.
        Activity older = Robolectric.buildActivity(com.bramemex.app.wowtu.ui.activity.SurpriseActivity.class).setup().get();
        assertTrue(((TextView) older.findViewById(R.id.suprise_title_text_view)).getText().length() > 0);
        assertTrue(((TextView) older.findViewById(R.id.suprise_content_text_view)).getText().length() > 0);
    }

    @Test
    public void linksOpenInWebViewWithoutCustomTabsBrowser() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        about.findViewById(R.id.license).performClick();
        // getNextStartedActivity removes intents in order, so each click's intent is read right
        // after that click.
        assertEquals(LicenseActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.web_link).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        // With no custom-tabs browser available, the web link goes to the app's own
        // WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals("https://i.evrorel.net", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());

        Context app = RuntimeEnvironment.getApplication();
        // The receiver is called directly with the copy action, and the URL must become the first
        // item of the primary clip.
        new CustomTabsEventReceiver().onReceive(app, new Intent("action_customtabs_copy_url")
                .putExtra("content_data", "https://i.evrorel.net/p/1"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://i.evrorel.net/p/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void galleriesPageThroughChannelAndPictures() throws Exception {
        // The channel list is shared, so the gallery built next reads the same items and its page
        // count must equal the channel's size.
        ExposureList channel = ChannelManager.getChannel("channel_joke_hot");
        channel.refresh();
        ContentGalleryActivity gallery = Robolectric.buildActivity(ContentGalleryActivity.class, new Intent()
                .putExtra("channel_type", "channel_joke_hot").putExtra("index", 1)).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        assertEquals(channel.getItems().size(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Back returns the id of the item on the current page, 1, in the result intent's "id"
        // extra.
        gallery.onBackPressed();
        assertEquals(((CommentBase) channel.getItems().get(1)).getId(), shadowOf(gallery).getResultIntent().getStringExtra("id"));
        // the hot list has no next page; after that failed load, the last page still takes items the channel gained
        ContentGalleryActivity hot = Robolectric.buildActivity(ContentGalleryActivity.class, new Intent()
                .putExtra("channel_type", "channel_joke_hot")).setup().get();
        // count is the size before the channel grows; selecting the last page asks for the next
        // page, and that load fails.
        int count = channel.getItems().size();
        hot.onPageSelected(count - 1);
        // Appending item 0 again grows the channel by one without any network load.
        channel.getItems().add(channel.getItems().get(0));
        // Each poll selects the last page again, until the adapter reaches count + 1 pages.
        idleUntil(() -> {
            hot.onPageSelected(count - 1);
            return ((ViewPager) hot.findViewById(R.id.viewpager)).getAdapter().getCount() == count + 1;
        });
        // Removing the appended item restores the shared channel for later tests.
        channel.getItems().remove(count);

        Activity host = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // The empty middle URL leaves only two pages, and the pager opens on page 1.
        IntentLauncher.openImageUrls(host, 1, new String[]{"https://wx1.sinaimg.cn/large/a1_100x80.jpg", "",
                "https://wx2.sinaimg.cn/large/a2_100x80.jpg"});
        ActivityController<ImageGalleryActivity> images = Robolectric.buildActivity(ImageGalleryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ViewPager imagePager = images.get().findViewById(R.id.viewpager);
        assertEquals(2, imagePager.getAdapter().getCount());
        assertEquals(1, imagePager.getCurrentItem());

        // A long press offers save and share: saving copies the downloaded picture out, sharing offers its url.
        ImageGalleryActivity viewer = images.get();
        // Saving works on the downloaded picture, so every image page must hold a drawable first.
        idleUntil(() -> viewer.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SingleImageFragment).allMatch(f -> ((ImageView) f.requireView().findViewById(R.id.img)).getDrawable() != null));
        // Saving needs mounted storage and a media provider; registering Media under the
        // MediaStore authority sends the insert and openFile calls to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // On the first long press, item 0 of the dialog list saves the picture.
        viewer.onImageLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(viewer.getString(R.string.str_image_saved), ShadowToast.getTextOfLatestToast());
        // Media.saved is set by openFile, so a non-empty file means the picture's bytes were
        // written.
        assertTrue(Media.saved.length() > 0);
        // On the second long press, item 1 opens a share dialog. Its copy-link button must put the
        // current page's URL, the a2 picture, on the clipboard.
        viewer.onImageLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("a2_100x80"));
        // The activity is driven through pause, stop and destroy once the dialogs are done.
        images.pause().stop().destroy();
    }

    @Test
    public void gifControllerShowsForTheCurrentGifPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the gallery sees the advanced GIF setting as soon as it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_key_advance_gif_viewer), true).commit();
        Activity host = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        IntentLauncher.openImageUrls(host, 0, new String[]{"https://wx1.sinaimg.cn/large/g1_60x40.gif",
                "https://wx1.sinaimg.cn/large/g2_60x40.jpg"});
        ImageGalleryActivity viewer = Robolectric.buildActivity(ImageGalleryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        GifAdvanceControllerView controller = viewer.findViewById(R.id.gif_controller);
        // The controller becomes visible only once the GIF on page 0 has loaded.
        idleUntil(() -> controller.getVisibility() == View.VISIBLE);
        controller.startPlayback();
        assertTrue(controller.getGifDrawable().isPlaying());
        // The controller must drive the same drawable that the current page's GIF view shows.
        assertTrue(viewer.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SingleImageFragment
                && ((SingleImageFragment) f).getGifView().getDrawable() == controller.getGifDrawable()));
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 is a JPEG, so the controller must hide.
        assertEquals(View.GONE, controller.getVisibility());
    }

    @Test
    public void jokeCollectedFromItsRowShowsOnTheJokeTab() throws Exception {
        AboutAppActivity host = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        ChannelListFragment jokes = ChannelListFragment.newInstance("channel_joke_hot");
        // commitNow attaches the list synchronously to the content view of a plain host activity.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, jokes).commitNow();
        idleUntil(() -> jokes.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        CommentBase joke = (CommentBase) jokes.getListAdapter().getItem(0);
        ((CategoryViewHolder) jokes.getRecyclerView().findViewHolderForAdapterPosition(0)).shareButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.collection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the snackbar appear after the collection click, and its action starts the
        // next activity.
        host.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        ActivityController<MyCollectionActivity> collection = Robolectric.buildActivity(MyCollectionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // The collection screen must open on pager page 5, and one of its lists must come to hold
        // the collected joke's id.
        assertEquals(5, ((ViewPager) collection.get().findViewById(R.id.viewpager)).getCurrentItem());
        idleUntil(() -> collection.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BaseListFragment
                && ((BaseListFragment) f).getListAdapter().getItems().stream().anyMatch(i -> ((CommentBase) i).getId().equals(joke.getId()))));

        ((CategoryViewHolder) jokes.getRecyclerView().findViewHolderForAdapterPosition(0)).shareButton.performClick();
        // A second press on collection undoes the first, so the refreshed collection channel is
        // empty and later tests start without saved jokes.
        ShadowDialog.getLatestDialog().findViewById(R.id.collection).performClick();
        ExposureList saved = ChannelManager.getChannel("channel_joke_collection");
        saved.refresh();
        assertTrue(saved.getItems().isEmpty());
    }

    /** The media store for saved pictures: an inserted picture is written to one temporary file. */
    public static class Media extends ContentProvider {
        /**
         * The field is static so the test can read the file that the provider created; each
         * openFile call replaces it.
         */
        static File saved;

        @Override public boolean onCreate() { return true; }
        /**
         * insert always returns the given uri with "1" appended, so the app gets back one fixed
         * entry.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                saved = File.createTempFile("saved", ".jpg");
            } catch (IOException e) {
                // The IOException is rethrown as FileNotFoundException, the only checked exception
                // openFile declares.
                throw new FileNotFoundException(e.getMessage());
            }
            // A write-only descriptor on a fresh temporary file receives the picture's bytes from
            // the app.
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.MODE_WRITE_ONLY);
        }
    }
}
