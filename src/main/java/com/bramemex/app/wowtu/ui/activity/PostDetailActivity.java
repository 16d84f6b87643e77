package com.bramemex.app.wowtu.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.base.BaseActivity;
import com.bramemex.app.wowtu.core.PostManager;
import com.bramemex.app.wowtu.model.Post;
import com.bramemex.app.wowtu.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Pages through PostManager's posts, opening on the one named by "post_id". Finishes when that
 * post is unknown.
 */
public class PostDetailActivity extends BaseActivity {

	private Post post = null;
	private ViewPager viewPager = null;
	private PostPagerAdapter pagerAdapter = null;

	HashMap cache = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		
		final Bundle bundle = this.getBundle();
		if (bundle != null) {

			String postId = bundle.getString("post_id");
			this.post = PostManager.getInstance(this.getApplicationContext()).getPost(postId);
			
			if (this.post == null) {
				this.finish();
			} else {

				final ActionBar actionBar = this.getSupportActionBar();
				actionBar.a(getString(R.string.title_content_detail));
				actionBar.b(true);
				actionBar.a(true);

				pagerAdapter = new PostPagerAdapter(this, getSupportFragmentManager());

				viewPager = (ViewPager) findViewById(R.id.articalPager);
				viewPager.setAdapter(pagerAdapter);

				// indexOf matches with equals() and returns -1 when the post is not in getPosts().
				viewPager.setCurrentItem(PostManager.getInstance(this.getApplicationContext()).getPosts().indexOf(post));

				viewPager.setOnPageChangeListener(new PostPageChangeListener(this, actionBar));

				// From API 19 the container is pushed down by the status bar height.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					int top = StringUtils.getStatusBarHeight(this);
					LinearLayout ll = (LinearLayout) findViewById(R.id.container);
					// These params replace whatever the layout declared with MATCH_PARENT in both
					// directions. They are FrameLayout params, so the container's parent is
					// assumed to be a FrameLayout.
					FrameLayout.LayoutParams lp = 
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT, 
									FrameLayout.LayoutParams.MATCH_PARENT);
					lp.setMargins(0, top, 0, 0);
					ll.setLayoutParams(lp);
				}
			}
		} else {
			this.finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_post_detail, menu);

		MenuItemCompat.a(menu.getItem(0), 2);// MenuItem.SHOW_AS_ACTION_ALWAYS
		// The menu must hold at least two items or getItem(1) throws IndexOutOfBoundsException.
		MenuItemCompat.a(menu.getItem(1), 2);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.b("PostDetailActivity");
		MobclickAgent.a(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.a("PostDetailActivity");
		MobclickAgent.b(this);
	}

}
