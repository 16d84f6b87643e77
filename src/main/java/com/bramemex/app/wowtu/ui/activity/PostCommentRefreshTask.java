/*
 * Runnable that shows PostCommentListActivity's refresh spinner, loads the comments of
 * activity.post on a background thread, then on the main thread shows them and copies them into
 * the post's own comment list, or toasts a failure.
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
 * Reloads the comments of PostCommentListActivity's post and keeps them on the post.
 */
class PostCommentRefreshTask implements Runnable {

	private final PostCommentListActivity activity;

	PostCommentRefreshTask(PostCommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.swipeRefreshLayout.setRefreshing(true);
		new AsyncTask<Void, Void, ApiResult>() {
			@Override
			protected ApiResult doInBackground(Void... params) {
				// The post id is read on the background thread, so activity.post must be set
				// before run().
				return CommentRepository.loadPostComments(activity.post.getId());
			}

			@Override
			protected void onPostExecute(ApiResult result) {
				// Stopped before the finishing check so the spinner never outlives the request.
				activity.swipeRefreshLayout.setRefreshing(false);
				if (activity.isFinishing()) {
					return;
				}
				if (ResponseUtils.isSuccess(result)) {
					CommentGroup group = (CommentGroup) result.getData();
					activity.adapter.replacePage(group);
					// Clear then addAll keeps the same list object but fills it with exactly the
					// fresh items, so any holder of post.comments sees the reload; on failure the
					// old comments stay.
					activity.post.comments.clear();
					activity.post.comments.addAll(group.getItems());
				} else {
					ToastUtils.showShortToastResId(activity, R.string.str_loading_failed);
				}
			}
		}.execute();
	}
}
