/*
 * Hosts the navigation drawer and the main content area, filling the content with the list
 * fragment whose tag was saved at the last switch. switchFragment is the path for replacing
 * content: it skips a null fragment or a repeat of the current tag, and stores the new tag in this
 * activity's private preferences under last_fragment_key. onCreate restores that tag (default
 * news), maps it to a list fragment, then starts an update check and the vote retry service. The
 * back key closes an open drawer first; otherwise pressCount makes it need a second press to
 * leave.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.base.BaseActivity;
import app.article.ui2.ArticleListFragment;
import app.article.ui2.BaseListFragment;
import app.article.ui2.ChannelListFragment;
import app.util.PrefUtils;
import com.bramemex.app.wowtu.ui.fragment.NavigationFragment;
import app.util.ToastUtils;
import com.bramemex.app.wowtu.service.VoteRetryService;
import com.bramemex.app.wowtu.update.UpdateChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

public class MainActivity extends BaseActivity {

	private DrawerLayout drawerLayout = null;
	private ActionBarDrawerToggle drawerToggle = null;

	/**
	 * Starts empty, so the first switchFragment call goes through for any non-empty tag.
	 */
	private String currentFragmentTag = "";

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public void switchFragment(Fragment fragment, String tag) {
		// tag must not be null when fragment is non-null, since equals is called on it.
		if (fragment != null && !tag.equals(currentFragmentTag)) {
			currentFragmentTag = tag;
			getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment, tag).commit();
			// commit writes synchronously, so the tag is stored before this method returns.
			getPreferences(MODE_PRIVATE).edit()
					.putString("last_fragment_key", currentFragmentTag).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		drawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);

		drawerLayout.addDrawerListener(drawerToggle);

		drawerLayout.setDrawerShadow(R.drawable.ic_drawer, Gravity.START);

		final NavigationFragment navMenu = new NavigationFragment();
		// The navigation menu fragment goes into the drawer's own container, separate from the
		// content frame.
		getSupportFragmentManager().beginTransaction().replace(R.id.navigationDrawerLayout, navMenu).commit();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// getPreferences is per activity, so this reads only what switchFragment stored here.
		String fName = getPreferences(MODE_PRIVATE).getString("last_fragment_key", "news");

		if (fName.equals("mzt")) {
			// A saved "mzt" falls back to "news" whenever the settings report it disabled.
			if (!PrefUtils.isMztEnabled()) {
				fName = "news";
			}
		}

		String tag = fName;
		BaseListFragment fm = null;
		
		// A saved tag matching no branch leaves fm null; switchFragment then does nothing and the
		// content frame stays empty.
		if (fName.equals("news")) {
			fm = ArticleListFragment.newInstance("channel_article");
			tag = "news";
		} else if (fName.equals("wlt")) {

			fm = ChannelListFragment.newInstance("channel_picture_new");
			tag = "wlt";
		} else if (fName.equals("mzt")) {
			fm = ChannelListFragment.newInstance("channel_ooxx_new");
			tag = "mzt";
		} else if (fName.equals("ydz")) {
			fm = ChannelListFragment.newInstance("channel_joke_hot");
			tag = "ydz";
		}
		
		// For example, a saved "wlt" yields a ChannelListFragment for channel_picture_new under
		// tag "wlt".
		this.switchFragment(fm, tag);

		// Disables the analytics agent's automatic activity tracking; the other screens report
		// their page starts and ends themselves.
		MobclickAgent.openActivityDurationTrack(false);
		UpdateChecker.check(this);
		// votes whose sending failed earlier (SubmitStatus 1) are sent again
		startService(new Intent(this, VoteRetryService.class));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_main, menu);

		MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Counts back presses made while the drawer is closed; onKeyDown acts only when it reads 0 or
	 * 1.
	 */
	int pressCount = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closing the drawer leaves pressCount unchanged.
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawers();
			} else {

				// Post-increment means the switch sees the old count: press one (0) shows a toast
				// and schedules ExitTimerTask on a new Timer after 3000 ms, press two (1) calls
				// onBackPressed, and higher counts hit default.
				switch (pressCount++) {
				case 0:
					ToastUtils.showShortToast(this, getString(R.string.toast_main_press_again_to_exit));
					new Timer().schedule(new ExitTimerTask(this), 3000);
					break;
				case 1:
					this.onBackPressed();
					break;
				default:
					break;
				}
			}
			res = true;
		}
		// Every back key is consumed here; other keys go to the base class.
		return res ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the home button first and opens or closes the drawer with it.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the toggle's indicator match the drawer's current state.
		drawerToggle.syncState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
