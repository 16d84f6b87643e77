/*
 * Shows the comments of one thread in a swipe-to-refresh list and opens the comment editor for new
 * ones. onCreate reads post_id and thread_id from the bundle and closes the screen when the bundle
 * or post_id is missing. Otherwise it wires the list to a CommentAdapter keyed by the thread id,
 * with the category comment type. Loading always goes through onRefresh, which posts a
 * CommentRefreshTask after 300 ms; it runs once at startup and again on each swipe. A receiver for
 * the comment_sent_success broadcast is registered after the views exist and unregistered in
 * onDestroy.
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
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bramemex.app.wowtu.R;
import app.article.ui.CommentAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.bramemex.app.wowtu.base.BaseActivity;
import app.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class CommentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	SwipeRefreshLayout swipeRefreshLayout = null;
	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;
	
	CommentAdapter adapter = null;
	
	/**
	 * postId only decides whether the screen opens; the adapter and the send-comment bundle use
	 * threadId, which stays null if the bundle lacks thread_id.
	 */
	String postId = null;
	String threadId = null;
	
	/**
	 * Stays null when onCreate finishes early, so onDestroy unregisters only a receiver that was
	 * actually registered.
	 */
	private CommentSentSuccessReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    final Bundle bundle = getBundle();
	    if(bundle != null){
	    	postId = bundle.getString("post_id");
	    	threadId = bundle.getString("thread_id");
	    	
	    	// What counts as empty is decided by CommonUtils.isEmpty; an empty id ends the screen
	    	// before setContentView, so no view field is set and no receiver is registered.
	    	if(CommonUtils.isEmpty(postId)){
	    		this.finish();
	    	}else{
	    		setContentView(R.layout.activity_comment_list);
	    		
	    	  	final ActionBar actionBar = getSupportActionBar();
	    		actionBar.setTitle(getString(R.string.title_comment_list));
	    		actionBar.setDisplayHomeAsUpEnabled(true);
	    		actionBar.setHomeButtonEnabled(true);
	    		
	    		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_list_swipe_refresh_layout);
	    		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_green_color));
	    		swipeRefreshLayout.setOnRefreshListener(this);

	    		
				recyclerView = (RecyclerView)findViewById(R.id.comment_list_recycler_view);
				
				layoutManager = new LinearLayoutManager(this);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setItemAnimator(new DefaultItemAnimator());
				
				adapter = new CommentAdapter(this, threadId, "comment_type_category");
				recyclerView.setAdapter(adapter);
				
				// The first load uses the same delayed path as a swipe.
				this.onRefresh();
				
				receiver = new CommentSentSuccessReceiver(this);
				IntentFilter filter = new IntentFilter("comment_sent_success");
				// Not exported, so only broadcasts from this app's own package reach the receiver.
				this.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
	    	}
	    }else{
	    	this.finish();
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_comment_list, menu);
		
		MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(receiver != null){
			this.unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		// Opens the editor with kind 1 and empty parent fields, so the comment targets the thread
		// itself and the editor's title names no reply target.
		case R.id.title_logining:
            Bundle bundle = new Bundle();
            bundle.putInt("kind", 1);
            bundle.putString("thread_id", this.threadId);
            bundle.putString("parent_id", "");
            bundle.putString("parent_name", "");
            openActivity(SendCommentActivity.class, bundle);
            
			break;
		}
		// Handled items still fall through to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Each call makes a new Handler on the calling thread's looper, so repeated swipes each
		// queue their own delayed task; none cancels an earlier one.
		Handler handler = new Handler();
	    handler.postDelayed(new CommentRefreshTask(this), 300);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommentListActivity");
		MobclickAgent.onResume(this);
	}
	

}
