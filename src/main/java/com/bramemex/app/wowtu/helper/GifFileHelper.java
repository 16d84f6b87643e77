/*
 * Static helpers for sharing GIFs: they find the cached file for an image url, check that its
 * content is a GIF, and toast the share outcome on the main thread.
 */
package com.bramemex.app.wowtu.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bramemex.app.wowtu.R;

import java.io.File;

import app.util.CacheUtils;
import app.util.ToastUtils;
import share.ImageStateCache;

/**
 * 微博分享用的GIF缓存文件与结果提示
 */
public abstract class GifFileHelper {

    public static File getCachedGif(String url) {
        return ImageStateCache.getCacheFile(url);
    }

    public static boolean isValidGif(File file) {
        // Goes by what CacheUtils.detectFileType reports for the file, not by its name; only the
        // exact type "gif" passes.
        return "gif".equals(CacheUtils.detectFileType(file));
    }

    /**
     * status 0 is success, 1 failure. Posted to the main looper, since share callbacks arrive on
     * worker threads.
     */
    public static void notifyShareResult(final Context context, final int status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any status other than 0, such as 2, shows the failure text; the application
                // context keeps the toast apart from the caller's screen, which may have closed
                // before this runs.
                ToastUtils.showShortToastResId(context.getApplicationContext(),
                        status == 0 ? R.string.share_result_success : R.string.share_result_fail);
            }
        });
    }
}
