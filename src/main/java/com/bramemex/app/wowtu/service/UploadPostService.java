/*
 * Background service that publishes one post per intent. It reads the author, text, category and
 * optional image path from extras, uploads the image first when the post is not a joke, and then
 * posts the text with the upload result appended. Each failure saves the inputs as an upload
 * draft. Progress and outcome are reported as status 2 (uploading), 3 (success) or 4 (failure): as
 * toasts when started from a shortcut, as a local broadcast otherwise.
 */
package com.bramemex.app.wowtu.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;

import java.io.File;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.comment.SiteClient;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.util.PrefUtils;
import app.util.ToastUtils;

public class UploadPostService extends IntentService {

    public UploadPostService() {
        super("UploadPostService");
    }

    /**
     * For shortcut starts it maps the status to a string and shows a toast, and an unknown status
     * shows nothing. The toast is posted to the main looper because onHandleIntent runs on the
     * IntentService worker thread. Other starts get a broadcast carrying the status and duration
     * extras.
     */
    private void reportStatus(int status, int duration, boolean fromShortcut) {
		// report via toast
		if (fromShortcut) {
			int resId = 0;
			switch (status) {
                case 2:
					resId = R.string.str_uploading_post;
					break;
                case 3:
					resId = R.string.str_upload_post_success;
					break;
                case 4:
					resId = R.string.str_upload_post_fail;
					break;
			}
			if (resId != 0) {
                String text = getString(resId);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLongToast(WLTApplication.getInstance(), text);
                    }
                });
            }
			return;
		}
		
		// report via local broadcast
		Intent intent = new Intent("action_notify_status_result");
		intent.putExtra("notify_status", status);
		intent.putExtra("notify_during", duration);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

    @Override
    protected void onHandleIntent(Intent intent) {
		// Only starts not made from a shortcut wait half a second before the first status report.
		boolean fromShortcut = intent.getBooleanExtra("from_shortcut", false);
		if (!fromShortcut) {
			try {
	            Thread.sleep(500);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
        reportStatus(2, -1, fromShortcut);
        String username = intent.getStringExtra("username");
        String mail = intent.getStringExtra("mail");
        String content = intent.getStringExtra("content");
        String type = intent.getStringExtra("post_type");
        String imagePath = intent.getStringExtra("image_path");
        
        // Parse post category ID
        String postCatId = "";
        // Maps the post type to a fixed category ID string. An unknown or null type leaves it
        // empty.
        if ("category_funny_picture".equals(type)) {
            postCatId = "26402";
        } else if ("category_ooxx_picture".equals(type)) {
            postCatId = "21183";
        } else if ("category_joke".equals(type)) {
            postCatId = "55592";
        } else if ("category_fml".equals(type)) {
            postCatId = "102312";
        } else if ("category_girl".equals(type)) {
            postCatId = "108629";
        }

        // Basic checks
        String postContent = content;
        boolean isJoke = "category_joke".equals(type);
        // Jokes and posts without an image path skip the image step and post the text as it is.
        if (!isJoke && !TextUtils.isEmpty(imagePath)) {
            // check if weibo has logged in
            if (!SiteClient.isWeiboLoggedIn()) {
                // keep as draft
                SiteClient.saveUploadDraft(type, content, imagePath);
                // Without a Weibo login, the stored weibo_cookie preference is also overwritten
                // with an error marker before the failure is reported.
                PrefUtils.putString2("weibo_cookie", "weibo_cookie_error");
                reportStatus(4, 0, fromShortcut);
                return;
            }
            
            // upload image first
            File image = new File(imagePath);
            ApiResult result = SiteClient.uploadImage(image);
            if (!ResponseUtils.isSuccess(result)) {
                // keep as draft
                SiteClient.saveUploadDraft(type, content, imagePath);
                reportStatus(4, 0, fromShortcut);
                return;
            } else {
                // The upload result's data goes on a new line after the text, so the post carries
                // both.
                postContent = content + "\n" + result.getData();
            }
        }
        // do post
        ApiResult result = SiteClient.postEvrorelComment(username, mail, postContent, postCatId);
        if (ResponseUtils.isSuccess(result)) {
            // report success
            reportStatus(3, 0, fromShortcut);
        } else {
            // keep as draft
            SiteClient.saveUploadDraft(type, content, imagePath);
            reportStatus(4, 0, fromShortcut);
        }
    }
}
