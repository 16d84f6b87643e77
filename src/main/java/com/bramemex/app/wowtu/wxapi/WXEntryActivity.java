/*
 * Entry screen for WeChat callbacks: WeChatApi parses the launching intent and calls back onReq or
 * onResp, and every path ends in finish().
 */
package com.bramemex.app.wowtu.wxapi;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.comment.AccountManager;
import share.WeChatApi;

/**
 * WeChat hands its login answer to this screen. A granted login is sent on to the site in the
 * background; the screen closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // false means the intent held nothing the WeChat API could dispatch, so no callback will
        // come and the screen closes here.
        if (!WeChatApi.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful login answer is acted on; cancelled or denied logins and other
        // response types just close.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            final String code = ((SendAuth.Resp) resp).code;
            // The login runs on the shared AsyncTask pool, apart from this activity, which
            // finishes right after.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    AccountManager.loginWithWeixin(code);
                }
            });
        }
        finish();
    }
}
