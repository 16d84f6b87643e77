/*
 * Sets up the action bar with a title and a home button, fills R.id.container with a settings
 * fragment from a same-named class in another package, and reports page start and end to the
 * analytics agent in onResume and onPause.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts the newer screen's SettingsFragment in R.id.container.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.title_activity_settings));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		
		// The fully qualified name is needed because that class has the same simple name as this
		// one.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new com.bramemex.app.wowtu.activity.SettingsActivity.SettingsFragment()).commit();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home simply goes back, as the system back key does.
        case android.R.id.home:
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingsActivity");
		MobclickAgent.onResume(this);
	}

}
