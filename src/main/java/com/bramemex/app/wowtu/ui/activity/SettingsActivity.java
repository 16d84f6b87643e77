package com.bramemex.app.wowtu.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts SettingsFragment, which is constructed with this activity, in R.id.container.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.a(getString(R.string.title_activity_settings));
		actionBar.b(true);
		actionBar.a(true);
		
		
		getSupportFragmentManager().a().b(R.id.container, new com.bramemex.app.wowtu.ui.activity.SettingsFragment(this)).b();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up is handled as back, so it returns to the previous screen and finishes this one.
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.b("SettingsActivity");
		MobclickAgent.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.a("SettingsActivity");
		MobclickAgent.b(this);
	}

}
