/*
 * Keeps the signed-in account as three preference strings (user id, nickname, auth code) and
 * provides dialogs and a WeChat login call that fill or clear them. loginWithWeixin exchanges a
 * WeChat authorization code with the server, stores the returned identity and broadcasts a local
 * logged-in intent. logout blanks the same keys and broadcasts logged-out. isLoggedIn reads the
 * keys back, so a session counts only when a successful login has stored all three. The login
 * dialog only starts the WeChat request whose code is later passed to loginWithWeixin.
 */
package app.comment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.bramemex.app.wowtu.R;
import app.util.CommonUtils;
import app.util.PrefUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bramemex.app.wowtu.core.WLTApplication;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;
import share.WeChatApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AccountManager {
    /**
     * Blanks the keys rather than removing them; isLoggedIn treats an empty string as missing, so
     * the user reads as signed out as soon as this returns. The broadcast reaches only receivers
     * registered with LocalBroadcastManager in this process.
     */
    public static void logout() {
        PrefUtils.putString2("user_id", "");
        PrefUtils.putString2("user_nickname", "");
        PrefUtils.putString2("user_auth_code", "");

        LocalBroadcastManager.getInstance(WLTApplication.getInstance()).sendBroadcast(new Intent("action_user_logged_out"));
    }

    public static String getAuthCode() {
        return PrefUtils.getStringOrDefault("user_auth_code", "");
    }

    public static String getUserId() {
        return PrefUtils.getStringOrDefault("user_id", "");
    }

    public static String getNickname() {
        return PrefUtils.getStringOrDefault("user_nickname", "");
    }

    /**
     * True only when id, nickname and auth code are all non-empty, so a login response lacking any
     * one of them leaves the user signed out.
     */
    public static boolean isLoggedIn() {
        return !CommonUtils.isEmpty(getUserId()) && !CommonUtils.isEmpty(getNickname()) && !CommonUtils.isEmpty(getAuthCode());
    }

    public static void showWechatLoginDialog(final Activity activity) {
        final boolean isWeChatInstalled = WeChatApi.getApi().isWXAppInstalled();
        // Whether WeChat is installed is checked once, when the dialog is built, and the same flag
        // later picks the click action.
        int msgId = isWeChatInstalled ? R.string.use_wechat_for_login_tip : R.string.evrorel_need_wechat_for_login;
        int buttonId = isWeChatInstalled ? R.string.str_confirm : R.string.str_install;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.str_login);
        builder.setMessage(msgId);
        builder.setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isWeChatInstalled) {
                    WeChatApi.requestLogin();
                } else {
                    // Without WeChat, tries the app-store details page first and falls back to the
                    // WeChat website when no activity can handle the store link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tencent.mm"));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://weixin.qq.com/")));
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();
    }

    public static void showLogoutDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.str_account);
        builder.setMessage(R.string.logout_tip);
        builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountManager.logout();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();
    }

    /**
     * Each rejection returns a failure result and leaves stored account data untouched; only a
     * body with code 0, a data object and a UserInfo object reaches the writes below.
     */
    public static ApiResult loginWithWeixin(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        ApiResult response = HttpClient.post("https://api.evrorel.net/api/v2/login/weixin", params);
        if (!ResponseUtils.isSuccess(response)) {
            return ResponseUtils.failure("");
        }

        JSONObject myJson = null;
        try {
            myJson = new JSONObject((String) response.getBody());
        } catch (Exception e) {
            // ignored
        }
        if (myJson == null) {
            return ResponseUtils.failure("");
        }
        // A missing code yields -1, so the failure message is "-1"; a server code of 3 becomes
        // "3".
        int statusCode = myJson.optInt("code", -1);
        if (statusCode != 0) {
            return ResponseUtils.failure("" + statusCode);
        }

        JSONObject data = myJson.optJSONObject("data");
        if (data == null) {
            return ResponseUtils.failure("");
        }
        // optString gives "" for absent fields and that is stored as is, so the logged-in
        // broadcast can fire while isLoggedIn still reports false.
        String authCode = data.optString("auth_code");
        JSONObject userInfo = data.optJSONObject("UserInfo");
        if (userInfo == null) {
            return ResponseUtils.failure("");
        }
        String userId = userInfo.optString("id");
        String nickname = userInfo.optString("nickname");
        PrefUtils.putString2("user_id", userId);
        PrefUtils.putString2("user_nickname", nickname);
        PrefUtils.putString2("user_auth_code", authCode);

        LocalBroadcastManager.getInstance(WLTApplication.getInstance()).sendBroadcast(new Intent("action_user_logged_in"));

        // Returns the raw HTTP result, not parsed fields; callers read the account through the
        // getters.
        return response;
    }
}
