/*
 * Broadcast receiver that shows a CommentListActivity's refresh spinner and reloads its comments
 * whenever it receives a broadcast.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads CommentListActivity after a comment was sent.
 */
class CommentSentSuccessReceiver extends BroadcastReceiver {

	private final CommentListActivity activity;

	CommentSentSuccessReceiver(CommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The spinner goes on first so the user sees that the reload has started.
		activity.swipeRefreshLayout.setRefreshing(true);
		activity.onRefresh();
	}
}
