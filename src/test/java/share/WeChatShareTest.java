/*
 * Installs a fake messenger package in Robolectric's package manager and binds one board item into
 * a CategoryListAdapter row hosted by a fragment. It then goes through the row's share menu twice,
 * once for a chat and once for the timeline. Each pass reads the intent the SDK started, rebuilds
 * the SendMessageToWX request from its extras, and checks the scene, the page link and the
 * thumbnail. NATIVE graphics mode makes bitmaps decode and encode as real image data.
 */
package share;

import static app.category.ui.RowBindingTest.bind;
import static app.category.ui.RowBindingTest.hostedFragment;
import static com.bramemex.app.wowtu.activity.ScreensTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.fragment.app.Fragment;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.HttpClient;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import app.article.ui.CategoryListAdapter;
import app.evrorel.BoardComment;
import app.util.CacheUtils;
import app.util.CommonUtils;
import app.viewholder.CategoryViewHolder;

/** The row's share menu hands the messenger a web page of the item for a chat and for the timeline. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharePanelSendsWebpageToChatAndTimeline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the SDK sends only to an installed messenger that carries its known signature
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
        messenger.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(messenger);

        Fragment fragment = hostedFragment();
        BoardComment item = BoardComment.fromPostJson(new JSONObject((String) HttpClient.get(
                "https://api.evrorel.net/api/v1/comment/list/26402").getBody()).getJSONArray("data").getJSONObject(0));
        CategoryListAdapter adapter = new CategoryListAdapter(fragment, "channel_picture_new");
        adapter.replaceItems(Collections.singletonList(item));
        CategoryViewHolder row = (CategoryViewHolder) bind(fragment, adapter, 0);

        // Each pair holds the menu button id and the scene the request must carry. The session
        // pass comes first, while the logo is still intact.
        int[][] targets = {{R.id.wechat, SendMessageToWX.Req.WXSceneSession}, {R.id.moments, SendMessageToWX.Req.WXSceneTimeline}};
        // storage is unmounted, so the bundled logo is the thumbnail; a logo that does not decode sends none
        File logo = new File(CacheUtils.getShareTmpDir(), "default_share_logo_" + CommonUtils.versionCode(app) + ".png");
        for (int[] target : targets) {
            // Before the timeline pass, the logo is overwritten with three bytes that are not an
            // image, so that pass must send no thumbData.
            if (target[1] == SendMessageToWX.Req.WXSceneTimeline) {
                Files.write(logo.toPath(), new byte[]{1, 2, 3});
            }
            row.shareButton.performClick();
            // The row's dialog has a share entry that opens a second dialog, and the second dialog
            // holds the target buttons.
            ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
            ShadowDialog.getLatestDialog().findViewById(target[0]).performClick();
            // The messenger's intent is read from the application's shadow, which is where the
            // SDK's started activity is recorded.
            idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals(MMessageActV2.MM_ENTRY_PACKAGE_NAME, sent.getComponent().getPackageName());
            SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
            assertEquals(target[1], req.scene);
            assertEquals("https://evrorel.net/t/" + item.getId(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // thumbData must be present only in the session pass, where the bundled logo still
            // decoded.
            assertEquals(target[1] == SendMessageToWX.Req.WXSceneSession, req.message.thumbData != null);
        }
    }
}
