/*
 * Lets the user edit the text of a Sina Weibo share before sending it. onCreate rebuilds share
 * parameters from the serialized "share_param" extra. It keeps their URL and image URL in fields,
 * fills the editor with their text and shows what will be attached according to "share_type". When
 * the send action is chosen, onOptionsItemSelected either passes a new serialized parameter set
 * and the same share type to ShareWeiboService and closes, or starts authorization if the Weibo
 * authorization is not valid.
 */
package com.bramemex.app.wowtu.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.base.BaseActivity;
import app.util.CommonUtils;
import com.bramemex.app.wowtu.service.ShareWeiboService;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

public class ShareWeiboActivity extends BaseActivity {
    private EditText contentInput = null;
    /**
     * Appended straight after the edited text when sending, with no separator in between.
     */
    private String url = "";
    private String imageUrl = "";
    /**
     * -1 means no type was passed, and onCreate closes the screen then; 0, 1 and 2 pick the
     * attachment label, and 2 also enables the fallback text on send.
     */
    private int shareType = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_weibo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取所有相关数据
        shareType = getIntent().getIntExtra("share_type", -1);
        String shareParam = getIntent().getStringExtra("share_param");
        // Both extras are required; without them there is nothing to edit, so the screen closes
        // before any view is looked up.
        if (shareType == -1 || TextUtils.isEmpty(shareParam)) {
            finish();
            return;
        }

        // 获取View对象
        TextView attachInfo = (TextView)findViewById(R.id.attach_info);
        final TextView textCount = (TextView)findViewById(R.id.text_count);
        contentInput = (EditText)findViewById(R.id.content);

        // 获取分享数据
        Platform.ShareParams shareParams = new Platform.ShareParams(shareParam);
        String title = shareParams.getText();
        url = shareParams.getUrl();
        imageUrl = shareParams.getImageUrl();

        // 设置分享数据
        int attachInfoTextResId = 0;
        switch (shareType) {
            case 2:
                attachInfoTextResId = R.string.original_picture_attached;
                contentInput.setHint(R.string.share_picture);
                break;
            case 1:
                attachInfoTextResId = TextUtils.isEmpty(imageUrl)
                        ? R.string.original_url_attached : R.string.original_url_and_picture_attached;
                break;
            case 0:
                attachInfoTextResId = R.string.original_url_and_picture_attached;
        }

        attachInfo.setText(attachInfoTextResId);
        contentInput.addTextChangedListener(new TextWatcher() {
            // Read once when the watcher is created; it is only shown in the counter and does not
            // limit what can be typed.
            int maxLength = getResources().getInteger(R.integer.share_weibo_max_text_length);

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int used = s.length();
                textCount.setText(used + " / " + maxLength);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Setting the text after the watcher is attached makes the counter show the starting
        // length at once, e.g. a 20-character title gives "20 / " plus the maximum; the cursor is
        // then moved to the end.
        contentInput.setText(title);
        contentInput.setSelection(contentInput.getText().toString().length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_weibo, menu);

        // 设置分享按钮图标
        Drawable sendIcon = CommonUtils.tintDrawable(this, R.drawable.ic_send_white_24dp,
                ThemeUtils.getColorFromAttrRes(R.attr.jd_toolbar_primary_text_color, 0, this), true);
        // Assumes the send action is the first item of the inflated menu.
        menu.getItem(0).setIcon(sendIcon);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send: {
                // 获取新浪微博平台授权信息
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                if (weibo.isAuthValid()) {
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    // A picture share with an empty editor sends the default picture text instead;
                    // in every other case the URL is appended, even to empty text.
                    if (shareType == 2
                            && TextUtils.isEmpty(contentInput.getText().toString())) {
                        shareParams.setText(getString(R.string.share_picture));
                    } else {
                        shareParams.setText(contentInput.getText().toString() + url);
                    }
                    // Only text and image URL are carried over; the service rebuilds the
                    // parameters from this string and sets the final share type itself.
                    shareParams.setImageUrl(imageUrl);
                    // 通过后台服务分享到新浪微博
                    Intent share = new Intent(this, ShareWeiboService.class);
                    share.putExtra("share_type", shareType);
                    share.putExtra("share_param", shareParams.toString());
                    startService(share);
                    finish();
                } else {
                    // The screen does not finish here, so the user can press send again after
                    // authorizing.
                    weibo.authorize();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
