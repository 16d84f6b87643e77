/*
 * Shows the comments of one article held by PostManager, in the same list layout as the thread
 * comment screen, and opens the editor for new ones. onCreate looks the article up by post_id and
 * closes the screen when the bundle is missing or no article is found. Comments already on the
 * article fill the adapter at once; only when it has none does onRefresh post a
 * PostCommentRefreshTask after 300 ms, and every swipe reaches onRefresh too. A receiver for the
 * POST_CMT_SENT broadcast is registered in onCreate and unregistered in onDestroy.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.bramemex.app.wowtu.R;
import androidx.recyclerview.widget.DefaultItemAnimator;
import app.article.ui.CommentAdapter;
import app.evrorel.CommentGroup;
import com.bramemex.app.wowtu.base.BaseActivity;
import com.bramemex.app.wowtu.core.PostManager;
import app.evrorel.Article;
import com.umeng.analytics.MobclickAgent;

public class PostCommentListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "PostCommentListActivity";
	
	private CommentSentReceiver receiver = null;
	
	/**
	 * Looked up from PostManager, not passed in; its id keys both the adapter and the send-comment
	 * bundle.
	 */
	Article post = null;
	SwipeRefreshLayout swipeRefreshLayout = null;

	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;

	CommentAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set before the bundle check, so it is inflated even when the screen closes
		// at once.
		setContentView(R.layout.activity_comment_list);

		final Bundle bundle = getBundle();
		if (bundle != null) {

			String postId = bundle.getString("post_id");
			// A null result, from a missing or unknown id, ends the screen below with no receiver
			// registered.
			this.post = PostManager.getInstance(this.getApplicationContext()).getPost(postId);

			if (this.post == null) {
				this.finish();
			} else {

				final ActionBar actionBar = getSupportActionBar();
				actionBar.setTitle(getString(R.string.title_post_comment_list));
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);

				swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_list_swipe_refresh_layout);
				swipeRefreshLayout
						.setColorSchemeColors(getResources().getColor(
								R.color.main_green_color));
				swipeRefreshLayout.setOnRefreshListener(this);

				recyclerView = (RecyclerView) findViewById(R.id.comment_list_recycler_view);

				layoutManager = new LinearLayoutManager(this);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setItemAnimator(new DefaultItemAnimator());

				adapter = new CommentAdapter(this, post.getId(), "comment_type_article");
				recyclerView.setAdapter(adapter);

				// 从本地加载评论
				if (post.comments.size() > 0) {
					// The same list serves as both items and others, so the first page comes from
					// the locally held comments without posting a refresh task.
					CommentGroup group = new CommentGroup();
					group.setItems(post.comments);
					group.setOthers(post.comments);
					adapter.replacePage(group);
				} else {
					// An empty local list falls back to the delayed refresh.
					this.onRefresh();
				}

				receiver = new CommentSentReceiver(this);
				IntentFilter filter = new IntentFilter(
						PostCommentListActivity.POST_CMT_SENT);
				// Not exported, so only broadcasts from this app's own package reach the receiver.
				this.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
			}
		} else {
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(receiver != null){
			this.unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_comment_list, menu);
		MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		// kind 2, with the article id as thread_id and empty parent fields, gives a comment on the
		// article itself.
		case R.id.title_logining:
		    Bundle b = new Bundle();
            b.putInt("kind", 2);
            b.putString("thread_id", post.getId());
            b.putString("parent_id", "");
            b.putString("parent_name", "");

            openActivity(SendCommentActivity.class, b);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PostCommentListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Each call queues its own delayed task on a new Handler; an earlier pending task is not
		// cancelled.
		Handler handler = new Handler();
		handler.postDelayed(new PostCommentRefreshTask(this), 300);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PostCommentListActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * Action string the receiver is registered for; public so other classes can refer to the same
	 * value.
	 */
	public static final String POST_CMT_SENT = "post_cmt_sent";
}
