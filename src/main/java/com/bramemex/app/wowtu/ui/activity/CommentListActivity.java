package com.bramemex.app.wowtu.ui.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.adapter.CommentAdapter;
import com.bramemex.app.wowtu.adapter.ItemAnimator;
import com.bramemex.app.wowtu.base.BaseActivity;
import com.bramemex.app.wowtu.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Comment list for one thread. The first load and every pull-to-refresh go through the same
 * delayed CommentRefreshTask. A broadcast receiver is kept registered until onDestroy.
 */
public class CommentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	SwipeRefreshLayout swipeRefreshLayout = null;
	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;
	
	CommentAdapter adapter = null;
	
	String postId = null;
	String threadId = null;
	
	private CommentSentSuccessReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    final Bundle bundle = getBundle();
	    if(bundle != null){
	    	postId = bundle.getString("post_id");
	    	threadId = bundle.getString("thread_id");
	    	
	    	// The activity closes when there is no bundle or "post_id" is empty. In that case no
	    	// layout is set and receiver stays null. threadId is not checked and may be null.
	    	if(StringUtils.isEmpty(postId)){
	    		this.finish();
	    	}else{
	    		setContentView(R.layout.activity_comment_list);
	    		
	    	  	final ActionBar actionBar = getSupportActionBar();
	    		actionBar.a(getString(R.string.title_comment_list));
	    		actionBar.a(true);
	    		actionBar.b(true);
	    		
	    		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_list_swipe_refresh_layout);
	    		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_green_color));
	    		swipeRefreshLayout.setOnRefreshListener(this);

	    		
				recyclerView = (RecyclerView)findViewById(R.id.comment_list_recycler_view);
				
				layoutManager = new LinearLayoutManager(this);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setItemAnimator(new ItemAnimator());
				
				adapter = new CommentAdapter(this, threadId);
				recyclerView.setAdapter(adapter);
				
				// The initial load uses the same delayed path as a pull, so the list is fetched on
				// every creation.
				this.onRefresh();
				
				// The receiver is registered only on this branch, which is why onDestroy checks
				// receiver for null first.
				receiver = new CommentSentSuccessReceiver(this);
				IntentFilter filter = new IntentFilter("comment_sent_success");
				this.registerReceiver(receiver, filter);
	    	}
	    }else{
	    	this.finish();
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_comment_list, menu);
		
		MenuItemCompat.a(menu.getItem(0), 2);//MenuItem.SHOW_AS_ACTION_ALWAYS
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregistering a receiver that was never registered throws IllegalArgumentException, and
		// receiver is null when onCreate finished early.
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
		case R.id.title_logining:
            // Kind 1 with an empty parent id and name starts a top-level comment rather than a
            // reply.
            Bundle bundle = new Bundle();
            bundle.putInt("kind", 1);
            bundle.putString("thread_id", this.threadId);
            bundle.putString("parent_id", "");
            bundle.putString("parent_name", "");
            openActivity(SendCommentActivity.class, bundle);
            
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.b("CommentListActivity");
		MobclickAgent.a(this);
	}

	@Override
	public void onRefresh() {
		// Each call posts its own task 300 ms later on the current thread's looper. Nothing
		// cancels a task that is still pending, so rapid pulls queue several.
		Handler handler = new Handler();
	    handler.postDelayed(new CommentRefreshTask(this), 300);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.a("CommentListActivity");
		MobclickAgent.b(this);
	}
	

}
