/*
 * Shows the bundled licenses page from the app's assets in a WebView under the base toolbar; the
 * up arrow goes back through BaseActivity.
 */
package com.bramemex.app.wowtu.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.bramemex.app.wowtu.R;

import com.bramemex.app.wowtu.base.BaseActivity;

/**
 * 开源许可界面
 */
public class LicenseActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_license;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WebView) findViewById(R.id.web)).loadUrl("file:///android_asset/licenses.html");
    }
}
