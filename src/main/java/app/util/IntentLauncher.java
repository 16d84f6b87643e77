/*
 * Starts the app's screens and outside viewers from an Activity: the comment editor and list, the
 * image gallery and web pages. Each method packs its arguments into Intent extras under string
 * keys that the target activities read, so those keys must stay in step. Web links open in the
 * in-app WebView or in a Custom Tab, chosen by a caller flag and the Custom Tabs preference. The
 * fallback callback passed with a Custom Tab also opens the WebView.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.bramemex.app.wowtu.R;

import com.bramemex.app.wowtu.activity.CommentEditActivity;
import com.bramemex.app.wowtu.activity.CommentListActivity;
import com.bramemex.app.wowtu.activity.ImageGalleryActivity;
import com.bramemex.app.wowtu.activity.WebViewActivity;
import com.bramemex.app.wowtu.receiver.CustomTabsEventReceiver;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

import helper.CustomTabActivityHelper;
import share.SinaImageUrls;
import app.evrorel.CommentBase;
import app.evrorel.BoardComment;
import app.evrorel.PictureInfo;

public abstract class IntentLauncher {

    /**
     * Passes content_type 0 and the URL as content_data; openUrl and the Custom Tab fallback both
     * reach the WebView through here.
     */
    private static void openInWebView(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("content_type", 0);
        intent.putExtra("content_data", url);
        activity.startActivity(intent);
    }



    /**
     * The extra keys differ from the parameter names (commentId goes to parent_id, categoryFixId to
     * category_fix_id). They must match what CommentEditActivity reads. The new screen fades in
     * with no exit animation.
     */
    public static void openCommentEdit(Activity activity, String postId, String commentId, String categoryFixId, String authorName, String commentType) {
        Intent intent = new Intent(activity, CommentEditActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("parent_id", commentId);
        intent.putExtra("category_fix_id", categoryFixId);
        intent.putExtra("parent_name", authorName);
        intent.putExtra("comment_type", commentType);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * The post id goes under the key "id", unlike the "post_id" key in openCommentEdit.
     */
    public static void openCommentList(Activity activity, String postId, String commentType) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("id", postId);
        intent.putExtra("comment_type", commentType);
        activity.startActivity(intent);
    }

    /**
     * Builds one PictureInfo per non-empty URL, in order, and skips null or empty entries; urls
     * itself must not be null.
     */
    public static void openImageUrls(Activity activity, int position, String[] urls) {
        List<PictureInfo> pics = new ArrayList<>();

        for (String p : urls) {
            if (!TextUtils.isEmpty(p)) {
                PictureInfo pictureInfo = new PictureInfo();
                SinaImageUrls sinaImageUrls = new SinaImageUrls(p);

                pictureInfo.setUrl(p);
                // The URL is kept as-is. The medium and large URLs take the variants
                // that SinaImageUrls derives from it.
                pictureInfo.setMediumUrl(sinaImageUrls.getMediumUrl());
                pictureInfo.setLargeUrl(sinaImageUrls.getLargeUrl());

                pics.add(pictureInfo);
            }
        }

        // The pictures are wrapped in a bare BoardComment because the gallery only accepts a
        // CommentBase.
        BoardComment comment = new BoardComment();
        comment.pics = pics;
        openGallery(activity, comment, position);
    }

    /**
     * 打开 Gallery
     */
    public static void openGallery(Activity activity, CommentBase model, int position) {
        // putExtra only accepts the model because CommentBase is Parcelable or Serializable.
        Intent intent =new Intent(activity, ImageGalleryActivity.class);
        intent.putExtra(ImageGalleryActivity.EXTRA_COMMENT, model);
        intent.putExtra(ImageGalleryActivity.EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    /**
     * Leaves the choice between Custom Tab and WebView to the preference alone.
     */
    public static void openLink(Activity activity, String url) {
        openUrl(activity, url, false);
    }

    /**
     * Uses the WebView when useWebView is true or the Custom Tabs preference is off. Otherwise it
     * opens a Custom Tab.
     */
    public static void openUrl(final Activity activity, final String url, boolean useWebView) {
        if (useWebView || !PrefUtils.isChromeCustomTabsEnabled()) {
            openInWebView(activity, url);
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar takes the theme's colorPrimary, or black if the attribute does not resolve.
        int toolbarColor = ThemeUtils.getColorFromAttrRes(R.attr.colorPrimary, Color.BLACK, activity);
        builder.setToolbarColor(toolbarColor);
        final Bitmap closeIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_arrow_left_white_24dp);

        builder.setCloseButtonIcon(closeIcon);
        builder.addDefaultShareMenuItem();

        builder.setShowTitle(true);

        // Copy-URL menu item: a broadcast to CustomTabsEventReceiver that carries the URL as
        // content_data.
        final Intent actionIntent = new Intent(activity.getApplicationContext(), CustomTabsEventReceiver.class);
        actionIntent.setAction("action_customtabs_copy_url");
        actionIntent.putExtra("content_data", url);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code 0
        // and this action, so the item copies the URL opened now and not an earlier one.
        // FLAG_IMMUTABLE stops other apps from changing the intent.
        final PendingIntent pi = PendingIntent.getBroadcast(activity.getApplicationContext(), 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.addMenuItem(activity.getString(R.string.copy_url), pi);

        CustomTabsIntent customTabsIntent = builder.build();

        // Keeps the URL bar from hiding on scroll.
        customTabsIntent.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", false);
        CustomTabActivityHelper.openCustomTab(activity, customTabsIntent, Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback() {
            @Override
            public void openUri(Activity activity, Uri uri) {
                openInWebView(activity, uri.toString());
            }
        });
    }
}
