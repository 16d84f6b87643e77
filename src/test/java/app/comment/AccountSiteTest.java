/*
 * Exercises AccountManager, DonateManager, SiteClient and CacheUtils.detectFileType against the
 * server the app's network code reaches. fetch and write turn a downloaded file into a file in the
 * app cache. listen records the local broadcasts a test expects, in the order they arrive. Results
 * are checked through ResponseUtils.isSuccess and through the values each manager stores.
 */
package app.comment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramemex.app.wowtu.core.WLTApplication;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    public static byte[] fetch(String url) throws Exception {
        // Reads the whole response body into memory.
        return Okio.buffer(Okio.source(new URL(url).openStream())).readByteArray();
    }

    public static File write(String name, byte[] data) throws Exception {
        // Files go into the app's cache directory; a file of the same name is overwritten.
        File file = new File(WLTApplication.getInstance().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Filled by listen's receiver; each test gets a fresh list, since JUnit creates a new instance
     * for every test method.
     */
    private final List<String> actions = new ArrayList<>();

    private void listen(String... names) {
        IntentFilter filter = new IntentFilter();
        for (String name : names) filter.addAction(name);
        // LocalBroadcastManager delivers to the receiver through the main looper, so tests idle it
        // before reading actions.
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
        // nanoTime makes the code differ on every run.
        String code = "wx-" + System.nanoTime();
        ApiResult result = AccountManager.loginWithWeixin(code);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ResponseUtils.isSuccess(result));
        assertTrue(AccountManager.isLoggedIn());

        AccountManager.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.isLoggedIn());
        // Logout leaves an empty auth code rather than null.
        assertEquals("", AccountManager.getAuthCode());
        // an empty code is refused with the server's code and stores nothing
        ApiResult refused = AccountManager.loginWithWeixin("");
        assertFalse(ResponseUtils.isSuccess(refused));
        assertEquals("40029", refused.getErrorCode());
        assertFalse(AccountManager.isLoggedIn());
        // Only two broadcasts arrive: the refused login sends none.
        assertEquals(java.util.Arrays.asList("action_user_logged_in", "action_user_logged_out"), actions);
    }

    @Test
    public void donateRegisterAndCheckTradeWithSignatures() throws Exception {
        ApiResult reg = DonateManager.registerGuest();
        assertTrue(ResponseUtils.isSuccess(reg));
        // The guest id the server returned must be the one the manager stored.
        String uid = new JSONObject((String) reg.getBody()).getString("user_id");
        assertEquals(uid, DonateManager.getDonateUserId());
        assertNull(DonateManager.checkTrade());                  // nothing paid yet
        java.util.Map<String, String> form = new java.util.HashMap<>();
        form.put("user_id", uid);
        // The payment goes straight through HttpClient with the guest's user_id, not through
        // DonateManager.
        assertTrue(ResponseUtils.isSuccess(HttpClient.post("http://api.app-server.example/evrorel/donate/pay", form)));
        ApiResult check = DonateManager.checkTrade();
        assertTrue(ResponseUtils.isSuccess(check));
        // After paying, the cdkey in the check response is the one the manager keeps.
        assertEquals(new JSONObject((String) check.getBody()).getString("cdkey"), DonateManager.getCdkey());
    }

    @Test
    public void uploadImageRefusedWithoutCookieOrPicture() throws Exception {
        // No cookie is saved yet, so even a real PNG upload gives null.
        assertNull(SiteClient.uploadImage(write("up.png", fetch("http://wx1.sinaimg.cn/mw600/up_40x30.png"))));
        // With a cookie set, a plain text file is still refused.
        PrefUtils.putString2("weibo_cookie", "SUB=abc; SUBP=1");
        assertNull(SiteClient.uploadImage(write("x.txt", "hello".getBytes())));
    }

    @Test
    public void detectFileTypeByHeader() throws Exception {
        // The file name has no extension, so gif can only come from the file's leading bytes.
        assertEquals("gif", CacheUtils.detectFileType(write("a", fetch("http://wx2.sinaimg.cn/mw600/d_20x20.gif"))));
    }
}
