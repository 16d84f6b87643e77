package app.comment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramemex.app.wowtu.core.WLTApplication;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.util.CacheUtils;
import app.util.PrefUtils;
import okio.Okio;

/** Account, donate, site uploads and image files against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountSiteTest {

    static byte[] fetch(String url) throws Exception {
        return Okio.buffer(Okio.source(new URL(url).openStream())).readByteArray();
    }

    static File write(String name, byte[] data) throws Exception {
        File file = new File(WLTApplication.getInstance().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    private final List<String> actions = new ArrayList<>();

    private void listen(String... names) {
        IntentFilter filter = new IntentFilter();
        for (String name : names) filter.addAction(name);
        LocalBroadcastManager.getInstance(WLTApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
    }

    @Test
    public void loginWithWeixinCodeThenLogout() {
        listen("action_user_logged_in", "action_user_logged_out");
        String code = "wx-" + System.nanoTime();
        ApiResult result = AccountManager.loginWithWeixin(code);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ResponseUtils.isSuccess(result));
        assertTrue(AccountManager.isLoggedIn());
        // the server names a new WeChat user after its id and issues a 32-hex auth code
        assertEquals("微信用户" + AccountManager.getUserId(), AccountManager.getNickname());
        assertTrue(AccountManager.getAuthCode().matches("[0-9a-f]{32}"));
        String firstId = AccountManager.getUserId();
        String firstAuth = AccountManager.getAuthCode();
        // the same code logs the same user in again, with a new auth code
        assertTrue(ResponseUtils.isSuccess(AccountManager.loginWithWeixin(code)));
        assertEquals(firstId, AccountManager.getUserId());
        assertNotEquals(firstAuth, AccountManager.getAuthCode());

        AccountManager.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.isLoggedIn());
        assertEquals("", AccountManager.getAuthCode());
        // an empty code is refused with the server's code and stores nothing
        ApiResult refused = AccountManager.loginWithWeixin("");
        assertFalse(ResponseUtils.isSuccess(refused));
        assertEquals("40029", refused.getErrorCode());
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(java.util.Arrays.asList("action_user_logged_in", "action_user_logged_in", "action_user_logged_out"), actions);
    }

    @Test
    public void donateRegisterAndCheckTradeWithSignatures() throws Exception {
        PrefUtils.putString2("comment_username", "访客");
        PrefUtils.putString2("comment_mail", "guest@example.com");
        ApiResult reg = DonateManager.registerGuest();
        assertTrue(ResponseUtils.isSuccess(reg));
        String uid = new JSONObject((String) reg.getBody()).getString("user_id");
        assertEquals(uid, DonateManager.getDonateUserId());
        assertNull(DonateManager.checkTrade());                  // nothing paid yet
        java.util.Map<String, String> form = new java.util.HashMap<>();
        form.put("user_id", uid);
        assertTrue(ResponseUtils.isSuccess(HttpClient.post("http://api.app-server.example/evrorel/donate/pay", form)));
        ApiResult check = DonateManager.checkTrade();
        assertTrue(ResponseUtils.isSuccess(check));
        assertEquals(new JSONObject((String) check.getBody()).getString("cdkey"), DonateManager.getCdkey());
        assertTrue(DonateManager.getCdkey().matches("([0-9A-F]{4}-){3}[0-9A-F]{4}"));
        PrefUtils.putString2("donate_device_id", "another-device");
        assertNull(DonateManager.checkTrade());                  // the server knows this user on its own device only
    }

    @Test
    public void postEvrorelCommentAddsSignedPostToBoard() throws Exception {
        String text = "投稿" + System.nanoTime();
        ApiResult result = SiteClient.postEvrorelComment(" 投稿人 ", "me@example.com", text, "102312");
        assertTrue(ResponseUtils.isSuccess(result));
        assertTrue(((String) result.getBody()).contains("发布成功"));
        JSONObject top = new JSONObject((String) HttpClient.get("https://api.evrorel.net/api/v1/comment/list/102312").getBody())
                .getJSONArray("data").getJSONObject(0);
        assertEquals(text, top.getString("content"));
        assertEquals("投稿人", top.getString("author"));
        // an unknown board is refused
        ApiResult refused = SiteClient.postEvrorelComment("a", "b", "x", "1");
        assertFalse(ResponseUtils.isSuccess(refused));
        assertEquals("400", refused.getErrorCode());
    }

    @Test
    public void uploadImageStoresPictureUnderPid() throws Exception {
        byte[] png = fetch("http://wx1.sinaimg.cn/mw600/up" + System.nanoTime() + "_40x30.png");
        File file = write("up.png", png);
        PrefUtils.putString2("weibo_cookie", "");
        assertNull(SiteClient.uploadImage(file));           // no Weibo session: 403
        PrefUtils.putString2("weibo_cookie", "SUB=abc; SUBP=1");
        ApiResult result = SiteClient.uploadImage(file);
        assertTrue(ResponseUtils.isSuccess(result));
        String pid = "006wtu" + okio.ByteString.of(png).md5().hex().substring(0, 26);
        String url = (String) result.getData();
        assertTrue(url, url.matches("http://wx[1-4]\\.sinaimg\\.cn/mw690/" + pid + "\\.jpg"));
        assertArrayEquals(png, fetch(url));
        assertNull(SiteClient.uploadImage(write("x.txt", "hello".getBytes())));   // not an image
    }

    @Test
    public void detectFileTypeAndSaveImageFile() throws Exception {
        byte[] gif = fetch("http://wx2.sinaimg.cn/mw600/d_20x20.gif");
        byte[] jpg = fetch("http://wx2.sinaimg.cn/mw600/d_20x20.jpg");
        byte[] png = fetch("http://wx2.sinaimg.cn/mw600/d_20x20.png");
        assertEquals("gif", CacheUtils.detectFileType(write("a", gif)));
        assertEquals("jpg", CacheUtils.detectFileType(write("b", jpg)));
        assertEquals("png", CacheUtils.detectFileType(write("c", png)));
        assertNull(CacheUtils.detectFileType(write("d", "text".getBytes())));
        assertNull(CacheUtils.detectFileType(new File("/nonexistent")));

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        Context context = WLTApplication.getInstance();
        ApiResult saved = CacheUtils.saveImageFile(context, write("c", png));
        assertTrue(saved.getErrorCode(), ResponseUtils.isSuccess(saved));
        assertArrayEquals(png, Okio.buffer(Okio.source(provider.file)).readByteArray());
        assertTrue(provider.values.getAsString("_display_name").endsWith(".png"));
        assertEquals("image/png", provider.values.getAsString("mime_type"));
        assertEquals("Pictures/Evrorel/", provider.values.getAsString("relative_path"));
        assertEquals(Integer.valueOf(0), provider.values.getAsInteger("is_pending"));
        assertFalse(ResponseUtils.isSuccess(CacheUtils.saveImageFile(context, write("d", "text".getBytes()))));
        assertFalse(ResponseUtils.isSuccess(CacheUtils.saveImageFile(context, new File("/nonexistent"))));
    }

    /** Test double for the MediaStore provider: one row written to a temp file. */
    public static class MediaProvider extends ContentProvider {
        File file;
        ContentValues values;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues v) {
            values = new ContentValues(v);
            return Uri.withAppendedPath(uri, "1");
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                file = File.createTempFile("media", ".bin");
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            values.putAll(v);
            return 1;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }
}
