/*
 * Shows an about screen whose entries open a web page, a developer profile, a license screen or
 * this app's store listing. On creation it checks whether any app can handle a market link for
 * this package and hides the rate entry and its divider when none can. In multi-window mode on
 * Android N and later, it moves the web link below the menu instead of leaving it pinned to the
 * bottom.
 */
package com.bramemex.app.wowtu.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramemex.app.wowtu.R;

import com.bramemex.app.wowtu.base.BaseActivity;

import app.util.IntentLauncher;

/**
 * 关于界面
 */
public class AboutAppActivity extends BaseActivity
        implements View.OnClickListener {

    //获取布局资源id
    @Override
    public int getLayoutId() {
        return R.layout.activity_about_app;
    }

    //初始化视图
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        // resolveActivity with MATCH_DEFAULT_ONLY returns null when no activity in the default
        // category handles the market intent, so the rate entry would have nothing to start.
        if (getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) == null) {
            findViewById(R.id.rate).setVisibility(View.GONE);
            findViewById(R.id.rate_divider).setVisibility(View.GONE);
        }

        findViewById(R.id.web_link).setOnClickListener(this);
        findViewById(R.id.developer).setOnClickListener(this);
        findViewById(R.id.license).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                TextView webLink = (TextView) findViewById(R.id.web_link);
                // The cast assumes the web link sits directly in a RelativeLayout. Its params are
                // changed in place during onCreate, before the first layout pass.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webLink.getLayoutParams();
                // The bottom rule is removed first so that the link is placed only by the BELOW
                // rule, under the menu.
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.BELOW, R.id.menu);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than these four fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.web_link:
                IntentLauncher.openLink(this, "https://i.evrorel.net");
                break;

            case R.id.developer:
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://developer.example/profile"));
                startActivity(intent1);
                break;

            case R.id.license:
                openActivity(LicenseActivity.class);
                break;

            case R.id.rate:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
                break;
        }
    }

}
