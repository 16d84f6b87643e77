/*
 * AsyncTask that posts a comment through SiteClient and, on success, broadcasts that a comment was
 * sent and closes SendCommentActivity.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;

import app.comment.SiteClient;
import app.util.CommonUtils;
import app.util.ToastUtils;

/**
 * Posts the comment. Params: thread id, parent id, name, mail, content, parent name.
 */
class SubmitCommentTask extends AsyncTask<String, Void, ApiResult> {

	private final SendCommentActivity activity;

	SubmitCommentTask(SendCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ApiResult doInBackground(String... params) {
		String text = params[4];
		if (!CommonUtils.isEmpty(params[1])) {
			// With a parent id the text gets a link to that comment in front: parent id "7",
			// parent name "Bob" and content "hi" give @<a href="#comment-7">Bob</a>: hi. The sixth
			// param is read only in this case.
			text = "@<a href=\"#comment-" + params[1] + "\">" + params[5] + "</a>: " + params[4];
		}
		// Argument order here is name, mail, text, thread id.
		return SiteClient.postEvrorelComment(params[2], params[3], text, params[0]);
	}

	@Override
	protected void onPostExecute(ApiResult result) {
		if (ResponseUtils.isSuccess(result)) {
			// kind 2 sends PostCommentListActivity's action; any other kind sends
			// "comment_sent_success".
			activity.sendBroadcast(new Intent(activity.kind == 2
					? PostCommentListActivity.POST_CMT_SENT : "comment_sent_success"));
			// On failure the text stays in the editor, so the user can send it again.
			activity.contentEdit.setText("");
			activity.finish();
		} else {
			ToastUtils.showShortToastResId(activity, R.string.str_send_comment_fail);
		}
	}
}
