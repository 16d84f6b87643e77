package com.bramemex.app.wowtu.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.base.BaseActivity;
import com.bramemex.app.wowtu.core.WLTApplication;
import com.bramemex.app.wowtu.ui.fragment.BaseListFragment;
import com.bramemex.app.wowtu.ui.fragment.MztFragment;
import com.bramemex.app.wowtu.ui.fragment.NavigationFragment;
import com.bramemex.app.wowtu.ui.fragment.NewsFragment;
import com.bramemex.app.wowtu.ui.fragment.WltFragment;
import com.bramemex.app.wowtu.ui.fragment.XdyFragment;
import com.bramemex.app.wowtu.ui.fragment.YdzFragment;
import com.bramemex.app.wowtu.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import java.util.Timer;

/**
 * Hosts the navigation drawer and one content fragment. The last chosen section is restored from
 * this activity's private preferences.
 */
public class MainActivity extends BaseActivity {

	private DrawerLayout drawerLayout = null;
	private ActionBarDrawerToggle drawerToggle = null;

	private String currentFragmentTag = "";

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public void switchFragment(Fragment fragment, String tag) {
		// Null fragments and a repeat of the current tag are ignored, so reselecting a section
		// keeps its fragment. tag must not be null.
		if (fragment != null && !tag.equals(currentFragmentTag)) {
			currentFragmentTag = tag;
			getSupportFragmentManager().a().b(R.id.mainFrameLayout, fragment, tag).c();
			// commit() writes synchronously, so the saved tag is on disk before this returns.
			getPreferences(MODE_PRIVATE).edit()
					.putString("last_fragment_key", currentFragmentTag).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		drawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_open);

		drawerLayout.setDrawerListener(drawerToggle);

		drawerLayout.a(R.drawable.ic_drawer, Gravity.START);

		final NavigationFragment navMenu = new NavigationFragment();
		getSupportFragmentManager().a().b(R.id.navigationDrawerLayout, navMenu).c();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.b(true);
		actionBar.a(true);

		// "news" is used on first launch, when nothing is saved yet.
		String fName = getPreferences(MODE_PRIVATE).getString("last_fragment_key", "news");

		if (fName.equals("mzt")) {
			// A saved "mzt" falls back to "news" whenever the application reports it disabled.
			if (!((WLTApplication) this.getApplication()).isMztEnabled()) {
				fName = "news";
			}
		}

		String tag = fName;
		// A stored tag matching none of the branches leaves fm null. switchFragment then adds no
		// content fragment.
		BaseListFragment fm = null;
		
		if (fName.equals("news")) {
			fm = new NewsFragment();
			tag = "news";
		} else if (fName.equals("wlt")) {

			fm = new WltFragment();
			tag = "wlt";
		} else if (fName.equals("mzt")) {
			fm = new MztFragment();
			tag = "mzt";
		} else if (fName.equals("ydz")) {
			fm = new YdzFragment();
			tag = "ydz";
		} else if (fName.equals("xdy")) {
			fm = new XdyFragment();
			tag = "xdy";
		}
		
		this.switchFragment(fm, tag);

		MobclickAgent.a(false);
		UmengUpdateAgent.a((UmengUpdateListener)null);
		UmengUpdateAgent.a(false);
		UmengUpdateAgent.b(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_main, menu);

		MenuItemCompat.a(menu.getItem(0), 2);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Counts back presses while the drawer is closed. The first shows a toast and schedules
	 * ExitTimerTask after 3000 ms, the second calls onBackPressed, and any later press is
	 * swallowed.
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
			// When this check holds, the press goes to the drawer and pressCount is left
			// unchanged.
			if (drawerLayout.f(Gravity.START)) {
				drawerLayout.b();
			} else {

				switch (pressCount++) {
				case 0:
					ToastUtils.show(this, getString(R.string.toast_main_press_again_to_exit));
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
		// The back key is always reported as handled here; only other keys reach super.
		return res ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at every menu item.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.a(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.a();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.b(this);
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
