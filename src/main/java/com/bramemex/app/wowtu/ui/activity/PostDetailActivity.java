/*
 * Pages through the articles held by PostManager, opening at the one whose id came in the bundle.
 * onCreate finds the article and closes the screen when the bundle or article is missing.
 * Otherwise it sets a PostPagerAdapter on the ViewPager, jumps to the article's position in
 * PostManager's list and attaches a PostPageChangeListener that is given the action bar. On KitKat
 * and later the content container is moved down by the status bar height.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.os.Build;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.base.BaseActivity;
import com.bramemex.app.wowtu.core.PostManager;
import app.evrorel.Article;
import app.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class PostDetailActivity extends BaseActivity {

	private Article post = null;
	private ViewPager viewPager = null;
	private PostPagerAdapter pagerAdapter = null;

	HashMap cache = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the bundle check, so it exists even when the screen closes at
		// once.
		setContentView(R.layout.activity_post_detail);
		
		final Bundle bundle = this.getBundle();
		if (bundle != null) {

			String postId = bundle.getString("post_id");
			this.post = PostManager.getInstance(this.getApplicationContext()).getPost(postId);
			
			if (this.post == null) {
				this.finish();
			} else {

				final ActionBar actionBar = this.getSupportActionBar();
				actionBar.setTitle(getString(R.string.title_content_detail));
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);

				pagerAdapter = new PostPagerAdapter(this, getSupportFragmentManager());

				viewPager = (ViewPager) findViewById(R.id.articalPager);
				viewPager.setAdapter(pagerAdapter);

				// The start page is the article's index in getPosts(); an article not in that list
				// gives -1, which ViewPager clamps to the first page.
				viewPager.setCurrentItem(PostManager.getInstance(this.getApplicationContext()).getPosts().indexOf(post));

				viewPager.addOnPageChangeListener(new PostPageChangeListener(this, actionBar));

				// The container gets new match-parent FrameLayout params whose top margin is the
				// status bar height, so content starts below the bar; these params only apply if
				// its parent is a FrameLayout.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					int top = CommonUtils.getStatusBarHeight(this);
					LinearLayout ll = (LinearLayout) findViewById(R.id.container);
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

		// The menu must hold at least two items, or getItem(1) throws.
		MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(menu.getItem(1), MenuItem.SHOW_AS_ACTION_ALWAYS);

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
		MobclickAgent.onPageEnd("PostDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PostDetailActivity");
		MobclickAgent.onResume(this);
	}

}
