/*
 * Holds the one WeChat SDK instance the share code uses and sends login requests through it.
 * register must run first; until it does, getApi returns null and requestLogin cannot send.
 */
package share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信SDK
 *
 */
public abstract class WeChatApi {
    private static IWXAPI api;

    public static IWXAPI getApi() {
        return api;
    }

    public static void register(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Whenever the WeChat app broadcasts its refresh action, the app ID is registered again;
        // RECEIVER_EXPORTED lets that broadcast from another app reach this receiver.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED);
    }

    /**
     * 微信登录。
     */
    public static void requestLogin() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }
}
