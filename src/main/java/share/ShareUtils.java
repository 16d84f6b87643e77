/*
 * Shares articles, topics and single images, either to WeChat chats or timeline through the WeChat
 * SDK or through the system share chooser. The public entry points either open a bottom sheet
 * whose buttons start one of two background tasks or copy a link, or start the chooser task
 * directly. Both tasks copy the cached image into the share temp directory in doInBackground,
 * falling back to a bundled logo where the share allows it. On the main thread they then either
 * send a WeChat request through the shared instance in WeChatApi or launch ACTION_SEND with a
 * FileProvider URI. Each task holds its activity weakly and drops its result once that activity is
 * gone or finishing.
 */
package share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

import content.ShareContent;
import app.evrorel.CommentBase;
import app.evrorel.MediaItem;
import app.evrorel.Post;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import android.os.AsyncTask;
import app.util.CacheUtils;
import app.util.CommonUtils;
import app.util.ToastUtils;

/**
 * 分享到第三方应用的控制类
 *
 */
public abstract class ShareUtils {

    /**
     * 准备要分享的图片文件。
     * 该方法不在主线程调用，因此，不要在该方法中调用任何Android UI方法。
     *
     * @param url 图片下载地址
     * @return 图片文件或者null
     */
    public static File prepareImageFile(String url) {
        // Only a file that ImageStateCache already holds can be shared, because nothing is downloaded
        // here. The result is null when there is no such file or external storage is not mounted.
        File srcFile = ImageStateCache.getCacheFile(url);
        if (srcFile == null || !srcFile.exists() || !CommonUtils.isExternalStorageMounted()) {
            return null;
        }
        // CacheUtils.trimCache is run on the share temp directory before a new copy is added to
        // it; defaultLogoFile checks exists() on every call, so its copy is rewritten whenever it
        // is absent.
        CacheUtils.trimCache(new File(CacheUtils.getShareTmpDir()));
        try {
            // The copy's extension comes from the detected content type, with jpg as the fallback;
            // e.g. a cache file named abc detected as gif is copied to abc.gif in the share
            // directory.
            String ext = CacheUtils.detectFileType(srcFile);
            if (CommonUtils.isEmpty(ext)) {
                ext = "jpg";
            }
            // The target name depends only on the source name and its detected type, so sharing
            // the same image twice reuses one path and the newer copy replaces the older one.
            File dstFile = new File(CacheUtils.getShareTmpDir() + File.separator + srcFile.getName() + "." + ext);
            if (!dstFile.getParentFile().exists())
                dstFile.getParentFile().mkdirs();
            // An existing copy is deleted and recreated so that the channel copy writes into an
            // empty file.
            if (!dstFile.exists()) {
                dstFile.createNewFile();
            } else {
                dstFile.delete();
                dstFile.createNewFile();
            }
            try (FileInputStream inStream = new FileInputStream(srcFile);
                 FileOutputStream outStream = new FileOutputStream(dstFile)) {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                // The whole source is copied from offset 0 for its full size in a single
                // transferTo call.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            return dstFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Type is 0 for an article, 1 for a topic and 2 for a single image, as passed by shareArticle,
     * shareTopic and shareImage. Type 2 makes both WeChat buttons send an image message and the
     * copy button copy imageUrl; any other type sends a web-page message and copies link.
     */
    private static void showSharePanel(final Activity context, final String title, final String summary,
                                       final String imageUrl, final String link, final int type) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View rootView = context.getLayoutInflater().inflate(R.layout.layout_share_panel, null);
        rootView.findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each WeChat button starts its own task and closes the sheet at once; the task
                // keeps only a weak activity reference, so its result is dropped if the activity
                // finishes meanwhile. This button targets a chat session and the next one the
                // timeline.
                new WeChatSendTask(context, title, summary, imageUrl, link, SendMessageToWX.Req.WXSceneSession, type == 2 ? WXMediaMessage.IMediaObject.TYPE_IMAGE : WXMediaMessage.IMediaObject.TYPE_URL).execute(new Void[0]);
                dialog.dismiss();
            }
        });
        rootView.findViewById(R.id.moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WeChatSendTask(context, title, summary, imageUrl, link, SendMessageToWX.Req.WXSceneTimeline, type == 2 ? WXMediaMessage.IMediaObject.TYPE_IMAGE : WXMediaMessage.IMediaObject.TYPE_URL).execute(new Void[0]);
                dialog.dismiss();
            }
        });
        rootView.findViewById(R.id.copy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.copyToClipboard(context, type == 2 ? imageUrl : link);
                dialog.dismiss();
            }
        });
        rootView.findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 0 the system share sends the title with link as the text; type 1 uses
                // the summary, or the title when the summary is empty; type 2 leaves both strings
                // empty and shares the image file as a photo. Any other type stays plain text with
                // empty strings.
                String t = "";
                String s = "";
                ShareContent.ShareType shareType = ShareContent.ShareType.TEXT;
                switch (type) {
                    case 0:
                        t = title;
                        s = link;
                        break;
                    case 1:
                        t = CommonUtils.isEmpty(summary) ? title : summary;
                        s = link;
                        break;
                    case 2:
                        shareType = ShareContent.ShareType.PHOTO;
                        break;
                }
                shareContent(context, t, s, imageUrl, shareType);
                dialog.dismiss();
            }
        });
        dialog.setContentView(rootView);
        dialog.show();
    }


    /**
     * Copies the bundled asset default_share_logo.png into the share temp directory and reuses
     * that copy afterwards; because the version code is part of the name, e.g.
     * default_share_logo_42.png for version 42, a new app version writes a fresh copy instead of
     * reusing the old one.
     */
    private static File defaultLogoFile() {
        File logoFile = new File(CacheUtils.getShareTmpDir() + File.separator + "default_share_logo_"
                + CommonUtils.versionCode(WLTApplication.getInstance()) + ".png");
        if (!logoFile.getParentFile().exists())
            logoFile.getParentFile().mkdirs();
        if (!logoFile.exists()) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = WLTApplication.getInstance().getAssets().open("default_share_logo.png");
                outputStream = new FileOutputStream(logoFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // The partial file is deleted, but the same File object is still returned, so a
                // caller can get a path that does not exist.
                logoFile.delete();
            } finally {
                // The two streams are closed separately and close errors are ignored, so failing
                // to close one still lets the other be closed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return logoFile;
    }

    /**
     * 分享文本或者图片。不适用于分享到微信群、朋友圈
     */
    public static void shareContent(Activity context, String title, String summary, String imageUrl,
                                    ShareContent.ShareType type) {
        // Image preparation runs in ShareFileTask.doInBackground because prepareImageFile does
        // disk I/O; the chooser is started from onPostExecute on the main thread.
        new ShareFileTask(context, title, summary, imageUrl, type).execute(new Void[0]);
    }

    /**
     * 分享图片。
     *
     * @param imageUrl 图片链接
     */
    public static void shareImage(Activity context, String imageUrl) {
        // Empty title, summary and link are enough here because type 2 uses only imageUrl on every
        // panel button.
        showSharePanel(context, "", "", imageUrl, "", 2);
    }

    /**
     * 分享主题
     */
    public static void shareTopic(Activity context, CommentBase commentBase) {
        // The share title defaults to the app name and is replaced by a section name for each
        // known category; an unknown or null category keeps the app name.
        String rootName = context.getString(R.string.app_name);
        String category = commentBase.getCategory();
        if ("category_funny_picture".equals(category))
            rootName = context.getString(R.string.wlt);
        else if ("category_ooxx_picture".equals(category))
            rootName = context.getString(R.string.lomo);
        else if ("category_joke".equals(category))
            rootName = context.getString(R.string.duanzi);
        else if ("category_comment".equals(category))
            rootName = context.getString(R.string.youping);
        else if ("category_fml".equals(category))
            rootName = context.getString(R.string.shudong);
        else if ("category_girl".equals(category))
            rootName = context.getString(R.string.girl);

        String content = commentBase.getContent();

        // The first picture, if there is one, supplies the thumbnail URL; otherwise an empty
        // string is passed on.
        String thumbnail = commentBase.getPics().size() > 0 ? commentBase.getPics().get(0).getUrl() : "";
        // Comment topics link to their parent's page; every other category gets a topic URL built
        // from the id, which is never empty.
        String url = "category_comment".equals(category) ? commentBase.getParentLink() : "https://evrorel.net/t/"
                + commentBase.getId();

        // The text branch is reached only for a comment whose parent link is null or empty. It
        // shares the root name, the content and every picture URL, one per line; e.g. content hi
        // with pictures a and b gives the root name, hi, a and b on four lines.
        if (!TextUtils.isEmpty(url)) {
            showSharePanel(context, rootName, content, thumbnail, url, 1);
        } else {
            String weblink = content + "\n";
            for (MediaItem mediaContent : commentBase.getPics()) {
                weblink += mediaContent.getUrl();
                weblink += "\n";
            }
            content = rootName + "\n" + weblink.trim();
            shareContent(context, rootName, content, thumbnail, ShareContent.ShareType.TEXT);
        }
    }

    /**
     * 分享文章
     */
    public static void shareArticle(final Activity context, Post post) {
        String title = post.getTitle();
        String summary = post.getExcerpt();
        String imageUrl = post.getThumbnail();
        // The cover is used when the thumbnail is null or empty.
        if (TextUtils.isEmpty(imageUrl))
            imageUrl = post.getCover();
        String link = post.getUrl();
        if (link != null && link.startsWith("http:")) {
            link = link.replaceFirst("http:", "https:");
        }
        showSharePanel(context, title, summary, imageUrl, link, 0);
    }

    /**
     * Builds a WeChat request off the main thread and sends it on the main thread. The activity is
     * held weakly so that a pending task does not keep it alive, while the application context
     * serves the FileProvider and permission calls.
     */
    private static class WeChatSendTask extends AsyncTask {
        private WeakReference activityRef = null;
        private Context context = null;
        private String title = "";
        private String description = "";
        private String imageUrl = "";
        private String linkUrl = "";
        private final int scene;
        private final int type;

        public WeChatSendTask(Activity context, String title, String description, String imageUrl, String linkUrl,
                              int scene, int type) {
            this.activityRef = new WeakReference(context);
            this.context = context.getApplication();
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
            this.linkUrl = linkUrl;
            this.scene = scene;
            this.type = type;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // execute(new Void[0]) passes a Void[] as the varargs array, which is why this cast
            // succeeds.
            return sendRequest((Void[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ApiResult) result);
        }

        protected ApiResult sendRequest(Void... params) {
            // The image is copied for both message types; a web-page message uses it only as the
            // thumbnail source, falling back to the bundled logo.
            File imgFile = prepareImageFile(imageUrl);
            if (type == WXMediaMessage.IMediaObject.TYPE_URL) {
                if (imgFile == null || !imgFile.exists()) {
                    imgFile = defaultLogoFile();
                }
                WXWebpageObject webPage = new WXWebpageObject(linkUrl);
                WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.title = title;
                msg.description = description;
                msg.thumbData = createThumbnail(imgFile);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = scene;
                return ResponseUtils.success(req);
            } else if (type == WXMediaMessage.IMediaObject.TYPE_IMAGE) { // 分享图片
                // 图片为空或者不存在
                if (imgFile == null || !imgFile.exists()) {
                    // An image message has no logo fallback, so a missing image fails;
                    // handleResult then shows a generic failure toast rather than this empty
                    // message.
                    return ResponseUtils.failure("");
                }
                // The FileProvider content URI string is used as the path only when the installed
                // WeChat reports a support level at or above this threshold and the device runs
                // Android N or later; otherwise the plain file path is passed.
                boolean adaptiveStorage = (WeChatApi.getApi().getWXAppSupportAPI() >= 654314752)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
                boolean isGif = CacheUtils.detectFileType(imgFile).equals("gif");
                // 微信不支持分享GIF到朋友圈
                if (isGif && scene == SendMessageToWX.Req.WXSceneTimeline) {
                    return ResponseUtils.failure("");
                }
                // The content URI is created, and read access is granted to the WeChat package,
                // even when the plain file path ends up being used.
                final Uri fileUri = FileProvider.getUriForFile(context,
                        "com.bramemex.app.wowtu.fileprovider", imgFile);
                // Uri权限必须加上，要不没有com.tencent.mm的权限
                context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String path = adaptiveStorage ? fileUri.toString() : imgFile.getPath();
                WXMediaMessage.IMediaObject mediaObject;
                // Size picks the media object: a GIF of at least 10 MB goes as a file and a
                // smaller one as an emoji, while any other image of at least 25 MB goes as a file
                // and a smaller one as an image; e.g. a 12 MB GIF is sent as a file.
                if (isGif) {
                    // 分享大于10M的gif为普通文件
                    mediaObject = CacheUtils.isFileAtLeast(imgFile, 1024 * 1024 * 10) ?
                            new WXFileObject(path) : new WXEmojiObject(path);
                } else if (CacheUtils.isFileAtLeast(imgFile, 1024 * 1024 * 25)) {
                    // 图片小于25M，否则分享为文件
                    mediaObject = new WXFileObject(path);
                } else {
                    WXImageObject imageObject = new WXImageObject();
                    mediaObject = imageObject;
                    imageObject.imagePath = path;
                }
                WXMediaMessage msg = new WXMediaMessage();
                // A thumbnail that fails to decode leaves thumbData null.
                msg.thumbData = createThumbnail(imgFile);
                msg.mediaObject = mediaObject;

                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = scene;
                return ResponseUtils.success(req);
            } else {
                return ResponseUtils.failure("");
            }
        }

        protected void handleResult(ApiResult result) {
            // Runs on the main thread after sendRequest; if the activity has been collected or is
            // finishing, nothing is sent and no toast is shown.
            Activity activity = (Activity) activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (ResponseUtils.isSuccess(result)) {
                    // Uses the shared instance from WeChatApi, so WeChatApi.register must have run
                    // before this point.
                    WeChatApi.getApi().sendReq((SendMessageToWX.Req) result.getData());
                } else {
                    ToastUtils.showShortToastResId(activity, R.string.share_result_fail);
                }
            }
        }

        /**
         * Decodes the bounds first, then a subsampled bitmap, then scales it to exactly 150x150
         * without keeping the aspect ratio, and encodes it as JPEG at quality 100. A file that does
         * not decode gives no thumbnail (null).
         */
        private byte[] createThumbnail(File sourceFile) {
            // The first decode reads only the dimensions and allocates no pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourceFile.getPath(), options);

            // Example: a 1200x900 image gives halves of 600 and 450; the loop doubles to 2 (300
            // and 225 are still at least 150), then to 4 (150 and 112), where 112 stops it. The
            // image is therefore decoded at about 300x225 before scaling. An image no larger than
            // 150 on either side keeps 1.
            int inSampleSize = 1;
            int THUMBNAIL_SIZE = 150;
            if (options.outHeight > THUMBNAIL_SIZE || options.outWidth > THUMBNAIL_SIZE) {
                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) >= THUMBNAIL_SIZE
                        && (halfWidth / inSampleSize) >= THUMBNAIL_SIZE) {
                    inSampleSize *= 2;
                }
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            Bitmap srcBitmap = BitmapFactory.decodeFile(sourceFile.getPath(), options);
            if (srcBitmap == null) {
                return null;
            }
            Bitmap bmp = Bitmap.createScaledBitmap(srcBitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
            }
            // Both bitmaps are recycled once encoded, since only the JPEG bytes are returned.
            bmp.recycle();
            srcBitmap.recycle();
            return data;
        }
    }

    /**
     * Prepares a file in the background, then opens the system share chooser on the main thread;
     * like WeChatSendTask, it holds the activity weakly and uses the application context for
     * FileProvider.
     */
    private static class ShareFileTask extends AsyncTask {
        private WeakReference activityRef = null;
        private Context context = null;
        private String title = "";
        private String text = "";
        private String url = "";
        private final ShareContent.ShareType type;

        public ShareFileTask(Activity context, String title, String text, String url, ShareContent.ShareType type) {
            this.activityRef = new WeakReference(context);
            this.context = context.getApplication();
            this.title = title;
            this.text = text;
            this.url = url;
            this.type = type;
        }

        protected File loadImageFile(Void... params) {
            // Text shares also prepare a file, because shareFile builds a URI from it in every
            // case; when no cached copy exists, the default logo is returned instead.
            File file = prepareImageFile(url);
            if (file == null || !file.exists()) {
                return defaultLogoFile();
            } else {
                return file;
            }
        }

        protected void shareFile(File file) {
            if (file == null) {
                return;
            }
            final Activity context = (Activity) activityRef.get();
            // If the activity has been collected or is finishing, the share ends without any
            // message.
            if (context == null || context.isFinishing()) {
                return;
            }
            String mimeType = "";
            int shareDescription;
            if (type == ShareContent.ShareType.PHOTO) {
                mimeType = "image/*";
                shareDescription = R.string.share_picture;
            } else {
                mimeType = "text/plain";
                shareDescription = R.string.share_weblink;
            }
            final Uri fileUri = FileProvider.getUriForFile(this.context,
                    "com.bramemex.app.wowtu.fileprovider", file);
            Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
            shareFileIntent.setType(mimeType);
            if (type == ShareContent.ShareType.PHOTO) {
                shareFileIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            } else {
                shareFileIntent.putExtra(Intent.EXTRA_TITLE, title);
                shareFileIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // ClipData carries the file URI for both photo and text shares; together with
            // FLAG_GRANT_READ_URI_PERMISSION, it lets the chosen app read that URI through the
            // FileProvider.
            shareFileIntent.setClipData(ClipData.newUri(context.getContentResolver(),
                    context.getString(R.string.str_picture), fileUri));
            shareFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareFileIntent,
                    context.getString(shareDescription)));
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // This is the same Void[] varargs cast as in WeChatSendTask.
            return loadImageFile((Void[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            shareFile((File) result);
        }
    }
}
