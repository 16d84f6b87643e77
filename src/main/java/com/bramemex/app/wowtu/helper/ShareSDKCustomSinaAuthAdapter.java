/*
 * Restyles the page ShareSDK shows for Sina Weibo authorization when onCreate runs. It turns off
 * the pop-up animation and the logo, hides the second child of the title bar, and gives the bar a
 * black 56dp height, a white title and a square back button that closes the page.
 */
package com.bramemex.app.wowtu.helper;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.bramemex.app.wowtu.R;
import app.util.CommonUtils;

/**
 * 定制化新浪微博授权页面的AuthorizeAdapter
 */
public class ShareSDKCustomSinaAuthAdapter extends AuthorizeAdapter {
    @Override
    public void onCreate() {
        // 禁用ShareSDK不必要的UI组件
        disablePopUpAnimation();
        hideShareSDKLogo();
        // Hidden by position, so this needs the title layout to have at least two children.
        getTitleLayout().getChildAt(1).setVisibility(View.GONE);
        // 定制标题栏
        int height = CommonUtils.dpToPx(getActivity(), 56.0F);
        getTitleLayout().setBackgroundColor(Color.BLACK);
        getTitleLayout().getLayoutParams().height = height;
        // Width and height both equal the bar height, making the back button a square as tall as
        // the bar.
        getTitleLayout().getBtnBack().getLayoutParams().width = height;
        getTitleLayout().getBtnBack().getLayoutParams().height = height;
        getTitleLayout().getBtnBack().setImageResource(R.drawable.ic_arrow_left_white_24dp);
        getTitleLayout().getBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        getTitleLayout().getTvTitle().setText(R.string.sina_weibo_auth);
        getTitleLayout().getTvTitle().setTextColor(Color.WHITE);
        // The one-argument setTextSize uses scaled pixels, so this is 20sp.
        getTitleLayout().getTvTitle().setTextSize(20);
        getTitleLayout().getTvTitle().setTypeface(null, Typeface.NORMAL);
        getTitleLayout().getTvTitle().setPadding(0, 0, 0, 0);
    }
}
