/*
 * Broadcast receiver that holds a PostCommentListActivity and starts its reload whenever it
 * receives a broadcast.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads PostCommentListActivity after a comment was sent.
 */
class CommentSentReceiver extends BroadcastReceiver {

	private final PostCommentListActivity activity;

	CommentSentReceiver(PostCommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not looked at; every broadcast this receiver gets triggers a reload.
		activity.onRefresh();
	}
}
