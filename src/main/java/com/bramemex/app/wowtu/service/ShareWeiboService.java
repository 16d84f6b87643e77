/*
 * Sends a Sina Weibo share in the background, using the share type and serialized parameters that
 * the edit screen passes. Parameters with an image URL get share type 2, and those without get
 * type 1. URLs ending in ".gif" instead choose between the cached file, a large remote Sina image,
 * or text only with the GIF URL appended. The outcome is reported through
 * GifFileHelper.notifyShareResult: 0 on completion, 1 on error, and nothing on cancel.
 */
package com.bramemex.app.wowtu.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bramemex.app.wowtu.helper.GifFileHelper;
import share.SinaImageUrls;

import java.io.File;
import java.util.HashMap;

public class ShareWeiboService extends IntentService {
    public ShareWeiboService() {
        super("ShareWeiboService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int shareType = intent.getIntExtra("share_type", -1);
        String shareParam = intent.getStringExtra("share_param");
        // Missing extras end the task quietly, and no result is reported.
        if (shareType == -1 || TextUtils.isEmpty(shareParam)) {
            return;
        }

        Platform.ShareParams shareParams = new Platform.ShareParams(shareParam);
        String imageUrl = shareParams.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            shareParams.setShareType(2);
            // Only URLs ending in lowercase ".gif" take this path; other images are shared by URL
            // with type 2.
            if (imageUrl.endsWith(".gif")) {
                File cached = GifFileHelper.getCachedGif(imageUrl);
                SinaImageUrls remoteImage = new SinaImageUrls(imageUrl);
                if (cached != null && cached.exists()) {
                    // gif文件缓存存在
                    if (GifFileHelper.isValidGif(cached)) {
                        Platform.ShareParams gifParams = new Platform.ShareParams();
                        gifParams.setText(shareParams.getText());
                        if (remoteImage.isSinaImage()) {
                            // gif图片有网络地址
                            gifParams.setImageUrl(remoteImage.getLargeUrl());
                            gifParams.setShareType(2);
                        } else {
                            gifParams.setShareType(1);
                        }

                        // For type 2 the GIF URL is appended directly to the text, with no
                        // separator.
                        if (shareType == 2) {
                            gifParams.setText(gifParams.getText() + imageUrl);
                        }
                        shareParams = gifParams;
                    } else {
                        shareParams.setImagePath(cached.getPath());
                        shareParams.setShareType(2);
                    }
                } else {
                    if (remoteImage.isSinaImage()) {
                        // gif图片有网络地址
                        shareParams.setImageUrl(remoteImage.getLargeUrl());
                        shareParams.setShareType(2);
                    } else {
                        // New parameters hold only the text, so a non-Sina GIF with no cached file
                        // is shared as text, plus the URL for type 2.
                        Platform.ShareParams textParams = new Platform.ShareParams();
                        textParams.setText(shareParams.getText());
                        if (shareType == 2) {
                            textParams.setText(textParams.getText() + imageUrl);
                        }
                        textParams.setShareType(1);
                        shareParams = textParams;
                    }
                }
            }
        } else {
            shareParams.setShareType(1);
        }

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // The listener must be set before share is called; the result arrives through these
        // callbacks, not as a return value.
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                GifFileHelper.notifyShareResult(ShareWeiboService.this, 0);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                GifFileHelper.notifyShareResult(ShareWeiboService.this, 1);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // 忽略
            }
        });
        weibo.share(shareParams);
    }
}
