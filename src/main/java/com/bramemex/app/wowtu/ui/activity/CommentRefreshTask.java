/*
 * Runnable that shows CommentListActivity's refresh spinner, loads the category comments for
 * activity.postId on a background thread and, back on the main thread, swaps them into the adapter
 * or toasts a failure.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.os.AsyncTask;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;

import app.comment.CommentRepository;
import app.evrorel.CommentGroup;
import app.util.ToastUtils;

/**
 * Reloads the comments of CommentListActivity's item.
 */
class CommentRefreshTask implements Runnable {

	private final CommentListActivity activity;

	CommentRefreshTask(CommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Touches a view, so run() must be called on the main thread.
		activity.swipeRefreshLayout.setRefreshing(true);
		new AsyncTask<Void, Void, ApiResult>() {
			@Override
			protected ApiResult doInBackground(Void... params) {
				return CommentRepository.loadCategoryComments(activity.postId);
			}

			@Override
			protected void onPostExecute(ApiResult result) {
				// The spinner is stopped before the finishing check so it never keeps spinning; a
				// closing screen then skips both the adapter and the toast.
				activity.swipeRefreshLayout.setRefreshing(false);
				if (activity.isFinishing()) {
					return;
				}
				if (ResponseUtils.isSuccess(result)) {
					// On success the data must be a CommentGroup, which replaces the shown page
					// whole.
					activity.adapter.replacePage((CommentGroup) result.getData());
				} else {
					ToastUtils.showShortToastResId(activity, R.string.str_loading_failed);
				}
			}
		}.execute();
	}
}
