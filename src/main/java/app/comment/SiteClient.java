/*
 * Talks to an external image host and to a comment endpoint. It checks login by requesting the
 * mobile site with the stored "weibo_cookie" preference, uploads images as multipart and builds a
 * display URL from the returned pid, and posts comment form fields with a user agent carrying an
 * md5 signature. The login check and the upload share the cookie and the WebView default user
 * agent. An upload draft of type, content and image path is kept in preferences.
 */
package app.comment;

import android.text.TextUtils;
import android.webkit.WebSettings;

import com.bramemex.app.wowtu.core.WLTApplication;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.evrorel.Signature;
import app.util.CacheUtils;
import app.util.CommonUtils;
import app.util.PrefUtils;
import content.ShareContent;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public abstract class SiteClient {
    /**
     * Redirects are not followed, so a 302 is seen directly and means logged out. Any other status
     * code, and any exception including a 3-second timeout, returns true.
     */
    public static boolean isWeiboLoggedIn() {
        HttpsURLConnection urlConnection = null;
        try {
            urlConnection = (HttpsURLConnection)new URL("https://m.weibo.cn").openConnection();
            urlConnection.setReadTimeout(3000 /* milliseconds */);
            urlConnection.setConnectTimeout(3000 /* milliseconds */);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty("User-Agent", getUserAgent());
            urlConnection.setRequestProperty("Cookie", PrefUtils.getString2("weibo_cookie"));
            // 开始连接
            urlConnection.connect();
            // 判断请求是否成功
            int code = urlConnection.getResponseCode();
            // a redirect means not logged in
            if (code == HttpsURLConnection.HTTP_MOVED_TEMP) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    public static String getUploadDraftContent() {
        return PrefUtils.getString2("upload_draft_content");
    }

    public static String getUploadDraftImagePath() {
        return PrefUtils.getString2("upload_draft_image_path");
    }

    public static String getUploadDraftType() {
        return PrefUtils.getString2("upload_draft_type");
    }

    /**
     * The default WebView user agent needs a context, and the application instance supplies it.
     */
    private static String getUserAgent() {
        return WebSettings.getDefaultUserAgent(WLTApplication.getInstance());
    }

    /**
     * The md5 is taken over the trimmed nickname and the trimmed second argument. Signature's JSON
     * is base64-encoded and appended after HttpClient.userAgent and ";".
     */
    private static String buildAuthUserAgent(String nickName, String email) {
        //md5(昵称+邮箱)
        String sign = CommonUtils.md5(nickName.trim() + email.trim());
        Signature sig = new Signature();
        sig.setSign(sign);
        String authJSON = sig.toJson();
        //构造编码后的用户代理字符串
        String userAgent = HttpClient.userAgent + ";" + CommonUtils.base64Encode(authJSON);
        return userAgent;
    }

    /**
     * Each value goes under its own key, and the three getters read them back.
     */
    public static void saveUploadDraft(String type, String content, String imagePath) {
        PrefUtils.putString2("upload_draft_type", type);
        PrefUtils.putString2("upload_draft_content", content);
        PrefUtils.putString2("upload_draft_image_path", imagePath);
    }

    /**
     * Only files whose detected type is jpg, png or gif are sent, with jpg sent as image/jpeg. A
     * missing file, any other type, a failed request or a reply without a pid returns null.
     */
    public static ApiResult uploadImage(File imgFile) {
        if (imgFile == null || !imgFile.exists()) return null;
        String type = CacheUtils.detectFileType(imgFile);
        if (TextUtils.isEmpty(type)) return null;
        if (!"jpg".equals(type) && !"png".equals(type) && !"gif".equals(type)) return null;
        if ("jpg".equals(type)) type = "jpeg";

        ApiResult result = null;
        RequestBody pic1 = RequestBody.create(MediaType.parse("image/" + type), imgFile);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("pic1", null, pic1)
                .build();
        Map map = new HashMap();
        map.put("User-Agent", getUserAgent());
        map.put("Cookie", PrefUtils.getString2("weibo_cookie"));
        result = HttpClient.postMultipart("https://picupload.weibo.com/interface/pic_upload.php?s=xml", body, map);
        if (ResponseUtils.isSuccess(result)) {
            String xml = (String) result.getBody();
            // A reply without a pid, such as an error, uploaded nothing.
            if (!xml.contains("<pid>") || !xml.contains("</pid>")) return null;
            // The offset 5 is the length of "<pid>". Example: "<pid>abc</pid>" yields "abc".
            String pid = xml.substring(xml.indexOf("<pid>") + 5, xml.indexOf("</pid>"));
            // The host prefix is picked at random from ShareContent.hosts on each call, so one pid
            // can give different URLs. A gif keeps ".gif", while png and jpeg both get ".jpg".
            String url = "http://"
                    + ShareContent.hosts[new Random().nextInt(ShareContent.hosts.length)]
                    + ".sinaimg.cn/mw690/"
                    + pid
                    + ("gif".equals(type) ? ".gif" : ".jpg");
            result.setData(url);
            return result;
        }
        return null;
    }

    ////
    //回复评论
    ////
    public static ApiResult postEvrorelComment(String nickName, String email, String content, String postId) {
        Map map = new HashMap();
        map.put("author", nickName);
        map.put("email", email);
        map.put("comment", content);
        map.put("comment_post_ID", postId);
        ApiResult result = null;
        Map extras = new HashMap();
        extras.put("User-Agent", buildAuthUserAgent(nickName, email));
        result = HttpClient.post("https://i.evrorel.net/evrorel-comment.php", map, extras);
        return result;
    }
}
